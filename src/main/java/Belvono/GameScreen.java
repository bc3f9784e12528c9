/*
 * Full-screen canvas that shows a text resource page by page through a PuzzleBoard. configure
 * stores the resource location and logo and marks layout and loading as pending. The next paint
 * sizes the board from the screen, loads the bytes into it, then draws the frame, images, current
 * page and arrow indicators. Key presses step through lines or pages and repaint, while key codes
 * -6 or 42 drop the text and show the app's menu.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

    private Helal app;
    PuzzleBoard board;
    private byte[] data;
    private int boardTop;
    private int boardHeight;
    private int screenHeight;
    private int screenWidth;
    private byte barHeight;
    private String resourceDir;
    private String resourceName;
    /**
     * Set by configure and cleared by the paint that handles them, so layout and loading run once
     * per configure.
     */
    private boolean needsLayout = true;
    private boolean needsLoad = true;
    private boolean returnToMenu = true;
    private Image logo;

    public GameScreen(Helal app, PuzzleBoard board) {
        this.app = app;
        this.board = board;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        if (needsLayout) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            // The board sits between a 30-pixel top margin and a 30-pixel bottom bar, so a
            // 320-pixel-high screen leaves 260 pixels.
            boardTop = 30;
            barHeight = 30;
            boardHeight = (screenHeight - boardTop) - barHeight;
            board.lineWidth = screenWidth - 5;
            // The page limit is the number of whole lines that fit, such as 260 / 20 = 13.
            board.setPageLimit((byte) (boardHeight / board.lineHeight));
            board.backColor = 0xD8AE7E;
            // Adds half the leftover height to centre the lines; with 260 pixels, maxPages 13 and
            // lineHeight 19, the lines use 247, so 13 / 2 = 6 pixels are added.
            boardTop += (boardHeight - board.maxPages * board.lineHeight) / 2;
            needsLayout = false;
        }

        // Runs after layout because setBaseY uses the boardTop value just computed.
        if (needsLoad) {
            needsLoad = false;
            data = null;
            data = loadData();
            board.setText(data, 0, data.length);
            board.layoutPages();
            board.transparent = true;
            board.setBaseY(2, boardTop);
        }

        // Fills are layered in order, so each later rounded rectangle paints over the plain
        // background.
        g.setColor(0xD8AE7E);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xE5C8A6);
        g.fillRoundRect(3, 3, screenWidth - 6, 35, 10, 10);
        g.fillRoundRect(3, screenHeight - 35, screenWidth - 6, 32, 10, 10);
        g.setColor(0xD7AD7E);
        g.fillRoundRect(3, 24, screenWidth - 6, screenHeight - 48, 10, 10);
        g.drawImage(app.menu.backgroundImage, (screenWidth - app.menu.backgroundImage.getWidth()) / 2, (screenHeight - app.menu.backgroundImage.getHeight()) / 2, 0);
        g.drawImage(app.menu.topLogoImage, (screenWidth - app.menu.topLogoImage.getWidth()) - 7, 13, 0);
        g.drawImage(logo, (screenWidth - logo.getWidth()) / 2, 5, 0);
        // The board draws through the Graphics object of this paint call, so it must be assigned
        // before drawPage.
        board.graphics = g;
        board.drawPage();
        g.drawImage(app.menu.backImage, 3, (screenHeight - app.menu.bottomBarImage.getHeight()) + 5, 0);
        g.setColor(0x916431);
        // The lower arrow appears while text remains, and the upper arrow whenever the first page
        // is not showing.
        if (!board.atEnd) {
            g.fillTriangle(screenWidth / 2 - 4, screenHeight - 12, screenWidth / 2 + 4, screenHeight - 12, screenWidth / 2, screenHeight - 4);
        }
        if (board.pageIndex != 0) {
            g.fillTriangle(screenWidth / 2, screenHeight - 24, screenWidth / 2 - 4, screenHeight - 15, screenWidth / 2 + 4, screenHeight - 15);
        }
    }

    /**
     * Reads the whole resource into the data field. If an exception is thrown, it returns whatever
     * the field already holds.
     */
    private byte[] loadData() {
        try {
            // The leading slash makes the path absolute from the resource root, as "/dir/name".
            InputStream input = getClass().getResourceAsStream("/" + resourceDir + "/" + resourceName);
            data = Helal.readAll(input);
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    protected final void showNotify() {
        super.showNotify();
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Key code -7 is mapped to FIRE before the switch.
        if (keyCode == -7) {
            gameAction = FIRE;
        }
        switch (gameAction) {
            case LEFT: {
                // Step back by up to a full page of lines
                boolean success = false;
                PuzzleBoard target = board;
                label0:
                {
                    // Calls retreatPage up to maxPages times and stops at the first refusal;
                    // success means at least one step moved, so a redraw is needed.
                    for (int i = 0; i < target.maxPages; ++i) {
                        if (!target.retreatPage()) {
                            break label0;
                        }

                        success = true;
                    }

                }
                if (success) {
                    target.drawPage();
                }
                repaint();
                return;
            }
            case RIGHT: {
                // Step forward by up to a full page of lines
                boolean success = false;
                PuzzleBoard target = board;
                label0:
                {
                    // Same as the LEFT case, but moving forward with advancePage.
                    for (int i = 0; i < target.maxPages; ++i) {
                        if (!target.advancePage()) {
                            break label0;
                        }

                        success = true;
                    }

                }
                if (success) {
                    target.drawPage();
                }
                repaint();
                return;
            }
            case DOWN:
                board.nextPage();
                repaint();
                return;
            case UP:
                board.previousPage();
                repaint();
                return;
        }
        // Releases the loaded bytes and the board's page text before showing the menu.
        if (keyCode == -6 || keyCode == 42) {
            data = null;
            board.pageText = null;
            if (returnToMenu) {
                app.display.setCurrent(app.menu);
            } else {
                app.display.setCurrent(app.menu);
            }
        }
    }

    protected final void keyRepeated(int keyCode) {
        // A held key repeats the same action as a single press.
        keyPressed(keyCode);
    }

    /**
     * Only records settings and raises both flags; layout and loading happen on the next paint.
     */
    public final void configure(String resourceDir, String resourceName, boolean returnToMenu, Image logo) {
        this.resourceDir = resourceDir;
        this.resourceName = resourceName;
        needsLayout = true;
        needsLoad = true;
        this.returnToMenu = returnToMenu;
        this.logo = logo;
    }
}
