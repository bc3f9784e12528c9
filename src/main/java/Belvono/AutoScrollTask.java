/*
 * Timer task that scrolls one item's bytes: each tick moves the start index forward, wrapping to
 * 0, recomputes how many bytes fit the owner's item width, flags the tick and repaints.
 */
package Belvono;

import java.util.TimerTask;

public final class AutoScrollTask extends TimerTask
{
    short index;
    short visibleLen;
    byte[] data;
    private final ScrollListCanvas owner;

    public final void run()
    {
        this.owner.tickPending = true;
        this.index = (short) (this.index + 1);

        if (this.index >= this.data.length)
            this.index = 0;

        this.visibleLen = ScrollListCanvas.fitCountOf(this.owner, this.data, this.index, this.data.length, this.owner.itemWidth);

        this.owner.repaint();

        // After a wrap the timer thread sleeps for the owner's pause, which holds off the next
        // tick.
        if (this.index == 0)
            try
            {
                Thread.sleep(ScrollListCanvas.pauseTimeOf(this.owner));
            }
            catch (Exception e)
            {
            }
    }

    public AutoScrollTask(ScrollListCanvas owner)
    {
        this.owner = owner;
        this.index = 0;
        this.visibleLen = 1;
        this.data = null;
    }
}
