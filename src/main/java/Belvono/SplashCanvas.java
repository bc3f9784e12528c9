/*
 * Shows a splash image centered on a solid color, then hands the timing to a SlideTask on its own
 * Timer. The first paint picks the image by screen width, sets frameIndex to 1 and colorbackground
 * to colors[0], and schedules the task after delays[0]. waitThenSwitch, unless finished is set,
 * polls every 100 ms until app.started is false and then shows the menu.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
    private Timer timer;
	private boolean firstPaint = true;
	private int width;
	private int height;
	String imageNames[];
	long[] delays;
    int[] colors = null;
    int colorbackground;
    private boolean finished;
    static int frameIndex;
	Image slide;
	private Helal app;
//constructor
	public SplashCanvas(Helal app, String [] imageNames, long[] delays, int[] colors, boolean autoExit)
	{
		this.imageNames = imageNames;
		this.delays = delays;
		this.app = app;
		this.colors = colors;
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
            // frameIndex is static, so every SplashCanvas shares it. Image 0 is already loaded, so
            // the count continues from 1.
            frameIndex = 1;
            colorbackground = colors[0];
            timer = new Timer();
            timer.schedule(new SlideTask(this), delays[0]);
		    firstPaint = false;
		}
		// to clear the screen in preparation for animation
		g.setColor(colorbackground);
		g.fillRect(0, 0, width, height);
		g.drawImage(slide, (width-slide.getWidth())/2, (height-slide.getHeight())/2, 0);   
	}
	static Timer getTimer(SplashCanvas splash)
	{
	    return splash.timer;
	}
	static Timer setTimer(SplashCanvas splash, Timer timer)
	{
	    return splash.timer = timer;
	}
	
    static void waitThenSwitch(SplashCanvas splash)
    {
        if (!splash.finished)
        {
            // Blocks the calling thread in 100 ms sleeps for as long as app.started stays true.
            while (splash.app.started)
            {
	            try 
	            {
	                Thread.sleep(100);
	            }
	            catch (Exception e) {}
            }
            splash.app.display.setCurrent(splash.app.menu);
        }
		
    }
	
}
