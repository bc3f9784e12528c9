/*
 * Full-screen options screen with a heading and three toggle rows, each row's bytes rendered
 * through the shared PuzzleBoard into an image. paint draws the menu canvas's frame, the centred
 * heading, and each row with a checkbox that is filled when its Helal.checked entry is set and
 * outlined red when selected. keyPressed moves the selection among the three rows, FIRE flips the
 * selected flag, and the soft keys either go back to the menu or set the current displayable to
 * null.
 */
package Belvono;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsCanvas extends Canvas
{
    private Helal app;
    private PuzzleBoard renderer;
    private boolean firstPaint = true;

    private int width;
    private int height;
    private int topMargin;
    private byte bottomMargin;
    private int listHeight;

    private Image logo;

    /**
     * Glyph codes for PuzzleBoard; entry 0 is the centred heading, and entries 1 to 3 are rows
     * whose checkboxes read checked[0] to checked[2].
     */
    private byte[][] items = new byte[][]
            {
                    {3, 58, 16, -33, 0, 59, 0, 23, -33, 10, 12, -33,
                            26, 98, 41, -33, -48},

                    {72, 37, 53},

                    {84, 114, 13},

                    {21, 92, 13, 35}
            };
    private Image[] itemImages;

    public OptionsCanvas(Helal midlet, PuzzleBoard renderer)
    {
        this.app = midlet;
        this.renderer = renderer;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics g)
    {
        // Sizes and item images are built on the first paint that succeeds; later paints reuse them.
        if (this.firstPaint)
        {
            this.width = getWidth();
            this.height = getHeight();
            this.topMargin = 30;
            this.bottomMargin = 30;
            this.listHeight = this.height - this.topMargin - this.bottomMargin;
            this.renderer.lineWidth = this.width - 5;
            // The page limit is the number of renderer lines that fit in listHeight; e.g. a height
            // of 320 gives listHeight 260, and a lineHeight of 20 then allows 13 lines.
            this.renderer.setPageLimit((byte) (this.listHeight / this.renderer.lineHeight));
            this.renderer.backColor = 0xd8ae7e;
            this.renderer.transparent = false;
            // Shifts the top down by half the space left over in listHeight after maxPages lines,
            // so the lines sit vertically centred.
            this.topMargin = this.topMargin + (this.listHeight - this.renderer.maxPages * this.renderer.lineHeight) / 2;
            try
            {
                this.logo = Image.createImage("/makhfi.sks");

                this.itemImages = new Image[this.items.length];

                for (int i = 0; i < this.items.length; i++)
                {
                    byte[] text = this.items[i];
                    int len = this.items[i].length;
                    int ew = 0;

                    for (int z = 0; z < len; z++)
                    {
                        // Java bytes are signed, so negative values are mapped into 128 to 255
                        // before the lookup; e.g. -33 becomes 223.
                        int code = text[z] >= 0 ? text[z] : text[z] + 256;
                        ew += this.renderer.glyphWidth(code);
                    }
                    // The line width is set to the text's summed glyph width, so each rendered
                    // image is exactly as wide as its text, which lets paint centre the heading by
                    // its image width.
                    this.renderer.lineWidth = ew;

                    this.renderer.setText(this.items[i], 0, this.items[i].length);
                    this.renderer.restart();
                    this.itemImages[i] = this.renderer.buffer;
                }
                this.firstPaint = false;
            }
            catch (Exception e)
            {
                // Without its images the screen can't be drawn; the next paint builds them again.
                e.printStackTrace();
                return;
            }
        }

        g.setColor(0xd8ae7e);
        g.fillRect(0, 0, this.width, this.height);

        this.app.menu.drawFrame(g);

        // The rows start 20 pixels right of the heading's left edge and are spaced 20 pixels
        // apart; each checkbox sits 50 pixels further right and 5 pixels down.
        int x = (this.width - this.itemImages[0].getWidth()) / 2;
        int y = this.topMargin;
        g.drawImage(this.itemImages[0], x, y, 0);

        x += 20;
        for (int i = 1; i < this.items.length; i++)
        {
            y = this.topMargin + i * 20;
            g.drawImage(this.itemImages[i], x, y, 0);

            y += 5;
            if (this.app.checked[i - 1])
            {
                g.setColor(0x916431);
                g.fillRoundRect(x + 50, y, 10, 10, 2, 2);
            }
            g.setColor(0x000000);
            g.drawRoundRect(x + 50, y, 10, 10, 2, 2);

            // selected runs from 0 to 2 while the rows run from 1 to 3, so row i is marked when
            // selected equals i-1.
            if (this.selected == i - 1)
            {
                g.setColor(0xff, 0x0, 0x0);
                g.drawRoundRect(x + 50, y, 10, 10, 2, 2);
            }
        }

        g.drawImage(this.app.menu.backImage, 3, this.height - this.app.menu.bottomBarImage.getHeight() + 5, 0);
        g.drawImage(this.logo, (this.width - this.app.menu.rightButtonImage.getWidth() - 4), (this.height - this.app.menu.bottomBarImage.getHeight() + 5), 0);
    }

    /**
     * Index of the highlighted row, and also the index into Helal.checked that FIRE flips.
     */
    int selected = 0;

    protected final void keyPressed(int key)
    {
        int action = getGameAction(key);

        switch (action)
        {
            // UP wraps from 0 to 2 and DOWN wraps through the modulo, so both keys cycle through
            // the three rows.
            case UP:

                this.selected--;
                if (this.selected < 0)
                {
                    this.selected = 2;
                }
                repaint();
                break;

            case LEFT:

            {
                break;
            }

            case RIGHT:

            {
                break;
            }

            case FIRE:

                this.app.checked[this.selected] = !this.app.checked[this.selected];
                repaint();

                break;

            case DOWN:

                this.selected = (this.selected + 1) % 3;
                repaint();

                break;

            default:
                // Key -6 or '*' (42) drops the renderer's page text and shows the menu; key -7 or
                // '#' (35) sets the current displayable to null.
                if ((key == -6) || (key == 42))
                {
                    this.renderer.pageText = null;
                    this.app.display.setCurrent(this.app.menu);
                }
                else if ((key == -7) || (key == 35))
                {
                    this.app.display.setCurrent(null);
                }
        }
    }

    /**
     * A held key repeats the same handling, so holding UP or DOWN keeps stepping through the rows.
     */
    protected final void keyRepeated(int key)
    {
        keyPressed(key);
    }
}
