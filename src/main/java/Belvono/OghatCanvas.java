/*
 * Builds one screen of a city's daily times. refreshDate reads the current Persian date, and
 * loadSection pulls that day's six "H:MM" times from the city's resource file. paint then joins
 * the date, the city name and the times into one byte buffer of fixed label arrays and encoded
 * values, which the PuzzleBoard lays out into pages and draws. The buffer is rebuilt only while
 * needsLayout is true, and later repaints just redraw the current page. Up and down page the
 * renderer, and other keys leave for the main menu or the city list.
 */
package Belvono;

import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one day's entry from "/oghat/<city>.txt" for the current Persian date. All labels and
 * values are joined into a single byte buffer for PuzzleBoard.
 */
public final class OghatCanvas extends Canvas
{

	private Helal app;
	private byte margin;
	private int width;
	private int height;
	private int topOffset;
	private PuzzleBoard renderer;
	/**
	 * paint rebuilds the sizes and the whole text buffer only while this is true, then clears it,
	 * so later repaints reuse the laid-out pages.
	 */
	boolean needsLayout=true;
	private int contentHeight;
	private PersianDate dateHolder;
	/**
	 * refreshDate copies these from dateHolder, and loadSection reads them to find the month block
	 * and the day inside it.
	 */
	private long day;
	private long month;
    /**
     * These six hold "H:MM" strings set by loadSection and are read by encodeField during layout,
     * which calls indexOf on each of them.
     */
    String noonAzan;
    String dawnAzan;
    private String midnight;
    /**
     * Digits joined as year/month/day by refreshDate, then split apart again in paint.
     */
    private String dateText;
    private String sunrise;
    private String sunset;
    String eveningAzan;
	
//constructor
	public OghatCanvas(Helal app, PuzzleBoard renderer)
	{
		this.app = app;
		this.renderer = renderer;
		this.dateHolder = new PersianDate();
        // Runs before the first paint, so the time fields already hold the day's values when paint
        // encodes them.
        refreshDate();
		setFullScreenMode(true);
	}

	
	public final void paint(Graphics g)
	{
		if (needsLayout==true)
		{
			this.width = getWidth();
			this.height = getHeight();
			this.topOffset = 30;
			this.margin = 30;
			// Example: height 320 leaves 320 - 30 - 30 = 260 pixels for text.
			this.contentHeight = this.height - this.topOffset - this.margin;
			this.renderer.lineWidth = this.width - 5;
			// The page limit is the number of whole lines that fit: 260 / 32 = 8 when lineHeight
			// is 32.
			this.renderer.setPageLimit((byte)(this.contentHeight / this.renderer.lineHeight));
			this.renderer.backColor = 0xD8AE7E;
			// Centers the block of lines: with contentHeight 260, lineHeight 32 and maxPages 8,
			// the offset grows by (260 - 256) / 2 = 2, giving 32.
			this.topOffset += (this.contentHeight - this.renderer.maxPages * this.renderer.lineHeight) / 2;
		    // Fixed label arrays, each placed in front of one value in the buffer. Their bytes are
		    // used as they stand.
		    byte dateLocater [] = {0, 21, 13, 26, 61, -48};
		    byte HadithRefLocaterC2 [] = {0 , 18, 97 ,-48};
		    byte HadithChapterLocaterC6 [] = {0 , 59, 0, 23,-33 , 72, 37 , 53, -48};
		    byte HadithRuviLocaterCd [] = {80 ,110 , 27, 85 ,-33 , 34, 18, 6, 1, 35, -48};
		    byte HadithChapterLocaterC22 [] = {0, 59, 0, 23, -33, 84, 114, 13, -48};
		    byte answerLocaterC4a0 [] = {91, 13 ,26 , 35, -33 , 34, 18 , 6, 1, 35, -48};
		    byte answerChapterLocaterC123 [] = {0 , 59 , 0 , 23, -33 , 21, 92, 13, 35, -48};
		    byte HadithTranLocaterC60 [] = {24, 33, 22, 113, -33, 68, 36, -48};
		    String _Divider = "/";   
		    // Reads the clock and the city's file again, so a layout made after the city changes
		    // uses the new city's times.
		    refreshDate();
		    String _Date = dateText;
		    // dateText is year/month/day; the copies below write the day part first, then the
		    // month, then the year.
		    int indexOfDivider = _Date.indexOf(_Divider, 0);
		    String year = _Date.substring(0, indexOfDivider);
		    int indexDay = indexOfDivider + 1;
		    indexOfDivider = _Date.indexOf(_Divider, indexDay);
		    String month = _Date.substring(indexDay, indexOfDivider);
		    int indexMonth = indexOfDivider + 1;
		    String day = _Date.substring(indexMonth, _Date.length());
		    byte[] YearArray = decodeBytes(year);
		    byte[] MonthArray = decodeBytes(month);
		    byte[] DayArray = decodeBytes(day);
		    // The two '/' slots are reused for -50, so two extra slots hold the closing -33, -32.
		    // Example: "1402/3/5" has length 8, so the array holds 10 bytes.
		    byte[] dateArray = new byte[_Date.length() + 2];
		    System.arraycopy(DayArray, 0, dateArray, 0, DayArray.length);
		    dateArray[DayArray.length] = -50 ; //-50 substitude for '/'
		    System.arraycopy(MonthArray, 0, dateArray, DayArray.length + 1, MonthArray.length);
		    dateArray[DayArray.length + MonthArray.length + 1] = -50 ;
		    System.arraycopy(YearArray, 0, dateArray, MonthArray.length + DayArray.length + 2, YearArray.length);
		    dateArray[_Date.length()] = -33;
		    dateArray[_Date.length() + 1] = -32;
		    // Date section: the label bytes, then the reordered date.
		    byte[] sectionCneDateArray = new byte[dateLocater.length + dateArray.length] ;
		    System.arraycopy(dateLocater, 0, sectionCneDateArray, 0, dateLocater.length);
		    System.arraycopy(dateArray, 0, sectionCneDateArray, dateLocater.length, dateArray.length);
		    // app.city is 1-based, so it must be at least 1 to index items.
		    byte[] careTimeNameArray = app.menu.cityList.items[app.city - 1 ];
		    // The city's name from the list, placed after its label and closed with -33, -32 like
		    // the other values.
		    byte[] sectionCneSectionNameArray = new byte [HadithRefLocaterC2.length + careTimeNameArray.length + 2] ;
		    System.arraycopy(HadithRefLocaterC2, 0, sectionCneSectionNameArray, 0, HadithRefLocaterC2.length);
		    System.arraycopy(careTimeNameArray, 0, sectionCneSectionNameArray, HadithRefLocaterC2.length, careTimeNameArray.length);
		    sectionCneSectionNameArray[sectionCneSectionNameArray.length - 2] = -33;
		    sectionCneSectionNameArray[sectionCneSectionNameArray.length - 1] = -32;
            // Each time is "H:MM" text read by loadSection.
            byte[] HadithRuviNameArray    	= encodeField(dawnAzan);
            byte[] HadithChapterNameArray   = encodeField(sunrise);
            byte[] answerNameArray    		= encodeField(noonAzan);
            byte[] answerChapterNameArray   = encodeField(sunset);
            byte[] HadithTranNameArray 		= encodeField(eveningAzan);
            byte[] careTimeNameArray2       = encodeField(midnight);
		    // every section is its label followed by its encoded value
		    byte[] HadisArray = new byte[sectionCneDateArray.length + sectionCneSectionNameArray.length
		            + HadithChapterLocaterC6.length + HadithRuviNameArray.length
		            + HadithRuviLocaterCd.length + HadithChapterNameArray.length
		            + HadithChapterLocaterC22.length + answerNameArray.length
		            + answerLocaterC4a0.length + answerChapterNameArray.length
		            + answerChapterLocaterC123.length + HadithTranNameArray.length
		            + HadithTranLocaterC60.length + careTimeNameArray2.length];
		    // offset is the running write position. Each copy advances it by the length just
		    // copied, so the order of the copies fixes the order of the sections on screen.
		    int offset = 0;
		    System.arraycopy(sectionCneDateArray, 0, HadisArray, offset, sectionCneDateArray.length);
		    offset += sectionCneDateArray.length;
		    System.arraycopy(sectionCneSectionNameArray, 0, HadisArray, offset, sectionCneSectionNameArray.length);
		    offset += sectionCneSectionNameArray.length;
		    System.arraycopy(HadithChapterLocaterC6, 0, HadisArray, offset, HadithChapterLocaterC6.length);
		    offset += HadithChapterLocaterC6.length;
		    System.arraycopy(HadithRuviNameArray, 0, HadisArray, offset, HadithRuviNameArray.length);
		    offset += HadithRuviNameArray.length;
		    System.arraycopy(HadithRuviLocaterCd, 0, HadisArray, offset, HadithRuviLocaterCd.length);
		    offset += HadithRuviLocaterCd.length;
		    System.arraycopy(HadithChapterNameArray, 0, HadisArray, offset, HadithChapterNameArray.length);
		    offset += HadithChapterNameArray.length;
		    System.arraycopy(HadithChapterLocaterC22, 0, HadisArray, offset, HadithChapterLocaterC22.length);
		    offset += HadithChapterLocaterC22.length;
		    System.arraycopy(answerNameArray, 0, HadisArray, offset, answerNameArray.length);
		    offset += answerNameArray.length;
		    System.arraycopy(answerLocaterC4a0, 0, HadisArray, offset, answerLocaterC4a0.length);
		    offset += answerLocaterC4a0.length;
		    System.arraycopy(answerChapterNameArray, 0, HadisArray, offset, answerChapterNameArray.length);
		    offset += answerChapterNameArray.length;
		    System.arraycopy(answerChapterLocaterC123, 0, HadisArray, offset, answerChapterLocaterC123.length);
		    offset += answerChapterLocaterC123.length;
		    System.arraycopy(HadithTranNameArray, 0, HadisArray, offset, HadithTranNameArray.length);
		    offset += HadithTranNameArray.length;
		    System.arraycopy(HadithTranLocaterC60, 0, HadisArray, offset, HadithTranLocaterC60.length);
		    offset += HadithTranLocaterC60.length;
		    System.arraycopy(careTimeNameArray2, 0, HadisArray, offset, careTimeNameArray2.length);
		    this.renderer.lineWidth = this.width - 5;
		    this.renderer.setPageLimit((byte)(this.contentHeight / this.renderer.lineHeight));
		    this.renderer.backColor = 0xD8AE7E;
		    // The whole buffer is handed over, and layoutPages follows setText so that the pages
		    // come from this text.
		    this.renderer.setText(HadisArray, 0, HadisArray.length);
		    this.renderer.layoutPages();
		    this.renderer.transparent = true;
		    // Text starts 2 pixels from the left edge and at the centered topOffset.
		    this.renderer.setBaseY(2, this.topOffset);
			needsLayout=false;
		}	
		// Every paint clears the screen to the background color before drawing the frame, the page
		// and the buttons.
		g.setColor(0xD8AE7E);
		g.fillRect(0, 0, this.width, this.height);

		g.setColor(0);
		app.menu.drawFrame(g);
		// The renderer draws through whichever Graphics is set here, so it is set before drawPage
		// on every paint.
		this.renderer.graphics = g;
		this.renderer.drawPage();
        
		g.drawImage(this.app.menu.backImage, 3, this.height - this.app.menu.bottomBarImage.getHeight() + 5, 0);
		g.drawImage(this.app.menu.selectImage, this.width - this.app.menu.rightButtonImage.getWidth() - 4, this.height - this.app.menu.bottomBarImage.getHeight() + 5, 0);

		g.setColor(0x916431);
		// The down arrow shows while the renderer is not at its end, and the up arrow while it is
		// past the first page.
		if (this.renderer.atEnd == false)
		    g.fillTriangle(this.width / 2 - 4, this.height - 12, this.width / 2 + 4, this.height - 12, this.width/2, this.height - 4);
		if (this.renderer.pageIndex != 0)
		    g.fillTriangle(this.width / 2, this.height - 24, this.width/2 - 4, this.height - 15, this.width/2 + 4, this.height - 15);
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
	            renderer.nextPage();
	            repaint();
	            return;
	        case Canvas.UP:
	            renderer.previousPage();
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
	    
	    // Code -6 clears the page text, resets and starts the menu's loader thread, and returns to
	    // the menu.
	    if (keyCode == -6)
	    {
	         renderer.pageText = null;
	         app.menu.loaderThread.reset();
	         app.menu.loaderThread.start();
		     app.display.setCurrent(app.menu);
	           return;
	    }
	    // Codes -7, 53, -5 and 35 open the city list, with itemCount reset to the full number of
	    // items and a fresh layout.
	    if (keyCode == -7 || keyCode == 53 || keyCode == -5 || keyCode == 35)
		{
	        ScrollListCanvas cityList = this.app.menu.cityList;
	        cityList.itemCount = (short)cityList.items.length;
	        cityList.needsLayout = true;
	        this.app.display.setCurrent(cityList);
			return;
		}
	    else
	        return;
	}
	/**
	 * A held key repeats the same action as a press, so paging continues while the key is held
	 * down.
	 */
	protected final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}
	/**
	 * Months are separated by '#' and days by '@'. Inside a day the six times are separated by '*',
	 * in the order midnight, eveningAzan, sunset, noonAzan, sunrise, dawnAzan, and dawnAzan ends at
	 * the next '@'. Example: month 3, day 5 skips two '#' and then four '@'. With month 1 and
	 * day 1 index stays -1, and the index++ below makes it 0. A missing separator makes indexOf
	 * return -1 and substring throw. The exception is printed, and the fields keep their earlier
	 * values.
	 */
	private void loadSection()
	{
	    try
	    {
	        String wd = "/oghat";
		    // The file is named by the city number: city 3 reads "/oghat/3.txt".
		    InputStream is = getClass().getResourceAsStream(wd + "/" + app.city + ".txt");
	        byte[] b = Helal.readAll(is);
	        is.close();
	        // new String(b) decodes with the platform's default encoding. The separators searched
	        // for below are single ASCII characters.
	        String salam = new String(b);
	        String divider = "#";
	        int index = -1;
	        // months are separated by '#', days by '@', fields by '*'
	        for (int i = 1; i < this.month; i++)
	        {
	            index++;
	            index = salam.indexOf(divider, index);
	        }
	        divider = "@";
	        for (int i = 1; i < this.day; i++)
	        {
	            index++;
	            index = salam.indexOf(divider, index);
	        }
	        // Steps past the last separator found, so index now points at the first character of
	        // the day's block.
	        index++;
	        divider = "*";
	        int i1 = salam.indexOf(divider, index);
	        this.midnight = salam.substring(index, i1);
	        i1 = i1 + 1;
	        index = salam.indexOf(divider, i1);
	        this.eveningAzan = salam.substring(i1, index);
	        index = index + 1;
	        i1 = salam.indexOf(divider, index);
	        this.sunset = salam.substring(index, i1);
	        index = i1 + 1;
	        i1 = salam.indexOf(divider, index);
	        this.noonAzan = salam.substring(index, i1);
	        i1 = i1 + 1;
	        index = salam.indexOf(divider, i1);
	        this.sunrise = salam.substring(i1, index);
	        index = index + 1;
	        divider = "@";
	        i1 = salam.indexOf(divider, index);
	        this.dawnAzan = salam.substring(index, i1);
	        
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}

    /**
     * Reverses the text's bytes in place, then subtracts 133 from each, wrapping within the byte
     * range. Example: "12" gives bytes 49, 50, which are reversed to 50, 49 and become -83, -84.
     * An empty string gives an empty array.
     */
    private static byte[] decodeBytes(String strIn) {
		byte[] b = strIn.getBytes();
		byte temp;
		for(short i = 0; i < b.length / 2; i++) {
		    temp = b[i];
		    b[i] = b[b.length - i - 1];
		    b[b.length - i - 1] = temp;
		}
		for (short i = 0; i < b.length; i++) {
		    b[i] -= 133;
		}
        return b;
	}
     /**
      * Turns "H:MM" into minute bytes, then -48, then hour bytes, then -33, -32. The ':' slot
      * becomes -48, so the length is text length + 2 when every character is one byte. Text
      * without ':' makes substring throw.
      */
     private byte[] encodeField(String fieldText) {
         byte[] ret;
         String Divider = ":";
         int indexOfDivider = fieldText.indexOf(Divider, 0);
         String hours = fieldText.substring(0, indexOfDivider);
         String minutes = fieldText.substring(indexOfDivider + 1, fieldText.length());
         byte[] fieldNameArray = decodeBytes(hours);
         byte[] fieldValueArray = decodeBytes(minutes);
         ret = new byte[fieldText.length() + 2];
         System.arraycopy(fieldValueArray, 0, ret, 0, fieldValueArray.length);
         ret[fieldValueArray.length] = -48;
         System.arraycopy(fieldNameArray, 0, ret, fieldValueArray.length + 1, fieldNameArray.length);
         ret[fieldText.length()] = -33;
         ret[fieldText.length() + 1] = -32;
         return ret;
     }
     
    /**
     * Sets day and month before calling loadSection, which reads them. The time fields change only
     * when that load succeeds.
     */
    public final void refreshDate() {
        dateHolder.setTimeMillis(new Date().getTime());
        this.dateText = String.valueOf(dateHolder.year) + "/" + String.valueOf(dateHolder.month) + "/" + String.valueOf(dateHolder.day);
        day = dateHolder.day;
        month = dateHolder.month;
        loadSection();
    }

	
}
