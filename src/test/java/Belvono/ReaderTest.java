/*
 * Drives the reading screens through the headless host and checks what they load against the
 * bundled resource files, by byte length and by counts of the line-end codes that wrapping writes.
 * It steps through a scrolled text page, the prayers and pilgrimage lists with their next parts,
 * the daily reading picked by number with its clip, and the paged text. Lists that scroll a wide
 * row are checked by comparing the host's own painted rows before and after a pause.
 */
package Belvono;

import static Belvono.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/** Jobs 4, 5, 6, 7 and 10: the text pages, the two lists, the daily reading and the paged text. */
public class ReaderTest {
    /**
     * Counts the bytes equal to code; Java bytes are signed, so a code above 127 must be passed as
     * the code less 256.
     */
    static int codes(byte[] text, int code) {
        int n = 0;
        for (byte b : text) {
            n += b == code ? 1 : 0;
        }
        return n;
    }

    @Test
    public void textPagesScrollALineAtATime() throws Exception {
        Helal app = start();
        openItem(5);
        assertEquals(resource("/3/1").length, app.glyphs.pageText.length);
        openItem(2);
        assertSame(app.menu.pageScreen, current());
        // The length matches the file while the count of 93 grows, so wrapping rewrites bytes in
        // place and adds none.
        assertEquals(resource("/3/2").length, app.glyphs.pageText.length);
        // wrapping turns word gaps (92) into line ends (93)
        assertTrue(codes(app.glyphs.pageText, 93) > codes(resource("/3/2"), 93));
        assertEquals(1, app.glyphs.currentLine);
        assertFalse(app.glyphs.pageEnd);
        // lines stays one more than the DOWN presses, matching currentLine, which starts at 1:
        // after three presses both are 4.
        int lines = 1;
        for (; !app.glyphs.pageEnd && lines < 100; lines++) {
            keys(DOWN);
        }
        assertTrue("more lines than a screen", lines > 2);
        // At the page end, a further DOWN stays on the last line.
        keys(DOWN);
        assertEquals(lines, app.glyphs.currentLine);
        keys(UP);
        assertEquals(lines - 1, app.glyphs.currentLine);
        assertFalse(app.glyphs.pageEnd);
        // another screen over the page, as a call is, and back: the page still paints
        assertEquals("", errors(() -> {
            serially(() -> app.display.setCurrent(app.menu.prayerTimesScreen));
            serially(() -> app.display.setCurrent(app.menu.pageScreen));
            paint();
        }));
        keys(LEFT_SOFT);
        assertSame(app.menu, current());
    }

    @Test
    public void prayersListOpensRecordsAndTheirNextPart() throws Exception {
        Helal app = start();
        openItem(3);
        AudioListCanvas list = app.menu.recordList;
        keys(UP);
        // UP from the first record wraps to 19, and three DOWNs go 19, 1, 2, 3.
        assertEquals(19, list.selected);
        keys(DOWN, DOWN, DOWN);
        assertEquals(3, list.selected);
        // record 3 is too wide for its row, so its row scrolls by itself
        int[] before = hostRow(125);
        Thread.sleep(1600);
        assertFalse(Arrays.equals(before, hostRow(125)));

        keys(SELECT);
        assertSame(app.menu.pageScreen, current());
        assertEquals(resource("/1/3").length, app.glyphs.pageText.length);
        assertEquals(50, count(10, 0x5d4037));
        // Key 53 ('5') opens the record's next part, file /1/3_1.
        keys(53);
        assertSame(app.menu.nextPartCanvas, current());
        assertEquals(resource("/1/3_1").length, app.glyphs.pageText.length);
        // a last part has no next part: 5 shows an empty page
        keys(53);
        assertEquals(1, app.glyphs.pageText.length);
        // a tick of record 3's stopped scroll lands late; the list comes back without it
        list.tickPending = true;
        assertEquals("", errors(() -> keys(LEFT_SOFT)));
        assertSame(list, current());
    }

