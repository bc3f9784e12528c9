/*
 * Shows one text resource from /Roozaneh/ on a full-screen canvas. The first paint sizes the text
 * area and the renderer. The next paint with needsContentLoad set loads resourceName, wraps it and
 * places it. Each paint then draws the background and has the renderer draw the visible lines
 * straight onto the screen's Graphics. UP and DOWN call the renderer's prevLine and nextLine,
 * which move only when its navMode is 1. The play key toggles soundPlayer. Back frees both text
 * buffers and returns to recordList. Setting resourceName and needsContentLoad before a later
 * paint makes it show new text.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen reader for one text resource. It pages the text through the shared PageRenderer and
 * toggles audio on app.menu.soundPlayer; the play/stop icon follows isPlaying.
 */
public final class InfoScreen extends Canvas implements PlayerListener {
    /**
     * When true, the next paint recomputes the text area from the canvas size and resizes the
     * renderer.
     */
    boolean needsLayout = true;
    /**
     * Cleared before loading, so a failed load is not retried on every paint.
     */
    boolean needsContentLoad = true;
    /**
     * Chooses the stop or play icon; the play key flips it and end of media clears it.
     */
    boolean isPlaying = false;
    private int canvasWidth;
    private int canvasHeight;
    private int textTop;
    Helal app;
    private PageRenderer renderer;
    private byte[] contentData;
    private byte bottomMargin;
    String resourceName;
    private Image stopIcon;
    private Image playIcon;
    private int textAreaHeight;

    /**
     * If either icon fails to load, the exception is swallowed and that icon stays null.
     */
    public InfoScreen(Helal app, PageRenderer renderer) {
        this.app = app;
        this.renderer = renderer;
        setFullScreenMode(true);
        try {
            this.playIcon = Image.createImage("/image/play.sys");
            this.stopIcon = Image.createImage("/image/stop.sys");
        } catch (Exception err) {
        }
    }

