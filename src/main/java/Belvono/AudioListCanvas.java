/*
 * Shows a full-screen scrolling list of byte-encoded records, one row image per visible slot, with
 * a highlighted selected row whose text scrolls through a FrameTask on a Timer when it is too wide
 * for the row. paint works off dirty flags: needsLayout computes the geometry and resets the
 * cursor, needsLoad renders the rows into pageImages through the shared PageRenderer, and drawList
 * puts them together with a freshly rendered highlight row. setRecords must be called before the
 * first paint, because layout reads records.length. Keys move the cursor and the window. confirm
 * either opens the page screen for the selected item or, for code "1" and the first item, switches
 * to a numeric entry mode whose number (1 to 30) opens an audio resource on the info screen.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AudioListCanvas extends Canvas {
  private Helal midlet;  
  
  private Image numberImage;
  private short width;
  private short height;
  /**
   * One-based index of the selected record. The key handlers keep it equal to topIndex + cursorPos
   * - 1, where cursorPos is the one-based visible slot and topIndex is the one-based first visible
   * record.
   */
  short selected;
  /**
   * Pixel width that a row's text may take. It is passed to fitLength and used as the renderer
   * line width.
   */
  short maxChunkSize;
  private short itemX;
  private short itemY;
  private short itemHeight;
  private short visibleCount;
  private short itemCount;
  private short cursorPos;
  private short topIndex;
  
  /**
   * Each record is one item's text, and sumWeights uses every byte as an index into the renderer's
   * charWidths table.
   */
  private byte[][] records;
  
  private int bgColor;
  private int rowColor;
  private int highlightColor;
  /**
   * One image per visible slot, where slot 0 holds record topIndex. drawList does not read the
   * slot of the selected row from this array.
   */
  private Image[] pageImages;
  private Image currentImage;
  private boolean needsDrawList;
  private boolean needsOverlay;
  private short areaX;
  private short areaY;
  private short areaWidth;
  private short areaHeight;
  private Timer timer;
  private FrameTask task;
  /**
   * Milliseconds between scroll ticks of the selected row. The first tick comes after 1000 ms.
   */
  private short period;
  private String code;
  private boolean inputMode;
  /**
   * Numeric entry takes at most this many digits, and the number image is maxDigits * 12 pixels
   * wide.
   */
  private byte maxDigits;
  private byte digitCount;
  /**
   * Bytes given to numberPlayer. When no digit has been entered, this is reset to the one-byte
   * default.
   */
  private byte[] encodedNumber;
  private String inputText;
  private PuzzleBoard numberPlayer;
  private Image titleImage;
  
  private PageRenderer player;
  boolean needsLayout;
  private boolean needsLoad;
  boolean needsClear;
  boolean tickPending;
  private short pauseTime;

    /**
     * Holds only defaults. The real geometry is computed in the first paint, because needsLayout
     * starts true.
     */
    public AudioListCanvas(Helal midlet, PageRenderer player) {
        this.selected = 1;
        this.maxChunkSize = 100;
        this.itemX = 10;
        this.itemY = 10;
        this.itemHeight = 35;
        this.visibleCount = 4;
        this.cursorPos = 1;
        this.topIndex = 1;

        this.needsLayout = true;
        this.needsLoad = true;
        this.needsClear = false;

        this.needsDrawList = true;
        this.needsOverlay = true;

        this.tickPending = false;

        this.period = (short)200;
        this.pauseTime = (short)1800;
        this.inputMode = false;
        this.maxDigits = 2;
        this.digitCount = 0;
        this.encodedNumber = new byte[] { -33 };
        this.inputText = "";
        this.titleImage = null;

        this.midlet = midlet;
        this.player = player;

        setFullScreenMode(true);
    }

  public final void paint(Graphics g) {
      if (this.needsLayout) {
      // For example, at 240x320 the list area starts at y 32 and is 320 - 30 - 32 = 258 pixels
      // high.
      this.width = (short)getWidth();
      this.height = (short)getHeight();
      this.maxChunkSize = (short)(this.width - 5);
      this.areaX = 2;
      this.areaY = 32;
      this.areaWidth = (short)(this.width - 5);
      this.areaHeight = (short)(this.height - 30 - this.areaY);

      // Counts the whole rows that fit, for example 258 / 35 = 7, capped at records.length so that
      // a 3-record list shows 3 rows.
      short h = (short)(this.areaHeight / this.itemHeight);
      if (h > this.records.length)
        this.visibleCount = (short)this.records.length;
      else {
        this.visibleCount = h;
      }
      // Centres the rows vertically. With 7 rows, 258 - 245 = 13, so itemY = 32 + 6 = 38.
      this.itemY = (short)(this.areaY + (this.areaHeight - this.visibleCount * this.itemHeight) / 2);
      itemX = 5;
      // This value replaces the width - 5 set above, giving 230 at width 240.
      this.maxChunkSize = (short)(this.width - 10);

      this.player.lineWidth = this.width;
      this.player.setLinesPerPage((byte)1);
      this.player.bufferLocked = false;

      // loadPageImages and drawList call timer.cancel() without a null check, so a Timer must
      // exist before they run.
      this.timer = new Timer();
      this.cursorPos = 1; this.topIndex = 1; this.selected = 1;

      this.highlightColor = 15059110;
      this.bgColor = 14200446;
      this.rowColor = 14200446;
      this.needsLayout = false;

      g.setColor(this.bgColor);
      g.fillRect(0, 0, this.width, this.height);

      // After layout, the row images, the list and the frame are all rebuilt.
      this.needsLoad = true;    this.needsDrawList = true;    this.needsOverlay = true; } else if (this.needsClear) {
      // needsClear wipes the screen and redraws the frame and the list without recomputing layout
      // or row images.
      g.setColor(this.bgColor);
      g.fillRect(0, 0, this.width, this.height);

      this.needsDrawList = true;    this.needsOverlay = true;    this.needsClear = false; }

    if (this.needsLoad) {
      // This must run before drawList, which reads pageImages for the rows that are not selected.
      loadPageImages();
    }

    if (this.needsOverlay) {
        this.midlet.menu.drawFrame(g);

        this.needsOverlay = !this.needsOverlay;
    }

    if (!this.inputMode)
    {
      if (this.needsDrawList) {
        drawList(g);

        this.needsDrawList = !this.needsDrawList;
      }

      // Redraws only the selected row from the task's current data, index and visibleLen instead of
      // the whole list. The task must be non-null when this flag is set.
      if (this.tickPending)
      {
        this.tickPending = false;

        setupPlayer(this.maxChunkSize, this.itemHeight, this.highlightColor);
        this.player.setText(this.task.data, this.task.index, this.task.visibleLen);
        this.player.resetBuffer();

        // The row lands at slot cursorPos. For example, cursorPos 3 with itemY 38 draws at y 38 +
        // 70 = 108.
        g.drawImage(this.player.pageImage, 
          this.itemX, 
          this.itemHeight * (this.cursorPos - 1) + this.itemY, 0);

        this.tickPending = false;
      }

      g.setColor(9528369);

      // A down arrow is drawn while the selected index is below itemCount, and an up arrow while
      // it is above 1.
      if (this.cursorPos + this.topIndex - 1 < this.itemCount) {
        g.fillTriangle(this.width / 2 - 4, this.height - 12, this.width / 2 + 4, this.height - 12, this.width / 2, this.height - 4);
      }
      if (this.cursorPos + this.topIndex - 1 > 1)
        g.fillTriangle(this.width / 2, this.height - 24, this.width / 2 - 4, this.height - 15, this.width / 2 + 4, this.height - 15); 
    }
    else {
      // Entry mode draws a 110x30 box centred on screen. The title image sits 3 pixels in from the
      // box's right edge, the number image sits 10 pixels left of the title, and a 30x22 rectangle
      // is drawn near the box's left edge.
      g.drawImage(this.titleImage, (this.width - 110) / 2 + (110 - this.titleImage.getWidth()) - 3, (this.height - this.titleImage.getHeight()) / 2, 0);
      g.setColor(9528369);
      g.drawImage(this.numberImage, (this.width - 110) / 2 + (110 - this.titleImage.getWidth()) - 13 - this.numberImage.getWidth(), (this.height - 30) / 2 + 5, 0);
      g.drawRect((this.width - 110) / 2 + 4, (this.height - 30) / 2 + 5, 30, 22);

      // Draws two nested outlines in dotted stroke (style 1), then restores solid stroke (style 0)
      // for later drawing.
      g.setStrokeStyle(1);
      g.drawRect((this.width - 110) / 2, (this.height - 30) / 2, 110, 30);
      g.drawRect((this.width - 110) / 2 - 1, (this.height - 30) / 2 - 1, 112, 32);
      g.setStrokeStyle(0);
    }

    // The soft-key labels are drawn last so that they sit on top, placed relative to the menu's
    // bottom bar height.
    g.drawImage(this.midlet.menu.selectImage,
      this.width - this.midlet.menu.rightButtonImage.getWidth() - 4, this.height - this.midlet.menu.bottomBarImage.getHeight() + 5, 0);

    g.drawImage(this.midlet.menu.backImage, 3, this.height - this.midlet.menu.bottomBarImage.getHeight() + 5, 0);
  }

  /**
   * Renders every visible slot in rowColor, each truncated to the row width. drawList later draws
   * the selected slot fresh in highlightColor.
   */
  private void loadPageImages()
  {
    byte[] b = null;

    this.itemCount = (short)this.records.length;

    this.pageImages = new Image[this.visibleCount];
    int index = 0;

    this.timer.cancel();

    // Clamps the window to the end of the list. For example, with 10 records and 4 rows, topIndex
    // 8 becomes 7, and selected 10 gives cursorPos 4.
    if (this.visibleCount + this.topIndex > this.itemCount)
    {
      this.topIndex = (short)(this.itemCount - this.visibleCount + 1);
      this.cursorPos = this.selected;
      if (this.cursorPos > this.visibleCount) {
        this.cursorPos = this.visibleCount;
      }

    }

    this.player.bufferLocked = false;

    // i is the zero-based record index, so the loop covers records[topIndex - 1] to
    // records[topIndex + visibleCount - 2].
    for (int i = this.topIndex - 1; i < this.topIndex - 1 + this.visibleCount; i++) {
      // fitLength gives how many leading bytes fit in maxChunkSize pixels, and only that prefix is
      // copied and rendered.
      short max = fitLength(this.records[i], 0, this.records[i].length, this.maxChunkSize);

      b = new byte[max];

      System.arraycopy(this.records[i], 0, b, 0, max);

      setupPlayer(this.maxChunkSize, this.itemHeight, this.rowColor);
      this.player.setText(b, 0, b.length);
      this.player.resetBuffer();

      this.pageImages[index] = this.player.pageImage;

      index++;
    }
    this.needsLoad = false;
  }

  protected final void keyPressed(int key) {
      if (this.inputMode)
      {
        // Codes 48 to 57 are the '0' to '9' keys, and a higher code types nothing. Because this
        // branch returns, '5' types a digit in input mode instead of confirming. A leading zero is
        // refused, so the number is never 0.
        if (key >= 48) {
          if ((this.digitCount < this.maxDigits) && (key <= 57)) {
            if ((key == 48) && (this.digitCount == 0)) {
              return;
            }

            switch (key)
            {
            case 48:
              this.inputText += "0";
              break;
            case 49:
              this.inputText += "1";
              break;
            case 50:
              this.inputText += "2";
              break;
            case 51:
              this.inputText += "3";
              break;
            case 52:
              this.inputText += "4";
              break;
            case 53:
              this.inputText += "5";
              break;
            case 54:
              this.inputText += "6";
              break;
            case 55:
              this.inputText += "7";
              break;
            case 56:
              this.inputText += "8";
              break;
            case 57:
              this.inputText += "9";
            }

            renderInput();
            this.digitCount = (byte)(this.digitCount + 1);
            repaint();
          }
          return;
        }
        
        // Key -8 removes the last digit when there is one.
        if ((key == -8) && 
          (this.digitCount != 0)) {
          // digitCount is used as the length of inputText, which stays in step because each
          // accepted digit appends exactly one character.
          this.inputText = this.inputText.substring(0, this.digitCount - 1);
          renderInput();
          this.digitCount = (byte)(this.digitCount - 1);
          repaint();
          return;
        }
      }

      // Keys -6 and '*' act as back. In entry mode they return to the list; otherwise they stop
      // scrolling, drop the records and show the menu.
      if ((key == -6) || (key == 42)) {
      if (this.inputMode)
      {
        this.titleImage = null;
        this.numberImage = null;

        this.inputMode = false;
        this.needsDrawList = true;
        repaint();

        return;
      }
      // Because records is dropped here, setRecords must be called again before this canvas is
      // painted.
      this.records = null;

      if (this.task != null) {
        this.task.cancel();
      }
      this.task = null;
      if (this.timer != null) {
        this.timer.cancel();
      }
      this.timer = null;

      this.pageImages = null;
      this.midlet.display.setCurrent(this.midlet.menu);
      return;
    }

    // Keys -7, '5', -5 and '#' confirm. In entry mode, '5' never gets here because the digit
    // branch returns first.
    if ((key == -7) || (key == 53) || (key == -5) || (key == 35)) {
      confirm();
      return;
    }

    switch (getGameAction(key))
    {
    case DOWN:
      this.needsDrawList = true;

      // At the bottom slot, the window scrolls down by one, or after the last record everything
      // wraps to record 1. A window change needs the row images reloaded.
      if (this.cursorPos >= this.visibleCount) {
        if (this.selected != this.itemCount) {
          this.selected = (short)
            (this.selected + 1);
          this.topIndex = (short)
            (this.topIndex + 1);
        } else {
          this.selected = 1;
          this.topIndex = 1;
          this.cursorPos = 1;
        }

        this.needsLoad = true;
      }
      else {
        // Inside the window only the cursor moves. The row images are reused, and drawList
        // re-highlights the new row.
        this.selected = (short)
          (this.selected + 1);
        this.cursorPos = (short)
          (this.cursorPos + 1);
      }

      repaint();
      return;
    case UP:
      this.needsDrawList = true;

      // At the top slot, the window scrolls up, or from record 1 it wraps to the last record. With
      // 10 records and 4 rows, that gives topIndex 10 - 4 + 1 = 7 and cursorPos 4.
      if (this.selected == this.topIndex) {
        if (this.selected != 1) {
          this.selected = (short)
            (this.selected - 1);
          this.topIndex = (short)
            (this.topIndex - 1);
        } else {
          this.selected = this.itemCount;
          this.topIndex = (short)
            (this.itemCount - this.visibleCount + 1);
          this.cursorPos = this.visibleCount;
        }

        this.needsLoad = true;
      }
      else {
        this.selected = (short)
          (this.selected - 1);
        this.cursorPos = (short)
          (this.cursorPos - 1);
      }

      repaint();
      return;
    case FIRE:
      confirm();
    }
  }

  /**
   * Stops the scrolling task and its timer first, whichever screen comes next.
   */
  private void confirm()
  {
    if (this.task != null) {
      this.task.cancel();
    }
    this.task = null;
    if (this.timer != null) {
      this.timer.cancel();
    }
    if (this.inputMode)
    {
      // Empty entries and numbers above 30 are ignored. Because a leading zero is refused and at
      // most two digits are taken, an accepted number is 1 to 30.
      if (this.inputText.compareTo("") == 0) {
        return;
      }
      short num = (short)Integer.parseInt(this.inputText);
      if (num > 30) {
        return;
      }

      InfoScreen reading = this.midlet.menu.infoScreen;
      reading.resourceName = this.inputText;
      reading.needsLayout = true;
      reading.needsContentLoad = true;
      reading.isPlaying = false;
      // Entry "7" opens "/Roozaneh/ss/7" as audio/mpeg. The info screen is registered as its
      // listener before being shown.
      reading.app.menu.soundPlayer.open("/Roozaneh/ss/" + reading.resourceName, "audio/mpeg");
      reading.app.menu.soundPlayer.player.addPlayerListener(reading);

      this.midlet.display.setCurrent(this.midlet.menu.infoScreen);

      this.inputMode = false;
      return;
    }

    // Entry mode is reached only from the first record while code is "1". Every other selection
    // opens pageScreen.
    if ((this.selected == 1) && (this.code.compareTo("1") == 0)) {
      this.inputMode = true;
      this.needsOverlay = true;

      this.digitCount = 0;
      this.inputText = "";
      this.encodedNumber = new byte[] { -33 };

      // Borrows the pagedTextScreen board to render the title and number images. The title is
      // rendered once and kept in titleImage until back clears it.
      this.numberPlayer = this.midlet.menu.pagedTextScreen.board;
      this.numberPlayer.transparent = false;

      this.numberPlayer.backColor = 14134654;

      if (this.titleImage == null) {
        this.numberPlayer.lineWidth = 65;

        this.numberPlayer.setText(new byte[] { 68, 22, 1, 12, 28, -33, 12, 26, 61, -48 }, 0, 10);
        this.numberPlayer.restart();

        this.titleImage = this.numberPlayer.buffer;
      }

      // With two digits the number image is 24 pixels wide.
      this.numberPlayer.lineWidth = this.maxDigits * 12;

      this.numberPlayer.setPageLimit((byte)1);
      this.numberPlayer.setText(this.encodedNumber, 0, this.encodedNumber.length);
      this.numberPlayer.layoutPages();

      this.numberImage = this.numberPlayer.buffer;

      repaint();
    }
    else {
      // Selected record 3 gives setContent(code, "3", true, null).
      this.midlet.menu.pageScreen.setContent(this.code, Integer.toString(this.selected), true, null);

      this.midlet.display.setCurrent(this.midlet.menu.pageScreen);
    }
  }

  protected final void keyRepeated(int key)
  {
    // Holding a key repeats movement, and in entry mode it repeats digits as well.
    keyPressed(key);
  }

  /**
   * Clears and outlines the list area, then draws each visible row at itemY + itemHeight * slot.
   */
  private void drawList(Graphics g) {
    Image img = null;

    g.setColor(this.bgColor);
    g.fillRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    
    g.setColor(0);
    g.drawRoundRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight, 2, 2);
    
    // A tick of the stopped task that is still pending is dropped with it.
    this.timer.cancel();
    this.tickPending = false;
    for (int i = this.topIndex - 1; (i < this.records.length) && (i < this.visibleCount + (this.topIndex - 1)); i++) {
      if (i == this.selected - 1)
      {
        short max = fitLength(this.records[i], 0, this.records[i].length, this.maxChunkSize);
        // When the selected record is wider than the row, only the fitting prefix is drawn now. A
        // new Timer runs a FrameTask over the full record, starting at index 0 with visibleLen
        // max, first after 1000 ms and then every period ms.
        byte[] b;if (max != this.records[i].length) {
          b = new byte[max];
          System.arraycopy(this.records[i], 0, b, 0, max);

          this.timer = new Timer();
          this.task = new FrameTask(this);

          this.task.data = this.records[i];
          this.task.index = 0;
          this.task.visibleLen = max;
          this.timer.schedule(this.task, 1000L, this.period);
        } else {
          b = new byte[max];
          System.arraycopy(this.records[i], 0, b, 0, max);
        }

        setupPlayer(this.maxChunkSize, this.itemHeight, this.highlightColor);
        this.player.setText(b, 0, b.length);
        this.player.resetBuffer();

        img = this.player.pageImage;
      } else {
        // Maps the record to its slot. For example, topIndex 7 and i 8 give slot 2.
        img = this.pageImages[(i - this.topIndex + 1)];
      }

      this.currentImage = img;
      g.drawImage(this.currentImage, this.itemX, 
        this.itemHeight * (i - (this.topIndex - 1)) + this.itemY, 0);
    }
  }

  /**
   * Adds the charWidths entries of chars[from] to chars[to - 1], giving the pixel width of that
   * run.
   */
  private short sumWeights(byte[] chars, int from, int to)
  {
    int len = 0;
    for (int i = from; i < to; i++) {
      len += this.player.charWidths[chars[i]];
    }

    return (short)len;
  }

  /**
   * Returns to when the whole run fits. Otherwise it grows the end until the run first exceeds
   * maxWidth and steps back one. With widths of 6, maxWidth 20 and a run from 0 to 5, the ends 1,
   * 2 and 3 fit, 4 reaches 24, and 3 is returned.
   */
  private short fitLength(byte[] chars, int from, int to, int maxWidth)
  {
    if (sumWeights(chars, from, to) > maxWidth) {
      int lo = from + 1;
      while (lo < to)
      {
        if (sumWeights(chars, from, lo) > maxWidth) {
          break;
        }
        
        lo++;
      }
      lo--;

      return (short)lo;
    }
    return (short)to;
  }

  /**
   * The one player renders the rows, the highlight and the scroll ticks, so it is reconfigured as
   * a one-line renderer before each use.
   */
  private void setupPlayer(short chunkSize, short lineHeight, int bgColor)
  {
    this.player.lineWidth = chunkSize;
    this.player.lineHeight = (byte)lineHeight;
    this.player.navMode = 1;
    this.player.bgColor = bgColor;
    this.player.setLinesPerPage((byte)1);
  }

  /**
   * Must be called before the canvas is shown. The next paint redoes the layout and selects record
   * 1.
   */
  public final void setRecords(byte[][] records, String code)
  {
    this.records = records;
    this.itemCount = (short)this.records.length;
    this.code = code;
    this.needsLayout = true;
  }

  /**
   * Rebuilds the number image from inputText. For example, "27" is reversed to "72" before the
   * offset.
   */
  private void renderInput()
  {
    if (this.inputText.length() > 0) {
      int num = Integer.parseInt(this.inputText);
      byte[] b = Integer.toString(num).getBytes();

      // reverse the digits, then offset each byte by -133
      for (short i = 0; i < b.length / 2; i = (short)(i + 1))
      {
        byte tmp = b[i];
        b[i] = b[(b.length - i - 1)];
        b[(b.length - i - 1)] = tmp;
      }

      for (short i = 0; i < b.length; i = (short)(i + 1))
      {
        b[i] = (byte)(b[i] - 133);
      }

      this.encodedNumber = b;
    } else {
      // When no digit remains, the one-byte default is shown again.
      this.encodedNumber = new byte[] { -33 };
    }

    this.numberPlayer.setText(this.encodedNumber, 0, this.encodedNumber.length);
    this.numberPlayer.restart();
    this.numberImage = this.numberPlayer.buffer;
  }

  /**
   * Gives other classes in the package access to the private fitLength.
   */
  static short fitLengthFor(AudioListCanvas canvas, byte[] chars, int from, int to, int maxWidth)
  {
    return canvas.fitLength(chars, from, to, maxWidth);
  }

  static short pauseTimeOf(AudioListCanvas canvas)
  {
    return canvas.pauseTime;
  }
}
