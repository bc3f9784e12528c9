package Belvono;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * One-shot task that shows the next splash frame. Each run schedules its successor on a fresh
 * Timer with that frame's delay. Once imageNames is used up, it hands over to waitThenSwitch and
 * cancels the last Timer.
 */
final class SlideTask extends TimerTask {
    private final SplashCanvas host;

    public final void run() {
        if (SplashCanvas.frameIndex < host.imageNames.length) {
            try {
                // Larger screens use the "1_" variant, as the first frame does.
                host.slide = Image.createImage((host.getWidth() <= 176 ? "/" : "/1_") + host.imageNames[SplashCanvas.frameIndex]);
            } catch (Exception exp) {
                System.out.println("Exception exp : " + exp);
                exp.printStackTrace();
            }
            if (host.colors != null) {
                host.colorbackground = host.colors[SplashCanvas.frameIndex];
            }
            SplashCanvas.getTimer(host).cancel();
            SplashCanvas.setTimer(host, new Timer());
            SplashCanvas.getTimer(host).schedule(new SlideTask(host), host.delays[SplashCanvas.frameIndex]);
            // frameIndex is static and shared. It is incremented only after the delay for the
            // current frame has been read.
            SplashCanvas.frameIndex++;
            host.repaint();
        } else {
            SplashCanvas.waitThenSwitch(host);
            // The last frame's Timer has nothing left to run.
            SplashCanvas.getTimer(host).cancel();
        }
    }

    public SlideTask(SplashCanvas host) {
        this.host = host;
    }
}