    public final void paint(Graphics g) {
        if (this.needsLayout) {
            this.canvasWidth = getWidth();
            this.canvasHeight = getHeight();
            // With a 320-pixel-high canvas and the renderer's default lineHeight of 32, the text
            // area is 320 - 30 - 30 = 260. That gives 260 / 32 = 8 lines using 256 pixels, and
            // textTop becomes (260 - 256) / 2 + 30 = 32, centring the lines.
            this.textTop = 30;
            this.bottomMargin = 30;
            this.textAreaHeight = (this.canvasHeight - this.textTop) - this.bottomMargin;
            this.renderer.lineWidth = this.canvasWidth - 5;
            // Giving an explicit count turns off the renderer's own height-based line count.
            this.renderer.setLinesPerPage((byte) (this.textAreaHeight / this.renderer.lineHeight));
            this.renderer.bgColor = 0xD8AE7E;
            this.textTop = ((this.textAreaHeight - (this.renderer.linesPerPage * this.renderer.lineHeight)) / 2) + this.textTop;
            this.needsLayout = false;
        }

        if (this.needsContentLoad) {
            this.needsContentLoad = false;
            // Dropped first so the old text is not held while the new one is read.
            this.contentData = null;
            loadContent();
            // The whole loaded buffer is the text; layoutPages then writes its line breaks into
            // this array in place.
            this.renderer.setText(this.contentData, 0, this.contentData.length);
            this.renderer.layoutPages();
            // Once locked, drawPage skips its own background fill and layoutPages stops creating
            // an off-screen page image, so text is drawn over the background this paint has just
            // drawn.
            this.renderer.bufferLocked = true;
            // Must come after layoutPages, which resets the renderer's top y to 0; this puts the
            // first line at textTop with a 2-pixel indent.
            this.renderer.setOrigin(2, this.textTop);
        }

        /* background */
        g.setColor(0xD8AE7E);
        // Three rounded panels: a top bar, a bottom bar and a darker middle area that overlaps
        // both.
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.setColor(0xE5C8A6);
        g.fillRoundRect(3, 3, this.canvasWidth - 6, 35, 10, 10);
        g.fillRoundRect(3, this.canvasHeight - 35, this.canvasWidth - 6, 32, 10, 10);
        g.setColor(0xD7AD7E);
        g.fillRoundRect(3, 24, this.canvasWidth - 6, this.canvasHeight - 48, 10, 10);

        /* centre image and top logo */
        g.drawImage(this.app.menu.backgroundImage, (this.canvasWidth - this.app.menu.backgroundImage.getWidth()) / 2, (this.canvasHeight - this.app.menu.backgroundImage.getHeight()) / 2, 0);
        g.drawImage(this.app.menu.topLogoImage, (this.canvasWidth - this.app.menu.topLogoImage.getWidth()) - 7, 13, 0);

        // Set on every paint because drawPage draws through targetGraphics and the Graphics object
        // passed to paint can change between calls.
        this.renderer.targetGraphics = g;
        // Redraws the visible lines starting from the renderer's current line; scrolling only
        // moves that line.
        this.renderer.drawPage();
        /* bottom buttons */
        g.drawImage(this.app.menu.backImage, 3, (this.canvasHeight - this.app.menu.bottomBarImage.getHeight()) + 5, 0);
        if (this.isPlaying) {
            g.drawImage(this.stopIcon, ((this.canvasWidth - this.app.menu.rightButtonImage.getWidth()) - 4), (this.canvasHeight - this.app.menu.bottomBarImage.getHeight()) + 9, 0);
        } else {
            g.drawImage(this.playIcon, ((this.canvasWidth - this.app.menu.rightButtonImage.getWidth()) - 4), (this.canvasHeight - this.app.menu.bottomBarImage.getHeight()) + 9, 0);
        }

        /* scroll arrows */
        g.setColor(0x916431);
        // The down arrow shows while the renderer has not reached the end of the text.
        if (!this.renderer.pageEnd) {
            g.fillTriangle((this.canvasWidth / 2) - 4, (this.canvasHeight - 12), (this.canvasWidth / 2) + 4, (this.canvasHeight - 12), this.canvasWidth / 2, this.canvasHeight - 4);
        }
        // The up arrow shows whenever the view is past the first line.
        if (this.renderer.currentLine != 1) {
            g.fillTriangle(this.canvasWidth / 2, (this.canvasHeight - 24), (this.canvasWidth / 2) - 4, (this.canvasHeight - 15), (this.canvasWidth / 2) + 4, (this.canvasHeight - 15));
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    /**
     * Reads the whole resource under /Roozaneh/ into contentData. On failure the trace is printed
     * and contentData holds one empty line.
     */
    private byte[] loadContent() {
        try {
            InputStream is = getClass().getResourceAsStream("/Roozaneh/" + this.resourceName);
            this.contentData = Helal.readAll(is);
            is.close();
        } catch (Exception err) {
            err.printStackTrace();
            // 93 is the renderer's line break; a non-null array keeps contentData.length in paint
            // from failing.
            this.contentData = new byte[] {93};
        }
        return this.contentData;
    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Forcing -7 to FIRE sends it to the default branch whatever game action the device maps
        // it to, and there it toggles playback.
        if (keyCode == -7) {
            action = Canvas.FIRE;
        }

        switch (action) {
            case Canvas.UP:
                this.renderer.prevLine();
                repaint();
                break;
            // LEFT and RIGHT only redraw; paging by whole screens is handled by the renderer
            // itself only in its navMode 2.
            case Canvas.LEFT:
                repaint();
                break;
            case Canvas.RIGHT:
                repaint();
                break;
            case Canvas.DOWN:
                this.renderer.nextLine();
                repaint();
                break;
            default:
                // Back: drops both text buffers, stops and closes the player, and returns to
                // recordList marked for a full redraw.
                if (keyCode == -6 || keyCode == '*') {
                    // Both references are dropped so the text array can be freed while this screen
                    // is not shown.
                    this.contentData = null;
                    this.renderer.pageText = null;
                    this.app.menu.recordList.needsClear = true;
                    // Stopped before closed; the next play needs soundPlayer to be opened again by
                    // other code.
                    this.app.menu.soundPlayer.stop();
                    this.app.menu.soundPlayer.close();
                    this.app.display.setCurrent(this.app.menu.recordList);
                } else if (keyCode == -7 || keyCode == '5' || keyCode == -5 || keyCode == '#') {
                    // The flag flips first, so the icon drawn by the repaint matches the new
                    // state.
                    this.isPlaying = !this.isPlaying;
                    if (this.isPlaying) {
                        this.app.menu.soundPlayer.play();
                    } else {
                        this.app.menu.soundPlayer.stop();
                    }
                    repaint();
                }
                break;
        }
    }

    /**
     * Repeats of UP and DOWN act as presses, so holding them keeps scrolling; a held play key acts
     * once.
     */
    protected final void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            keyPressed(keyCode);
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        // When the media ends the flag is cleared, which brings back the play icon.
        if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0) {
            this.isPlaying = false;
            repaint();
        }
    }
}
