/*
 * Full-screen list of 30 items from which the user picks one; the choice is stored 1-based in
 * Helal.city and the menu's prayerTimesScreen is shown with its layout flagged for a rebuild.
 * paint works in stages driven by flags: layout on the first call, rendering the non-highlighted
 * window rows into rowImages when the window moves, the frame, then the list with the highlighted
 * row rendered afresh. When the highlighted item is wider than a row, drawList starts a Timer with
 * an AutoScrollTask, whose ticks set tickPending so that paint redraws only that row from the
 * task's current slice. Every render first reapplies settings on the single shared PuzzleBoard.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollListCanvas extends Canvas
{
    private short width;
    private short height;
    /**
     * currentItem, visibleIndex and scrollOffset are all 1-based: the highlighted item, its row
     * within the window, and the item at the top of the window; keyPressed keeps currentItem equal
     * to scrollOffset + visibleIndex - 1.
     */
    private short currentItem = 1;
    /**
     * Read by AutoScrollTask as the pixel width that a marquee slice must fit.
     */
    short itemWidth = 100;
    private short leftX = 10;
    private short topY = 10;
    private short rowHeight = 35;
    private short visibleRows = 4;
    short itemCount;
    private short visibleIndex = 1;
    private short scrollOffset = 1;
    private int backColor;
    private int rowColor;
    private int highlightColor;
    boolean needsLayout = true;
    private boolean needsRedraw = true;
    private boolean flag = false;
    private Image[] rowImages;
    private Image currentImage;

    byte[][] items = new byte[][]
            {
                    {0, 12, 0, 100},

                    {0, 12, 10, 2, 33, 109},

                    {0, 12, 26, 21, 33, 113},

                    {0, 72, 95, 114, 1, 23},

                    {0, 29, 27, 0, 61},

                    {0, 32, 110, 1, 20},

                    {2, 47, 25, 27, 12, 10},

                    {2, 25, 11, 12, -33, 87, 37, 1, 65},

                    {2, 27, 68, 114, 13},

                    {2, 33, 13, 8, 25, 11},

                    {5, 37, 13, 32, 62},

                    {5, 114, 13, 0, 23},

                    {9, 13, 20, -33, 34, 2, 1, 10},

                    {12, 68, 41},

                    {61, 0, 29, 11, 0, 23},

                    {61, 24, 47, 1, 23},

                    {15, 1, 12, 30},

                    {15, 22, 25, 1, 23},

                    {15, 25, 25, 11, 7},

                    {68, 114, 13, 102, 13, 10},

                    {68, 33, 13, 0, 61},

                    {98, 62, 26, 32, 112},

                    {98, 111},

                    {102, 13, 21, 1, 23},

                    {102, 13, 21, 1, 24, 69, 1, 28},

                    {106, 13, 106, 1, 23},

                    {21, 69, 114, 11},

                    {29, 22, 11, 0, 23},

                    {32, 1, 15, 27, 7},

                    {32, 62, 10}
            };

    private PuzzleBoard renderer;
    private Helal app;
    private boolean redrawItems = true;
    private boolean needsOverlay = true;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;

    /**
     * Set by AutoScrollTask on the timer thread and cleared by paint after it draws that tick's
     * slice.
     */
    boolean tickPending = false;
    private Timer timer;
    private AutoScrollTask scrollTask;
    /**
     * Milliseconds between marquee ticks; the first tick comes 1000 ms after scheduling, and
     * pauseTime is the sleep after each wrap.
     */
    private short scrollDelay = 200;
    private short pauseTime = 1800;

    public ScrollListCanvas(Helal midlet, PuzzleBoard renderer)
    {
        this.app = midlet;
        this.renderer = renderer;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics g)
    {
        if (this.needsLayout)
        {
            this.width = (short) this.getWidth();
            this.height = (short) this.getHeight();

            this.itemWidth = (short) (this.width - 5);
            this.rowHeight = (short) this.renderer.lineHeight;

            this.boxX = 2;
            this.boxY = 32;
            this.boxWidth = (short) (this.width - 5);
            this.boxHeight = (short) (this.height - 30 - this.boxY);

            // E.g. width 240, height 320 and lineHeight 20 give boxHeight 258, 12 visible rows,
            // and topY 32 + (258 - 240) / 2 = 41.
            this.visibleRows = (short) (this.boxHeight / this.rowHeight);
            if (this.visibleRows > this.items.length)
                this.visibleRows = (short) this.items.length;

            this.topY = (short) (this.boxY + (this.boxHeight - (this.visibleRows * this.rowHeight)) / 2);

            this.leftX = 5;
            // Overrides the earlier width - 5, leaving 5-pixel margins on both sides; with width
            // 240 this gives 230.
            this.itemWidth = (short) (this.width - 2 * this.leftX);
            this.renderer.lineWidth = this.width;
            this.renderer.setPageLimit((byte) 1);

            // loadVisibleRows and drawList both call timer.cancel, so this Timer must exist before
            // them; after the back key nulls it, needsLayout has to be set again before the next
            // paint.
            this.timer = new Timer();
            this.visibleIndex = 1;
            this.scrollOffset = 1;
            this.currentItem = 1;
            this.highlightColor = 0xe5c8a6;
            this.backColor = 0xd8ae7e;
            this.rowColor = 0xd8ae7e;

            this.needsLayout = false;
            g.setColor(this.backColor);
            g.fillRect(0, 0, this.width, this.height);
            this.needsRedraw = true;
            this.redrawItems = true;
            this.needsOverlay = true;
        }

        if (this.needsRedraw)
        {
            loadVisibleRows();
        }

        if (this.needsOverlay)
        {
            this.app.menu.drawFrame(g);
            this.needsOverlay = !this.needsOverlay;
        }

        if (this.redrawItems)
        {
            drawList(g);
            this.redrawItems = !this.redrawItems;
        }

        // A marquee tick redraws only the highlighted row, at row visibleIndex - 1 below topY,
        // using the task's current start index and fitting length.
        if (this.tickPending)
        {
            this.tickPending = false;
            configureRenderer(this.itemWidth, this.rowHeight, this.highlightColor);

            this.renderer.setText(this.scrollTask.data, this.scrollTask.index, this.scrollTask.visibleLen);
            this.renderer.restart();

            g.drawImage(this.renderer.buffer, this.leftX, this.topY + this.rowHeight * (this.visibleIndex - 1), 0);
            this.tickPending = false;
        }

        g.drawImage(this.app.menu.backImage, 3, this.height - this.app.menu.bottomBarImage.getHeight() + 5, 0);
        g.drawImage(this.app.menu.selectImage, (this.width - this.app.menu.rightButtonImage.getWidth() - 4), (this.height - this.app.menu.bottomBarImage.getHeight() + 5), 0);

        g.setColor(0x916431);

        // The expression equals currentItem, so the down arrow shows while items remain below it
        // and the up arrow shows while it is above the first item.
        if ((this.visibleIndex + this.scrollOffset - 1) < this.itemCount)
        {
            g.fillTriangle(this.width / 2 - 4, this.height - 12, this.width / 2 + 4, this.height - 12, this.width / 2, this.height - 4);
        }
        if ((this.visibleIndex + this.scrollOffset - 1) > 1)
        {
            g.fillTriangle(this.width / 2, this.height - 24, this.width / 2 - 4, this.height - 15, this.width / 2 + 4, this.height - 15);
        }
    }

    /**
     * Renders each row of the current window into rowImages, truncated to the bytes that fit
     * itemWidth; drawList later uses these images for every row except the highlighted one.
     */
    private void loadVisibleRows()
    {
        this.itemCount = (short) this.items.length;
        this.rowImages = new Image[this.visibleRows];
        int rowIndex = 0;
        this.timer.cancel();

        // Pins the window to the last full page when it would run past the end; e.g. 30 items and
        // 12 rows give scrollOffset 19.
        if ((this.visibleRows + this.scrollOffset) > this.itemCount)
        {
            this.scrollOffset = (short) (this.itemCount - this.visibleRows + 1);
            this.visibleIndex = this.currentItem;
            if (this.visibleIndex > this.visibleRows)
                this.visibleIndex = this.visibleRows;
        }

        this.renderer.transparent = false;

        for (int i = this.scrollOffset - 1; i < this.scrollOffset - 1 + this.visibleRows; i++)
        {
            byte[] toastData = null;
            int len = fitCount(this.items[i], 0, this.items[i].length, this.itemWidth);
            toastData = new byte[len];
            System.arraycopy(this.items[i], 0, toastData, 0, toastData.length);
            configureRenderer(this.itemWidth, this.rowHeight, this.rowColor);

            this.renderer.setText(toastData, 0, toastData.length);
            this.renderer.restart();

            this.rowImages[rowIndex] = this.renderer.buffer;
            rowIndex++;
        }
        this.needsRedraw = false;
    }

    protected final void keyPressed(int code)
    {
        // The back key (-6 or '*') stops the marquee task and timer and drops the row images
        // before showing prayerTimesScreen; the select keys (-7, '5', -5 or '#') and FIRE pick the
        // item instead.
        if ((code == -6) || (code == 42))
        {
            if (this.scrollTask != null)
                this.scrollTask.cancel();
            this.scrollTask = null;

            if (this.timer != null)
                this.timer.cancel();
            this.timer = null;
            this.rowImages = null;

            this.app.menu.prayerTimesScreen.needsLayout = true;
            this.app.display.setCurrent(this.app.menu.prayerTimesScreen);
        }
        else if ((code == -7) || (code == 53) || (code == -5) || (code == 35))
        {
            selectItem();
        }
        else
        {
            int action = this.getGameAction(code);

            switch (action)
            {
                case UP:
                    this.redrawItems = true;
                    // At the top of the window, UP scrolls the window by one item, or at the first
                    // item wraps to the last item on the last page; both cases need the row images
                    // rebuilt.
                    if (this.currentItem == this.scrollOffset)
                    {
                        if (this.currentItem != 1)
                        {
                            this.currentItem--;
                            this.scrollOffset--;
                        }
                        else
                        {
                            this.currentItem = this.itemCount;
                            this.scrollOffset = (short) (this.itemCount - this.visibleRows + 1);
                            this.visibleIndex = this.visibleRows;
                        }
                        this.needsRedraw = true;
                    }
                    else
                    {
                        this.currentItem--;
                        this.visibleIndex--;
                    }
                    this.repaint();
                    break;

                case LEFT:
                    break;

                case DOWN:
                    this.redrawItems = true;
                    // At the bottom row, DOWN scrolls the window by one item, or at the last item
                    // wraps back to the first; moving within the window only shifts visibleIndex.
                    if (this.visibleIndex >= this.visibleRows)
                    {
                        if (this.currentItem != this.itemCount)
                        {
                            this.currentItem++;
                            this.scrollOffset++;
                        }
                        else
                        {
                            this.currentItem = 1;
                            this.scrollOffset = 1;
                            this.visibleIndex = 1;
                        }
                        this.needsRedraw = true;
                    }
                    else
                    {
                        this.currentItem++;
                        this.visibleIndex++;
                    }
                    this.repaint();
                    break;

                case RIGHT:
                    break;

                case FIRE:
                    selectItem();
                    break;
            }
        }
    }

    private void selectItem()
    {
        if (this.scrollTask != null)
            this.scrollTask.cancel();
        this.scrollTask = null;

        if (this.timer != null)
            this.timer.cancel();

        // Stores the 1-based position of the item, not its text.
        this.app.city = this.currentItem;
        this.app.menu.prayerTimesScreen.needsLayout = true;
        this.app.display.setCurrent(this.app.menu.prayerTimesScreen);
    }

    protected final void keyRepeated(int code)
    {
        keyPressed(code);
    }

    private void drawList(Graphics g)
    {
        Image img = null;
        byte[] toastData = null;

        g.setColor(this.backColor);
        g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);

        g.setColor(0x000000);
        g.drawRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 2, 2);

        // Any earlier marquee stops here, with a tick of it still pending; a new one starts only
        // if the highlighted item is too wide.
        this.timer.cancel();
        this.tickPending = false;

        // The loop walks the items in the window; rows other than the highlighted one come from
        // rowImages, indexed relative to the window, so with scrollOffset 3 item 2 maps to
        // rowImages[0].
        for (int i = this.scrollOffset - 1; i < this.items.length && i < (this.visibleRows + this.scrollOffset - 1); i++)
        {
            if (i == this.currentItem - 1)
            {
                toastData = null;
                int fitLen = fitCount(this.items[i], 0, this.items[i].length, this.itemWidth);
                // A shorter fitting length means the item overflows the row, so a fresh Timer
                // scrolls the full text through AutoScrollTask while the truncated prefix is drawn
                // now.
                if (fitLen != this.items[i].length)
                {
                    toastData = new byte[fitLen];
                    System.arraycopy(this.items[i], 0, toastData, 0, toastData.length);

                    this.timer = new Timer();
                    this.scrollTask = new AutoScrollTask(this);
                    this.scrollTask.data = this.items[i];
                    this.scrollTask.index = 0;
                    this.scrollTask.visibleLen = (short) fitLen;
                    this.timer.schedule(this.scrollTask, 1000, this.scrollDelay);
                }
                else
                {
                    toastData = new byte[fitLen];
                    System.arraycopy(this.items[i], 0, toastData, 0, toastData.length);
                }

                configureRenderer(this.itemWidth, this.rowHeight, this.highlightColor);

                this.renderer.setText(toastData, 0, toastData.length);
                this.renderer.restart();
                this.currentImage = this.renderer.buffer;
            }
            else
            {
                img = this.rowImages[i - this.scrollOffset + 1];
                this.currentImage = img;
            }
            g.drawImage(this.currentImage, this.leftX, this.topY + this.rowHeight * (i - (this.scrollOffset - 1)), 0);
        }
    }

    /**
     * Sums the glyph widths of text[start..end) with bytes read as 0 to 255; the total is cast to
     * short, so sums above 32767 wrap around.
     */
    private short measureWidth(byte[] text, int start, int end)
    {
        int widthSum = 0;

        for (int i = start; i < end; i++)
        {
            int code = text[i] >= 0 ? text[i] : text[i] + 256;
            widthSum += this.renderer.glyphWidth(code);
        }
        return (short) widthSum;
    }

    /**
     * Returns end when the whole range fits; otherwise it grows a prefix until it overflows and
     * returns one less, an absolute index that equals the length only when start is 0. E.g. with
     * glyphs 10 wide, maxWidth 25 and a range of 0 to 5, prefixes of 1 and 2 fit, 3 gives 30, and
     * 2 is returned. If even the first glyph is too wide, start is returned.
     */
    private short fitCount(byte[] text, int start, int end, int maxWidth)
    {
        if (measureWidth(text, start, end) <= maxWidth)
            return (short) end;

        int count = start + 1;
        while (count < end && measureWidth(text, start, count) <= maxWidth)
        {
            count++;
        }
        return (short) (count - 1);
    }

    /**
     * Reapplied before every render because the PuzzleBoard is shared with other screens, which
     * may leave a different width, height, colour or page limit.
     */
    private void configureRenderer(short pixelWidth, short lineHeight, int bgColor)
    {
        this.renderer.lineWidth = pixelWidth;
        this.renderer.lineHeight = (byte) lineHeight;
        this.renderer.backColor = bgColor;
        this.renderer.setPageLimit((byte) 1);
    }

    /**
     * Static accessors let AutoScrollTask reach these private members from the timer thread.
     */
    static short fitCountOf(ScrollListCanvas canvas, byte[] text, int start, int end, int maxWidth)
    {
        return canvas.fitCount(text, start, end, maxWidth);
    }

    static short pauseTimeOf(ScrollListCanvas canvas)
    {
        return canvas.pauseTime;
    }
}
