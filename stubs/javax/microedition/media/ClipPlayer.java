/*
 * Stand-in for the phone's audio player, made by the stand-in Manager. It reads the clip's bytes
 * and keeps the MMAPI states, telling its listeners of each change on an event thread of its own,
 * in order. With no sound to play, a clip ends as soon as it starts: END_OF_MEDIA, and the player
 * is PREFETCHED again.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class ClipPlayer implements Player, Runnable {
    private final String type;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private int state = UNREALIZED;
    private Thread eventThread;

    ClipPlayer(InputStream stream, String type) throws IOException {
        // Reads the clip to its end and keeps none of it, whereas an MMAPI player keeps the media
        // in order to play it.
        byte[] buffer = new byte[4096];
        while (stream.read(buffer) > 0) {
        }
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            send(PlayerListener.STARTED, new Long(0));
            state = PREFETCHED;
            send(PlayerListener.END_OF_MEDIA, new Long(0));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED, new Long(0));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED, new Long(0));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            send(PlayerListener.CLOSED, null);
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Ignores now and returns 0, whereas MMAPI moves playback and returns the time actually set.
     */
    public long setMediaTime(long now) throws MediaException {
        checkOpen();
        return 0;
    }

    /**
     * Always 0, whereas MMAPI reports the playback position.
     */
    public long getMediaTime() {
        return 0;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The count is ignored; in MMAPI it sets how many times the clip plays.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String controlType) {
        return null;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void send(String event, Object data) {
        events.addElement(new Object[] {event, data});
        if (eventThread == null) {
            eventThread = new Thread(this, "ClipPlayer events");
            eventThread.setDaemon(true);
            eventThread.start();
        }
        notifyAll();
    }

    /** Delivers the queued events in order, until CLOSED has been told. */
    public void run() {
        while (true) {
            Object[] next;
            synchronized (this) {
                while (events.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                next = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] targets;
            synchronized (listeners) {
                targets = new Object[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                ((PlayerListener) targets[i]).playerUpdate(this, (String) next[0], next[1]);
            }
            if (next[0] == PlayerListener.CLOSED) {
                return;
            }
        }
    }
}
