/*
 * Drives the main menu through the headless host: it walks the eight items by the colours of their
 * headers and cells, opens each item's screen with four different select keys, and toggles the
 * three alarm slots.
 */
package Belvono;

import static Belvono.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 2 and 3: the main menu grid and the azan alarm options. */
public class MenuTest {
    static final int[] SHADES = {0x6d4c41, 0x8d6e63, 0x5d4037, 0xa1887f, 0x795548, 0x4e342e, 0xbcaaa4, 0x3e2723};

    @Test
    public void arrowsWalkTheEightItemsAndScrollTheRows() {
        Helal app = start();
        home();
        keys(UP, UP, UP, UP, LEFT);
        for (int n = 1; n <= 8; n++) {
            // the header of item n is 30 + 10n wide
            assertEquals("header of item " + n, 30 + 10 * n, count(10, SHADES[n - 1]));
            keys(RIGHT);
        }
        // two rows of two show at a time: on item 8 the grid shows items 5 to 8
        assertEquals(SHADES[4], pixel(40, 60));
        assertEquals(SHADES[7], pixel(120, 130));
        // UP moves back a row, two items: from 8 to 6, whose header is 30 + 60 = 90 wide.
        keys(UP);
        assertEquals(90, count(10, SHADES[5]));
        // Item 4 sits on the upper row shown, so the grid scrolls back to items 3 to 6.
        keys(UP);
        assertEquals(SHADES[2], pixel(40, 60));
        assertEquals(70, count(10, SHADES[3]));
    }

    @Test
    public void selectKeysOpenEachItemsScreen() {
        Helal app = start();
        Class<?>[] screens = {OptionsCanvas.class, PageCanvas.class, AudioListCanvas.class, AudioListCanvas.class,
            PageCanvas.class, OghatCanvas.class, GameScreen.class, GameScreen.class};
        int[] selectKeys = {SELECT, 53, POUND, RIGHT_SOFT};
        for (int n = 1; n <= 8; n++) {
            moveTo(n);
            // n % 4 spreads the keys: item 1 gets 53 ('5'), item 2 POUND, item 3 RIGHT_SOFT and
            // item 4 SELECT, and the same again for items 5 to 8.
            keys(selectKeys[n % 4]);
            assertSame("item " + n, screens[n - 1], current().getClass());
        }
        home();
        assertSame(app.menu, current());
    }

    @Test
    public void optionsToggleTheThreeAlarmSlots() {
        Helal app = start();
        boolean[] before = app.checked.clone();
        openItem(1);
        // The cursor opens on slot 1 and wraps: SELECT flips 1, DOWN SELECT flips 2, UP UP wraps
        // to 3 and flips it, and DOWN wraps to 1 and flips it back.
        keys(SELECT);
        keys(DOWN, SELECT);
        keys(UP, UP, SELECT);
        keys(DOWN, SELECT);
        assertArrayEquals(new boolean[] {before[0], !before[1], !before[2]}, app.checked);
        keys(STAR);
        assertSame(app.menu, current());
    }
}