    @Test
    public void pilgrimageListUsesItsOwnTable() throws Exception {
        Helal app = start();
        openItem(4);
        AudioListCanvas list = app.menu.recordList;
        keys(UP);
        // This list wraps to 5, and two DOWNs go 5, 1, 2, picking file /2/2.
        assertEquals(5, list.selected);
        keys(DOWN, DOWN, SELECT);
        assertEquals(resource("/2/2").length, app.glyphs.pageText.length);
        assertEquals(50, count(10, 0x795548));
        keys(POUND);
        assertEquals(resource("/2/2_1").length, app.glyphs.pageText.length);
        keys(STAR);
        assertSame(list, current());
    }

    @Test
    public void dailyReadingByNumberPlaysItsClip() throws Exception {
        Helal app = start();
        openItem(3);
        AudioListCanvas list = app.menu.recordList;
        keys(SELECT);
        // empty, a leading 0, a third digit, clear, over 30, and a key above '9'
        keys(SELECT, 48, 51, 49, 50, SELECT);
        assertSame(list, current());
        // After three CLEARs, 65 ('A') is dropped and '1' and '5' make 15, which opens reading 15.
        keys(CLEAR, CLEAR, CLEAR, 65, 49, 53, SELECT);
        InfoScreen reading = app.menu.infoScreen;
        assertSame(reading, current());
        assertEquals("15", reading.resourceName);
        assertEquals(resource("/Roozaneh/15").length, app.glyphs.pageText.length);
        assertEquals(0x2e7d32, pixel(135, 202));

        Player clip = app.menu.soundPlayer.player;
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch checked = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        // The stub player sends STARTED and END_OF_MEDIA back to back on one event thread. Holding
        // the STARTED call until checked is counted down keeps the clip playing while isPlaying
        // and the red mark are checked.
        clip.addPlayerListener((player, event, data) -> {
            if (event == PlayerListener.STARTED) {
                started.countDown();
                try {
                    checked.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else if (event == PlayerListener.END_OF_MEDIA) {
                ended.countDown();
            }
        });
        keys(53);
        started.await();
        assertTrue(reading.isPlaying);
        paint();
        assertEquals(0xc62828, pixel(135, 202));
        checked.countDown();
        ended.await();
        // After the end, isPlaying clears within 2 s and the mark turns green again.
        waitUntil(() -> !reading.isPlaying, 2000);
        paint();
        assertEquals(0x2e7d32, pixel(135, 202));

        keys(LEFT_SOFT);
        assertSame(list, current());
        // Leaving the reading closes its player.
        assertEquals(Player.CLOSED, clip.getState());
        keys(SELECT, LEFT_SOFT);
        assertSame(list, current());
        keys(LEFT_SOFT);
        assertSame(app.menu, current());
    }

    @Test
    public void pagedTextMovesByLineAndByPage() throws Exception {
        Helal app = start();
        openItem(8);
        assertEquals(resource("/3/3").length, app.renderer.pageText.length);
        openItem(7);
        assertSame(app.menu.pagedTextScreen, current());
        PuzzleBoard board = app.renderer;
        assertEquals(resource("/3/4").length, board.pageText.length);
        // wrapping turns word gaps (223) into line ends (224)
        assertTrue(codes(board.pageText, -32) > codes(resource("/3/4"), -32));
        assertEquals(0, board.pageIndex);
        keys(DOWN);
        assertEquals(1, board.pageIndex);
        // UP stops at page 0 rather than wrapping.
        keys(UP, UP);
        assertEquals(0, board.pageIndex);
        // RIGHT moves pageIndex up by maxPages, and LEFT moves it back by as much.
        keys(RIGHT);
        assertEquals(board.maxPages, board.pageIndex);
        keys(LEFT);
        assertEquals(0, board.pageIndex);
        // It takes at most 20 RIGHTs to reach the end; once there, DOWN moves no further.
        for (int i = 0; i < 20 && !board.atEnd; i++) {
            keys(RIGHT);
        }
        assertTrue(board.atEnd);
        int last = board.pageIndex;
        keys(DOWN);
        assertEquals(last, board.pageIndex);
        keys(LEFT_SOFT);
        assertSame(app.menu, current());
    }
}
