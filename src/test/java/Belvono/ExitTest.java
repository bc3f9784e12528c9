/*
 * Runs the app on a file record store under a fresh home folder, flips an alarm slot and sets the
 * city, exits from the main menu with the left soft key, and checks that a second start reads both
 * back.
 */
package Belvono;

import static Belvono.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 12: the left soft key on the main menu stores the settings and exits; a new start reads them. */
public class ExitTest {
    @Test
    public void settingsAreKeptAcrossAnExit() throws Exception {
        File home = Files.createTempDirectory("helal").toFile();
        System.setProperty("user.home", home.getPath());
        Helal app = start("--rms", "file");
        assertArrayEquals(new boolean[] {true, true, true}, app.checked);
        assertEquals(12, app.city);

        openItem(1);
        // The options cursor opens on slot 1, so DOWN and SELECT flip slot 2: {true, true, true}
        // becomes {true, false, true}.
        keys(DOWN, SELECT);
        openItem(6);
        keys(RIGHT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(7, app.city);
        home();
        keys(LEFT_SOFT);
        // Once the MIDlet has exited, the host no longer holds it as current, so start below
        // launches a new one.
        assertNotSame(app, org.microemu.MIDletBridge.getCurrentMIDlet());

        Helal next = start("--rms", "file");
        assertNotSame(app, next);
        assertArrayEquals(new boolean[] {true, false, true}, next.checked);
        assertEquals(7, next.city);
    }
}
