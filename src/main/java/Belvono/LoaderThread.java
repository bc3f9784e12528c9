package Belvono;

/**
 * Owner of the azan alarm. start() runs one AzanAlarmThread the first time and nothing after, as
 * a Thread can't start twice and two would call the azan twice; reset() silences an azan that is
 * playing.
 */
final class LoaderThread {
    private final Helal app;
    private AzanAlarmThread alarm;

    LoaderThread(Helal app) {
        this.app = app;
    }

    final void start() {
        if (this.alarm == null) {
            this.alarm = new AzanAlarmThread(this.app);
            this.alarm.start();
        }
    }

    final void reset() {
        this.app.menu.soundPlayer.stop();
        this.app.menu.soundPlayer.close();
    }
}
