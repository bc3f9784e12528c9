package Belvono;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Polls the clock and, when an enabled slot matches the current minute, opens and plays /azan.amr
 * and shows prayerTimesScreen.
 */
public final class AzanAlarmThread extends Thread implements PlayerListener {
    private int hour = 1;
    private int minute = 1;
    private Calendar calendar;
    private Helal app;
    private int alarmHour;
    private int alarmMinute;
    // The minute (since the epoch) whose azan was started last.
    private long azanMinute = -1;
    /**
     * The calendar runs in GMT, and the local offset is added by hand below.
     */
    private TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    public AzanAlarmThread(Helal app) {
        this.app = app;
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeZone(this.gmtZone);
    }

    public final void run() {
        int lastHour = this.hour;
        while (true) {
            try {
                this.calendar.setTime(new Date());
                // Local time is GMT + 3:30. Example: 21:45 GMT becomes 24:75, then 25:15, then
                // 1:15.
                this.hour = this.calendar.get(Calendar.HOUR_OF_DAY) + 3;
                this.minute = this.calendar.get(Calendar.MINUTE) + 30;
                if (this.minute >= 60) {
                    this.minute -= 60;
                    this.hour++;
                }
                if (this.hour == 24) {
                    this.hour = 0;
                }
                if (this.hour > 24) {
                    this.hour -= 24;
                }
                // Each enabled slot's "H:MM" string is parsed again on every poll. The compare is
                // numeric, so "05:07" matches 5:7.
                if (this.app.checked[0]) {
                    parseAlarmTime(this.app.menu.prayerTimesScreen.dawnAzan);
                    if (this.alarmHour == this.hour && this.alarmMinute == this.minute) {
                        startAzan();
                    }
                }
                if (this.app.checked[1]) {
                    parseAlarmTime(this.app.menu.prayerTimesScreen.noonAzan);
                    if (this.alarmHour == this.hour && this.alarmMinute == this.minute) {
                        startAzan();
                    }
                }
                if (this.app.checked[2]) {
                    parseAlarmTime(this.app.menu.prayerTimesScreen.eveningAzan);
                    if (this.alarmHour == this.hour && this.alarmMinute == this.minute) {
                        startAzan();
                    }
                }
                // A 50 s sleep is shorter than a minute, so no minute is skipped.
                sleep(50000L);
                // The date display is refreshed once whenever the hour changes.
                if (lastHour != this.hour) {
                    this.app.menu.prayerTimesScreen.refreshDate();
                }
                lastHour = this.hour;
            } catch (Exception err) {
                // Any failure, such as a time string with no colon, is logged and closes the
                // player; the loop keeps running, and waits for the next poll unless the failure
                // was a wake-up from the sleep.
                System.out.println("ThreadSound : " + err.getMessage());
                this.app.menu.soundPlayer.close();
                if (!(err instanceof InterruptedException)) {
                    try {
                        sleep(50000L);
                    } catch (InterruptedException woken) {
                    }
                }
            }
        }
    }

    private void startAzan() {
        // Polls are 50 s apart, so two can fall in one minute; its azan starts once.
        long now = this.calendar.getTime().getTime() / 60000L;
        if (now == this.azanMinute) {
            return;
        }
        this.azanMinute = now;
        this.app.menu.soundPlayer.open("/azan.amr", "audio/amr");
        this.app.menu.soundPlayer.player.addPlayerListener(this);
        this.app.menu.soundPlayer.play();
        this.app.menu.prayerTimesScreen.needsLayout = true;
        this.app.display.setCurrent(this.app.menu.prayerTimesScreen);
    }

    private void parseAlarmTime(String timeString) {
        int colonIndex = timeString.indexOf(":", 0);
        String hourStr = timeString.substring(0, colonIndex);
        String minuteStr = timeString.substring(colonIndex + 1, timeString.length());
        this.alarmHour = Integer.valueOf(hourStr);
        this.alarmMinute = Integer.valueOf(minuteStr);
    }

    /**
     * Registered in startAzan; ignores all events.
     */
    public final void playerUpdate(Player source, String event, Object data) {
    }
}
