/*
 * Shows the text resource "/<category>/<fileName>" page by page through a PageRenderer, with an
 * optional header image above it. setContent has to run before the canvas is shown, because paint
 * reads category and fileName. setContent marks the layout and the content as stale, and paint
 * redoes both when it next runs. Up and down move the renderer one line at a time. Back keys
 * return to the record list or the menu, and select keys open the next part, named fileName plus
 * "_1", in the menu's nextPartCanvas.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageCanvas extends Canvas
{
	private Helal app;
	private boolean needsLayout=true;
	private boolean needsContent=true;
	private boolean hasNavigation=true;
	private int width;
	private int height;
	private int topOffset;
	private PageRenderer renderer;
	private byte[] data;
	private byte margin;
	private Image background=null;
	private Image cornerImage;
	private int contentHeight;
	private String category;
	private String fileName;

//constructor
	public PageCanvas(Helal app, PageRenderer renderer)
	{
		this.app = app;
		this.renderer = renderer;
		setFullScreenMode(true);
		try
		{
			// Loaded once here and drawn at the bottom right whenever navigation is on.
			this.cornerImage = Image.createImage("/image/tar.sys");
		}
		catch (Exception e){}
	}
	public final void paint(Graphics g)
	{
		if (needsLayout==true)
		{
			this.width = getWidth();
			this.height = getHeight();
			this.topOffset = 30;
			this.margin = 30;
			this.contentHeight = this.height - this.topOffset - this.margin;
			this.renderer.lineWidth = this.width - 5;
			this.renderer.setLinesPerPage((byte)(this.contentHeight / this.renderer.lineHeight));
			this.renderer.bgColor = 0xD8AE7E;
			// center the text block vertically in the content area
			this.topOffset += (this.contentHeight - this.renderer.linesPerPage * this.renderer.lineHeight) / 2;
			needsLayout = false;
		}
		// The text is loaded once per setContent call and paged by the renderer before anything is
		// drawn.
		if (needsContent == true)
		{
			 needsContent = false;
			 data = null;
			 data = loadData();
			 this.renderer.setText(data, 0, data.length);
			 this.renderer.layoutPages();
			 this.renderer.bufferLocked = true;
			 this.renderer.setOrigin(2, this.topOffset);
		}	

		g.setColor(0xD8AE7E);
		g.fillRect(0,0,this.width, this.height);
		
		g.setColor(0xE5C8A6);
		g.fillRoundRect(3, 3, width-6, 35, 10, 10);
		g.fillRoundRect(3, this.height-35, width-6, 32, 10, 10);
		
		g.setColor(0xD7AD7E);
		g.fillRoundRect(3, 24, width-6, this.height-48, 10, 10);
		
		g.drawImage(this.app.menu.backgroundImage, (this.width - this.app.menu.backgroundImage.getWidth())/2 , (this.height - this.app.menu.backgroundImage.getHeight())/2 , 0);
		g.drawImage(this.app.menu.topLogoImage, this.width - this.app.menu.topLogoImage.getWidth() - 7, 13, 0);
		// With navigation, the header is taken from "/doa/", or from "/ziarat/" for category "2",
		// using the selected record minus one: selected 4 gives "/doa/3.png". It is loaded only
		// while background is null.
		if (this.hasNavigation)
		{
			String page = "doa";
			try 
			{	
				if (category.compareTo("2") == 0)
					page = "ziarat";
				
				if (this.background == null)
					background = Image.createImage( "/" + page + "/" + (app.menu.recordList.selected - 1) + ".png" );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// No header shows when none was given or it failed to load.
		if (this.background != null)
			g.drawImage( this.background, (this.width - this.background.getWidth())/2, 5, 0);
		this.renderer.targetGraphics = g;
		this.renderer.drawPage();

		g.drawImage(this.app.menu.backImage, 3, this.height - this.app.menu.bottomBarImage.getHeight() + 5, 0);
		if (this.hasNavigation)
		g.drawImage(this.cornerImage, this.width - this.app.menu.rightButtonImage.getWidth() - 4, this.height - this.app.menu.bottomBarImage.getHeight() + 9,  0);

		g.setColor(0x916431);
		if (this.renderer.pageEnd == false)
			g.fillTriangle(this.width / 2 - 4, this.height - 12, this.width/2 + 4, this.height - 12, this.width/2, this.height -4);
		if (this.renderer.currentLine!=1)
			g.fillTriangle(this.width / 2, this.height - 24, this.width/2 - 4, this.height - 15, this.width/2 + 4, this.height - 15);
	}

    /**
     * Clearing background on hide makes the next paint with navigation load the header image
     * again.
     */
    protected final void hideNotify()
    {
        super.hideNotify();
        background=null;//free memory
    }
	private byte[] loadData()
	{
		try
		{
			InputStream is = getClass().getResourceAsStream("/" + this.category + "/" + this.fileName);
            // The whole stream is read. The data field is assigned here as well as returned.
            data = Helal.readAll(is);
            is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A missing text, such as the part after a last part, shows as one empty line.
			data = new byte[] {93};
		}
		return data;
	}
	protected final void keyPressed(int keyCode)
	{
	    int gameAction = getGameAction(keyCode);
	    // the right soft key must reach the key code checks below
	    if (keyCode == -7)
	        gameAction = Canvas.FIRE;
	    
	    switch (gameAction)
	    {
	        case Canvas.DOWN:
	            renderer.nextLine();
	            repaint();
	            return;
	        case Canvas.UP:
	            renderer.prevLine();
	            repaint();
	            return;
	        case Canvas.LEFT:
	           repaint();
	           return;
	        case Canvas.RIGHT:
	           repaint();
	           return;
	       default:
	        break;
	    }
	    
	    // Codes -6 and 42 drop the text and go back: to the record list, marked for a fresh
	    // layout, when navigation is on, and otherwise to the main menu.
	    if (keyCode == -6 || keyCode == 42)
	    {
	        
	        data = null;
	        renderer.pageText = null;
	         
	        if (hasNavigation)
	        {    
	            this.app.menu.recordList.needsLayout = true;
	            this.app.display.setCurrent(this.app.menu.recordList);
	        }
	        else{
		        this.app.display.setCurrent(app.menu);
	        }
	           return;
	    }
	    if (keyCode == -7 || keyCode == 53 || keyCode == -5 || keyCode == 35)
		{

	        if (hasNavigation)
	        {
		        // The next part reuses this header image. Each step appends "_1", so "x" leads to
		        // "x_1", then to "x_1_1".
		        app.menu.nextPartCanvas.setContent(category, fileName + "_1", true, background);
		    	app.display.setCurrent( app.menu.nextPartCanvas );
	        }
	    	return;
		}
	    else
	        return;
	}
	protected final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

    public final void setContent(String cat, String name, boolean has, Image img)
    {
    	this.category = cat;
    	this.fileName = name;
		this.needsLayout=true;
        this.needsContent = true;
		this.hasNavigation = has;
        // Category "3" uses 28-pixel lines and all others use 32. contentHeight here comes from
        // the last layout, and paint recomputes the limit because needsLayout is now set.
        if(this.category.compareTo("3")==0)
        {
			this.renderer.lineHeight = 28;
			this.renderer.setLinesPerPage((byte)(this.contentHeight / this.renderer.lineHeight));
        }
        else
        {
			this.renderer.lineHeight = 32;
			this.renderer.setLinesPerPage((byte)(this.contentHeight / this.renderer.lineHeight));
        }
        this.background = img;
        
    }
    
}
