package Belvono;

import static Belvono.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 1: the splash on #d8ae7e, then the menu that AppInitializer built. */
public class StartTest {
    @Test
    public void splashThenMainMenu() throws Exception {
        launch();
        Helal app = Phone.app;
        paint();
        assertTrue(current() instanceof SplashCanvas);
        assertEquals(0xd8ae7e, pixel(2, 2));
        assertEquals(0x8d5a2b, pixel(88, 110));
        waitUntil(() -> current() == app.menu, 10000);
        assertNotNull(app.glyphs);
        assertNotNull(app.renderer);
        paint();
        // the cursor frame round item 1, item 1's cell, and item 1's header
        assertEquals(0xb03020, pixel(16, 38));
        assertEquals(0x6d4c41, pixel(40, 60));
        assertEquals(40, count(10, 0x6d4c41));

        // a pause and a resume keep the menu, and start no second splash
        MIDletAccess host = MIDletBridge.getMIDletAccess(app);
        host.pauseApp();
        host.startApp();
        paint();
        assertSame(app.menu, current());
    }
}
