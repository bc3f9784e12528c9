package Belvono;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point: owns the display and the shared screens, the option flags and the settings store.
 */
public class Helal extends MIDlet
{
    Display display;
    ImageGridCanvas menu;
    PageRenderer glyphs;
    PuzzleBoard renderer;
    private SplashCanvas splash;
    Helal midlet;
    SettingsStore storage;
    int currentPage = 1;
    boolean[] checked;
    int city;
    // Glyph-sheet index of PuzzleBoard (into its sheetRowHeights and /N.sks).
    int glyphSheetIndex;
    boolean started;

    public Helal()
    {
        this.display = Display.getDisplay(this);
        this.midlet = this;
        // Three option flags, one per option row that OptionsCanvas toggles with FIRE, indexed 0
        // to 2.
        this.checked = new boolean[3];
        this.storage = new SettingsStore(this.midlet);
    }

    public void startApp()
    {
        // The platform calls startApp again when the MIDlet resumes; the start runs only once.
        if (this.splash != null)
        {
            return;
        }
        new GcThread().start();
        this.started = true;

        String[] images = {"first.sks"};
        long[] delays = {2000L};
        int[] colors = {14200446}; // #d8ae7e
        boolean autoExit = false;

        this.splash = new SplashCanvas(this, images, delays, colors, autoExit);
        this.display.setCurrent(this.splash);

        // Initialization runs on its own thread so startApp returns while the splash screen is
        // showing.
        new Thread(new AppInitializer(this)).start();
    }

    /**
     * Reads the stream to its end, as available() and a single read may each cover only a part.
     */
    static byte[] readAll(InputStream is) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        for (int n = is.read(chunk); n != -1; n = is.read(chunk))
        {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
