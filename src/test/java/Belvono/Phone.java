package Belvono;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts Belvono.Helal in MicroEmulator's headless host, gives keys to the current
 * screen through the host's display and paints it into an image, as the phone's screen would.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, CLEAR = -8, STAR = 42, POUND = 35;
    static Helal app;
    static Image screen;

    /** Starts the MIDlet as the host does (a new one after an exit) and waits for the menu. */
    static Helal start(String... hostArgs) {
        if (launch(hostArgs)) {
            waitUntil(() -> app.menu != null && current() == app.menu, 10000);
        }
        return app;
    }

    /** Starts a new MIDlet unless this one runs; tells whether it did. */
    static boolean launch(String... hostArgs) {
        boolean fresh = app == null || MIDletBridge.getCurrentMIDlet() != app;
        if (fresh) {
            String[] args = new String[hostArgs.length + 3];
            System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
            args[hostArgs.length] = "--appclassloader";
            args[hostArgs.length + 1] = "system";
            args[hostArgs.length + 2] = "Belvono.Helal";
            Headless.main(args);
            app = (Helal) MIDletBridge.getCurrentMIDlet();
            screen = Image.createImage(176, 220);
        }
        return fresh;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    static Displayable current() {
        return app.display.getCurrent();
    }

    /** Presses and releases each key, lets the host handle it (a screen it shows comes on a later
     *  event) and paints what is then current, unless the MIDlet is gone. */
    static void keys(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            if (!serially(() -> { }) || MIDletBridge.getCurrentMIDlet() != app) {
                return;
            }
            paint();
        }
    }

    /** Paints the current screen on the host's event thread, after the events queued before. */
    static Image paint() {
        if (!serially(() -> display().paint(screen.getGraphics()))) {
            throw new AssertionError("the screen was not painted");
        }
        return screen;
    }

    /** Runs the task on the host's event thread and waits up to 5 s for it. */
    static boolean serially(Runnable task) {
        final boolean[] done = new boolean[1];
        app.display.callSerially(() -> {
            task.run();
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        synchronized (done) {
            for (long left = 5000; !done[0] && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    done.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return done[0];
        }
    }

    static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (app.display.getCurrent() != null) {
                paint();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Backs out to the main menu the way a user does. */
    static void home() {
        for (int i = 0; i < 6 && current() != app.menu; i++) {
            keys(LEFT_SOFT);
        }
    }

    /** Moves the menu cursor to item 1 with the arrows, then right to item n, and selects it. */
    static void openItem(int n) {
        moveTo(n);
        keys(SELECT);
    }

    static void moveTo(int n) {
        home();
        keys(UP, UP, UP, UP, LEFT);
        for (int i = 1; i < n; i++) {
            keys(RIGHT);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Counts the pixels of one colour on a row of the screen. */
    static int count(int y, int rgb) {
        int n = 0;
        for (int x = 0; x < 176; x++) {
            n += pixel(x, y) == rgb ? 1 : 0;
        }
        return n;
    }

    /** A row of what the host itself painted on its repaints (a timer's repaint lands there). */
    static int[] hostRow(int y) throws Exception {
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        EmulatorContext host = (EmulatorContext) context.get(MIDletBridge.getMicroEmulator());
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) host.getDisplayComponent().getDisplayImage()).getImage();
        return image.getRGB(0, y, 176, 1, null, 0, 176);
    }

    /** Runs the steps and returns what was printed as errors meanwhile, such as a paint's crash. */
    static String errors(Runnable steps) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            steps.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    static byte[] resource(String path) throws Exception {
        return Helal.readAll(Phone.class.getResourceAsStream(path));
    }
}
