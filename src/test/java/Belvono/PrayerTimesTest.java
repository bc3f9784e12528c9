package Belvono;

import static Belvono.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** Jobs 8, 9 and 11: the prayer times, the city list and the azan alarm. */
public class PrayerTimesTest {

    /** Today's six times for a city: its file's row for today's Persian day. */
    static String[] todaysRow(int city) throws Exception {
        PersianDate today = new PersianDate();
        today.setTimeMillis(System.currentTimeMillis());
        String days = new String(resource("/oghat/" + city + ".txt"));
        return days.split("@")[(int) today.day - 1].split("\\*");
    }

    static void assertShows(OghatCanvas times, int city) throws Exception {
        String[] row = todaysRow(city);
        assertEquals(row[1], times.eveningAzan);
        assertEquals(row[3], times.noonAzan);
        assertEquals(row[5], times.dawnAzan);
    }

    @Test
    public void prayerTimesShowTodaysRowForTheCity() throws Exception {
        Helal app = start();
        openItem(6);
        OghatCanvas times = app.menu.prayerTimesScreen;
        assertSame(times, current());
        assertShows(times, app.city);
        keys(DOWN);
        assertEquals(1, app.renderer.pageIndex);
        keys(UP);
        assertEquals(0, app.renderer.pageIndex);
        keys(RIGHT_SOFT);
        assertSame(app.menu.cityList, current());
        keys(LEFT_SOFT);
        assertSame(times, current());
        keys(LEFT_SOFT);
        assertSame(app.menu, current());
    }

    @Test
    public void cityListSetsTheCity() throws Exception {
        Helal app = start();
        openItem(6);
        keys(RIGHT_SOFT, UP, SELECT);
        assertEquals(30, app.city);
        assertSame(app.menu.prayerTimesScreen, current());
        assertShows(app.menu.prayerTimesScreen, 30);

        keys(53);
        assertSame(app.menu.cityList, current());
        keys(UP, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // city 8 is wider than its row, so its name scrolls by itself, and city 7's row above stays
        int[] before = hostRow(158), above = hostRow(158 - app.renderer.lineHeight);
        Thread.sleep(1600);
        assertFalse(Arrays.equals(before, hostRow(158)));
        assertArrayEquals(above, hostRow(158 - app.renderer.lineHeight));
        keys(POUND);
        assertEquals(8, app.city);
        assertShows(app.menu.prayerTimesScreen, 8);
        // a tick of city 8's stopped scroll lands late; the list comes back without it
        app.menu.cityList.tickPending = true;
        assertEquals("", errors(() -> keys(53)));
        assertSame(app.menu.cityList, current());
        home();
    }

    @Test
    public void alarmPlaysTheAzanAtAnEnabledSlotsIranTime() throws Exception {
        Helal app = start();
        home();
        // the menu's first paint starts the alarm
        paint();
        Thread alarm = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AzanAlarmThread) {
                alarm = thread;
            }
        }
        assertNotNull("started with the menu", alarm);
        app.checked[0] = true;
        String slot = null;
        for (int tries = 0; current() != app.menu.prayerTimesScreen; tries++) {
            Calendar iran = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:30"));
            slot = iran.get(Calendar.HOUR_OF_DAY) + ":" + iran.get(Calendar.MINUTE);
            app.menu.prayerTimesScreen.dawnAzan = slot;
            // wakes the alarm from its 50 s sleep, so that it polls again at once
            alarm.interrupt();
            try {
                waitUntil(() -> current() == app.menu.prayerTimesScreen, 3000);
            } catch (AssertionError minuteTurned) {
                assertTrue(tries < 2);
            }
        }
        SoundPlayer azan = app.menu.soundPlayer;
        assertEquals("audio/amr", azan.player.getContentType());
        keys(LEFT_SOFT);
        assertNull(azan.player);
        assertSame(app.menu, current());
        // another poll in the same minute calls no second azan
        app.menu.prayerTimesScreen.dawnAzan = slot;
        alarm.interrupt();
        Thread.sleep(1000);
        assertSame(app.menu, current());

        // a slot time that can't be read leaves the alarm waiting for its next poll
        app.menu.prayerTimesScreen.dawnAzan = "noon";
        alarm.interrupt();
        Thread.sleep(500);
        assertEquals(Thread.State.TIMED_WAITING, alarm.getState());
        app.checked[0] = false;
    }
}
