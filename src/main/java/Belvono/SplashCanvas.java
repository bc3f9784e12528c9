package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen showing the first image, centered on a solid color. On the first paint it starts a
 * Timer that runs SlideTask after delays[0] ms.
 */
public final class SplashCanvas extends Canvas
{
    private Timer timer;
	private boolean firstPaint = true;
	private int width;
	private int height;
	String imageNames[];
	long[] delays;
    int[] durations = null;
    int colorbackground;
    private boolean finished;
    static int frameIndex;
	Image slide;
	private Helal app;
//constructor
	public SplashCanvas(Helal app, String [] strImageNames, long[] durs, int[] durations, boolean stretch)
	{
		this.imageNames = strImageNames;
		this.delays = durs;
		this.app = app;
		this.durations = durations;
		finished = false;
		setFullScreenMode(true);
	}
	protected final void paint(Graphics g)
	{
		if (firstPaint)
		{
			width = getWidth();
			height = getHeight();
	 		try
	 		{
	 		    // larger screens use the "1_" variant of the image
	 		    if(width <= 176)
	 			slide = Image.createImage("/" + imageNames[0]);
	 		    else
	 		     slide = Image.createImage("/1_" + imageNames[0]);
	 		}
	 		catch(Exception e)
	 		{
	 			System.out.println("     Exception " + 11 + " : " + e);
	 			e.printStackTrace();
	 		}
            // frameIndex is static, so it is shared by every instance.
            frameIndex = 1;
            // The first entry of durations is used as the background color, not as a duration.
            colorbackground = durations[0];
            timer = new Timer();
            timer.schedule(new SlideTask(SplashCanvas.this), delays[0]);
		    firstPaint = false;
		}
		// to clear the screen in preparation for animation
		g.setColor(colorbackground);
		g.fillRect(0, 0, width, height);
		g.drawImage(slide, (width-slide.getWidth())/2, (height-slide.getHeight())/2, 0);   
	}
	static Timer getTimer(SplashCanvas SlideTask)
	{
	    return SlideTask.timer;
	}
	static Timer setTimer(SplashCanvas SlideTask, Timer timer)
	{
	    return SlideTask.timer = timer;
	}
	
    /**
     * Unless finished is set, blocks the calling thread, checking every 100 ms until app.started
     * is false, then shows the main menu.
     */
    static void waitThenSwitch(SplashCanvas SlideTask)
    {
        if (!SlideTask.finished)
        {
            while (SlideTask.app.started)
            {
	            try 
	            {
	                Thread.sleep(100);
	            }
	            catch (Exception e) {}
            }
            SlideTask.app.display.setCurrent(SlideTask.app.menu);
        }
		
    }
	
}
