/*
 * Shows a full-screen grid of thumbnail images loaded from numbered resources, moves a cell cursor
 * with the game keys, and opens other screens when an item is selected. Work starts on the first
 * paint call, which runs loadImages: it reads the frame images, derives the grid geometry from the
 * screen size, fills the thumbnail slots, clears the loading flag and starts the loader thread.
 * keyPressed changes cursorRow, cursorColumn and scrollOffset. When the offset changes, it shifts
 * the thumbnails array by one row and loads the row that came into view, then recomputes
 * currentIndex, reloads the matching info image and repaints. The constructor builds the
 * sub-screens, and every later selection reuses them.
 */
package Belvono;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageGridCanvas extends Canvas {

    private Helal midlet;
    /**
     * Number of items in the grid, package-visible. It must be set before the first paint, because
     * loadImages derives pageCount and rowCount from it; with 0 items rowCount becomes 0 and no
     * thumbnail is drawn.
     */
    int itemCount;
    /**
     * slotCount is columnCount times rowCount, taken before rowCount is cut down for short lists,
     * so the thumbnails array can be larger than the rows actually shown.
     */
    private int screenWidth, screenHeight, slotCount;
    /**
     * currentIndex is the 1-based number of the item under the cursor; scrollOffset counts how
     * many item rows are scrolled off above the visible grid.
     */
    private int currentIndex = 1, scrollOffset = 0;
    /**
     * Each column takes cellWidth plus padding on both sides, 70 pixels with these values;
     * pageCount ends up as the total number of item rows, rounded up in loadImages.
     */
    private int cellWidth = 50, cellHeight = 50, columnCount, rowCount, pageCount, horizontalGap, verticalGap;
    /**
     * cursorRow and cursorColumn are 1-based positions inside the visible grid, not in the whole
     * item list.
     */
    private int cursorRow = 1, cursorColumn = 1, cursorStep = 0;
    /**
     * Resource prefix for both item files: thumbnails are imagePath + n + ".sys" and info images
     * imagePath + n + ".ini", with n counting from 1.
     */
    String imagePath = "/image/";
    private Image exitImage;
    Image selectImage, backImage, topLogoImage;
    private Image cursorImage;
    /**
     * Visible thumbnails in row-major order; the image at grid row i, column j sits at index i *
     * columnCount + j, and scrolling shifts whole rows of this array.
     */
    private Image[] thumbnails;
    private Image infoImage;
    Image bottomBarImage, rightButtonImage, backgroundImage;
    /**
     * Chooses the exit or back image for the left soft key, and is checked before select opens a
     * screen.
     */
    private boolean isMainMenu = true;
    /**
     * Stays true until loadImages has run, so the first paint call does the loading and layout.
     */
    private boolean loading = true;
    private int padding = 10;
    PageCanvas pageScreen;
    PageCanvas nextPartCanvas;
    GameScreen pagedTextScreen;
    AudioListCanvas recordList;
    ScrollListCanvas cityList;
    OghatCanvas prayerTimesScreen;
    private OptionsCanvas optionsScreen;
    private Font font;
    LoaderThread loaderThread;
    SoundPlayer soundPlayer;
    InfoScreen infoScreen;
    /**
     * Each row is one title stored as a byte sequence; the whole table goes to
     * recordList.setRecords together with "1" when item 3 is selected.
     */
    private byte doaTitles[][] = {
            {46, 54, 36, 19, 57, 92, 49, 56, 48, 46, 13, 57},
            {54, 36, 46, 82, 92, 36, 27, 54},
            {54, 36, 46, 82, 92, 20, 28, 54, 92, 46, 48, 92, 10, 49, 92, 13, 14, 46, 48},
            {54, 36, 46, 82, 92, 46, 12, 18, 18, 46, 69},
            {54, 36, 46, 82, 92, 12, 49, 68},
            {54, 36, 46, 82, 92, 29, 56, 37, 63, 92, 15, 20, 19, 49},
            {54, 36, 46, 82, 92, 29, 56, 37, 63, 92, 40, 26, 19, 49},
            {54, 36, 46, 82, 92, 30, 14, 38, 58, 92, 36, 37, 49},
            {54, 36, 46, 82, 92, 15, 14, 19, 64},
            {54, 36, 46, 82, 92, 14, 29, 19, 49},
            {14, 13, 46, 29, 46, 77, 92, 31, 39, 49, 77, 92, 46, 14, 19, 49, 46, 22, 14, 55, 14, 13, 19, 63},
            {54, 36, 46, 82, 92, 13, 54, 20, 57},
            {54, 36, 46, 82, 92, 40, 20, 46, 69},
            {54, 36, 46, 82, 92, 38, 31, 49},
            {54, 36, 46, 82, 92, 38, 14, 46, 77},
            {54, 36, 46, 82, 92, 46, 20, 56, 31, 14, 48, 42, 92, 17, 14, 46, 22, 82},
            {54, 36, 46, 82, 92, 18, 56, 38, 64},
            {54, 36, 46, 82, 92, 56, 54, 46, 65, 92, 20, 46, 92, 14, 46, 41, 92, 14, 20, 46, 49, 78, 92, 49, 14, 39, 46, 63},
            {54, 36, 46, 82, 92, 19, 38, 18, 37, 19, 49}};
    /**
     * Same form as doaTitles, passed to recordList.setRecords together with "2" when item 4 is
     * selected.
     */
    private byte ziaratTitles[][] = {
            {48, 19, 46, 49, 77, 92, 46, 14, 19, 63, 92, 46, 22, 22, 57},
            {48, 19, 46, 49, 77, 92, 36, 46, 37, 56, 49, 46},
            {48, 19, 46, 49, 77, 92, 56, 46, 49, 84},
            {48, 19, 46, 49, 77, 92, 45, 64, 92, 19, 46, 38, 19, 63},
            {48, 19, 46, 49, 77, 92, 29, 46, 14, 28, 58, 92, 15, 20, 19, 49, 42}};

    /**
     * Full-screen mode is set before anything reads the canvas size. Sub-screens are built here,
     * sharing the midlet's glyphs or renderer, but images and grid geometry are left for the first
     * paint.
     */
    public ImageGridCanvas(Helal midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        pageScreen = new PageCanvas(midlet, midlet.glyphs);
        nextPartCanvas = new PageCanvas(midlet, midlet.glyphs);
        pagedTextScreen = new GameScreen(midlet, midlet.renderer);
        cityList = new ScrollListCanvas(midlet, midlet.renderer);
        prayerTimesScreen = new OghatCanvas(midlet, midlet.renderer);
        optionsScreen = new OptionsCanvas(midlet, midlet.renderer);
        recordList = new AudioListCanvas(midlet, midlet.glyphs);
        loaderThread = new LoaderThread(midlet);
        soundPlayer = new SoundPlayer(midlet);
        infoScreen = new InfoScreen(midlet, midlet.glyphs);
    }

    private void loadImages() {
        try {
            // An exception at any step in this block skips the rest of it, is printed, and the
            // grid geometry below is still computed.
            exitImage = Image.createImage("/image/exit.sys");
            selectImage = Image.createImage("/image/select.sys");
            backImage = Image.createImage("/image/back.sys");
            cursorImage = Image.createImage("/image/cadr.sys");
            topLogoImage = Image.createImage("/topHelal.sks");
            backgroundImage = Image.createImage("/backVasat.sks");

            // several images are packed back to back in one resource
            DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream("/cadr/blbbbrtltb"));
            // The packed resource is read in this fixed order, and each read fills its buffer and
            // moves the stream forward. Every length must match its image, and no read may be
            // dropped, or every later image starts at the wrong byte.
            int len = 1295;
            byte[] tempBuff = new byte[len];
            is.readFully(tempBuff);
            Image.createImage(tempBuff, 0, tempBuff.length);

            len = 205;
            tempBuff = new byte[len];
            is.readFully(tempBuff);
            // The bottom bar height places the soft key images in paint, and the right button
            // width places the select image.
            bottomBarImage = Image.createImage(tempBuff, 0, tempBuff.length);

            len = 1894;
            tempBuff = new byte[len];
            is.readFully(tempBuff);
            rightButtonImage = Image.createImage(tempBuff, 0, tempBuff.length);

            len = 1772;
            tempBuff = new byte[len];
            is.readFully(tempBuff);
            Image.createImage(tempBuff, 0, tempBuff.length);

            len = 220;
            tempBuff = new byte[len];
            is.readFully(tempBuff);
            Image.createImage(tempBuff, 0, tempBuff.length);
            // The info image starts as that of item 1, matching currentIndex's initial value.
            infoImage = Image.createImage("/image/1.ini");
            is.close();
        } catch (Exception e1) {
            System.out.println("Exception 2: " + e1);
        }
        // The canvas size is read here, after full-screen mode is in effect, and every layout
        // value below is derived from it.
        screenHeight = getHeight();
        screenWidth = getWidth();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // On a 240x320 screen: columnCount = 240 / 70 = 3 and rowCount = (320 - 2 * 32) / 70 = 3,
        // leaving a tenth of the height for the top and bottom bands. A screen narrower than 70
        // pixels gives columnCount 0, and the next division would throw.
        columnCount = screenWidth / (cellWidth + 2 * padding);
        rowCount = (screenHeight - 2 * (screenHeight / 10)) / (cellHeight + 2 * padding);
        // Number of full item rows; for 10 items in 3 columns this is 3, raised to 4 below because
        // 10 % 3 is 1.
        pageCount = itemCount / columnCount;
        slotCount = columnCount * rowCount;
        thumbnails = new Image[slotCount];
        int i = 0;
        // The try wraps the whole loop, so the first missing thumbnail ends the loading and every
        // later slot stays null.
        try {
            for (; i < slotCount; i++) {
                thumbnails[i] = Image.createImage(imagePath + (i + 1) + ".sys");
            }
        } catch (Exception e1) {
        }
        // With fewer items than slots, only the rows needed are kept; 5 items in 3 columns give 5
        // / 3 = 1 plus one for the remainder, so 2 rows.
        if (itemCount < slotCount) {
            rowCount = itemCount / columnCount;
            if (itemCount % columnCount != 0) {
                rowCount++;
            }
        }
        if (itemCount % columnCount != 0) {
            pageCount++;
        }
        // Spare width is shared over columnCount + 1 gaps with a floor of 10; at 240 pixels wide
        // (240 - 210) / 4 = 7 is raised to 10.
        horizontalGap = (screenWidth - columnCount * (cellWidth + 2 * padding)) / (columnCount + 1);
        if (horizontalGap < 10) {
            horizontalGap = 10;
        }
        // Spare height is shared over rowCount + 1 gaps only when there is more than one row of
        // items; at 320 high with 3 rows: (320 - 64 - 210) / 4 = 11.
        if (itemCount > columnCount) {
            verticalGap = (screenHeight - 2 * (screenHeight / 10) - rowCount * (cellHeight + 2 * padding)) / (rowCount + 1);
        } else {
            verticalGap = 0;
        }
        // The flag is cleared before the thread starts, so later paints skip loading.
        loading = false;
        loaderThread.start();
    }

    /**
     * The first call loads everything before drawing, because every position below depends on the
     * sizes set in loadImages.
     */
    protected final void paint(Graphics g) {
        if (loading) {
            loadImages();
        }
//paint background
        g.setColor(0xdfbc91);
        g.fillRect(0, 0, screenWidth, screenHeight);
//paint frame    
        drawFrame(g);

//paint cursor    
        g.drawImage(cursorImage, (cursorColumn - 1) * (cellWidth + 20) + cursorColumn * horizontalGap + 3, (cursorRow - 1) * (cellHeight + 20) + screenHeight / 10 + cursorRow * verticalGap + 3, 0);
//paint all images  
        for (int i = 0; i < rowCount; i++) {

            for (int j = 0; j < columnCount; j++) {

                // Cell (i, j) is drawn at x = j * 70 + (j + 1) * horizontalGap + padding and y = i
                // * 70 + padding + screenHeight / 10 + (i + 1) * verticalGap; on 240x320, cell (0,
                // 1) lands at x = 100, y = 53.
                g.drawImage(thumbnails[i * columnCount + j], j * (cellWidth + 2 * padding) + (j + 1) * horizontalGap + padding,
                        i * (cellHeight + 2 * padding) + padding + screenHeight / 10 + (i + 1) * verticalGap, 0);
                // stop after the last item of an incomplete last row
                if (i == rowCount - 1 && pageCount == i + 1 + scrollOffset && itemCount % columnCount != 0) {
                    // Ends the row once the remainder column is drawn; with 10 items in 3 columns,
                    // only column 1 of the last row shows. Slots past it may still hold images
                    // left over from scrolling.
                    if (j + 1 == itemCount % columnCount) {
                        break;
                    }
                }
            }
        }
//paint right button
        g.drawImage(selectImage, screenWidth - rightButtonImage.getWidth() - 4, (screenHeight - bottomBarImage.getHeight()) + 5, 0);
//paint left button

        if (isMainMenu) {
            // Both soft key images sit 5 pixels below the top of the bottom bar; the left one
            // shows exit on the main menu and back elsewhere.
            g.drawImage(exitImage, 3, (screenHeight - bottomBarImage.getHeight()) + 5, 0);
        } else {
            g.drawImage(backImage, 3, (screenHeight - bottomBarImage.getHeight()) + 5, 0);
        }
//show file index 
        g.setColor(255, 255, 255);

        // The label reads like "4/10" and is centred with half its own width.
        String fileIndex = currentIndex + "/" + itemCount;
        g.setFont(font);
        int w = font.stringWidth(fileIndex) / 2;
        // The arrows are placed from the width of "99/99" rather than the label itself, so they do
        // not move as the digits change.
        int w2 = font.stringWidth("99/99") / 2;
        w2 = w2 + 2;
        g.setColor(0x916431);
        // A left arrow shows only when there is an earlier item. Screens up to 128 pixels wide get
        // a 6-pixel-tall triangle, wider ones a 12-pixel one.
        if (currentIndex > 1) {
            if (screenWidth <= 128) {
                g.fillTriangle(((screenWidth - 18) / 2) - w2 + 6, screenHeight - 18,
                        ((screenWidth - 18) / 2) - (w2 + 3) + 6, screenHeight - 15, ((screenWidth - 18) / 2) - w2 + 6, screenHeight - 12);
            } else {
                g.fillTriangle(((screenWidth - 18) / 2) - w2, screenHeight - 21,
                        ((screenWidth - 18) / 2) - (w2 + 6), screenHeight - 15, ((screenWidth - 18) / 2) - w2, screenHeight - 9);
            }
        }
        if (screenWidth <= 128) {
            g.drawString(fileIndex, ((screenWidth - 18) / 2) - w + 4, screenHeight - 23, 0);
        } else {
            g.drawString(fileIndex, (screenWidth - 18) / 2 - w + 2, screenHeight - 23, 0);

        }
        // A right arrow shows only when a later item exists, sized the same way as the left one.
        if (currentIndex < itemCount) {
            if (screenWidth <= 128) {
                g.fillTriangle(((screenWidth - 18) / 2) + w2 + 2, screenHeight - 18,
                        ((screenWidth - 18) / 2) + w2 + 5, screenHeight - 15, ((screenWidth - 18) / 2) + w2 + 2, screenHeight - 12);
            } else {
                g.fillTriangle(((screenWidth - 18) / 2) + w2 + 2, screenHeight - 21,
                        ((screenWidth - 18) / 2) + w2 + 8, screenHeight - 15, ((screenWidth - 18) / 2) + w2 + 2, screenHeight - 9);
            }
        }

    }

    /**
     * Draws three rounded panels: the top band, the bottom band and a middle panel overlapping
     * both. It then draws the centred background, the logo at top right and the current item's
     * info image centred at the top, so the header changes as the cursor moves.
     */
    public final void drawFrame(Graphics g) {
        g.setColor(0xe5c8a6);
        g.fillRoundRect(3, 3, screenWidth - 6, 35, 10, 10);
        g.fillRoundRect(3, screenHeight - 35, screenWidth - 6, 32, 10, 10);
        g.setColor(0xd7ad7e);
        g.fillRoundRect(3, 24, screenWidth - 6, screenHeight - 48, 10, 10);
        g.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2, 0);
        g.drawImage(topLogoImage, screenWidth - topLogoImage.getWidth() - 7, 13, 0);
        g.drawImage(infoImage, (screenWidth - infoImage.getWidth()) / 2, 5, 0);
    }

    /**
     * Raw key codes are mapped to game actions for movement; soft and select keys are matched on
     * raw codes. Whatever branch runs, currentIndex is recomputed from the cursor at the end.
     */
    protected final void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        System.out.println("  key : " + key);
        if (key == UP) {
            int tempOffset = scrollOffset;
            // The cursor rises inside the grid; only from the top row does the grid scroll back a
            // row, and only if scrollOffset is above 0.
            if (cursorRow > 1) {
                cursorRow--;
            } else if (cursorRow == 1) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
            }
            if (tempOffset != scrollOffset) {
                // The old offset is restored for the copy and load below, then lowered again. With
                // old offset 2 and 3 columns, the load fetches items 4 to 6, the row now at the
                // top.
                scrollOffset++;
                // shift the visible rows down by one row
                int xx = 2, yy = slotCount - 2 * columnCount;
                // Copies each row one slot-row down, starting with the lower rows, so no row is
                // overwritten before it is copied. With 9 slots and 3 columns, slots 3..5 go to
                // 6..8 first, then 0..2 go to 3..5, freeing the top row.
                while (xx <= rowCount && slotCount > 2) {
                    if ((yy) != (slotCount - (xx - 1) * columnCount)) {
                        thumbnails[yy + columnCount] = thumbnails[yy];
                    }
                    if ((yy) == (slotCount - (xx - 1) * columnCount)) {
                        xx++;
                        if (xx <= rowCount) {
                            yy = slotCount - xx * columnCount;
                        }
                        if (xx <= rowCount) {
                            thumbnails[yy + columnCount] = thumbnails[yy];
                        }
                    }
                    yy++;
                }
                int k = 0;
                // Fills the freed top row with thumbnails numbered (scrollOffset - 1) *
                // columnCount + 1 up to scrollOffset * columnCount; a missing file leaves the
                // copied image in that slot.
                for (int i = (scrollOffset - 1) * columnCount + 1; i < (scrollOffset * columnCount + 1); i++, k++) {
                    try {
                        thumbnails[k] = Image.createImage(imagePath + i + ".sys");
                    } catch (Exception e2) {
                    }
                }
                scrollOffset--;
            }
            try {
                infoImage = Image.createImage(imagePath + currentIndex + ".ini");
            } catch (Exception e1) {
            }
        } else if (key == DOWN) {
            int tempOffset = scrollOffset;
            // The grid scrolls only from the last visible row while more item rows remain below.
            if (cursorRow == rowCount && scrollOffset < pageCount - rowCount) {
                // If the next row is the incomplete last one and the cursor column is beyond its
                // last item, the cursor moves to column 1 so it always lands on an item.
                if (scrollOffset == pageCount - rowCount - 1 && cursorColumn > itemCount % columnCount && itemCount % columnCount != 0) {
                    cursorRow = rowCount;
                    cursorColumn = 1;
                    scrollOffset++;
                } else if (scrollOffset < pageCount - rowCount) {
                    scrollOffset++;
                }
            } else if (cursorRow < rowCount) {
                // The same column check applies when the cursor steps down inside the grid onto
                // the final incomplete row.
                if ((scrollOffset == pageCount - rowCount || pageCount <= rowCount) && cursorRow == rowCount - 1 && cursorColumn > itemCount % columnCount && itemCount % columnCount != 0) {
                    cursorRow = rowCount;
                    cursorColumn = 1;
                } else if (scrollOffset < pageCount - rowCount && cursorRow == rowCount) {
                    scrollOffset++;
                } else {
                    cursorRow++;
                }
            }
            if (tempOffset != scrollOffset) {
                // As in the UP branch, the old offset is kept during the shift and load and then
                // raised again.
                scrollOffset--;
                // shift the visible rows up by one row
                int xx = rowCount, yy = slotCount - xx * columnCount;
                // Copies each row one slot-row up, starting from the top; the length check stops
                // the copy once the source would pass the last slot.
                while (xx >= 2 && slotCount > 2 && thumbnails.length > yy + columnCount) {
                    thumbnails[yy] = thumbnails[yy + columnCount];
                    if ((yy) == (slotCount - (xx - 1) * columnCount)) {
                        xx--;
                        yy = slotCount - xx * columnCount;
                    }
                    yy++;
                }
                // load the new last row
                int numberOfAdds = columnCount;
                // When the row coming into view is the last item row and incomplete, only the
                // remainder is loaded; with 10 items and 3 columns, only item 10 is fetched.
                if (scrollOffset + cursorRow + 1 == pageCount && itemCount % columnCount != 0) {
                    numberOfAdds = itemCount % columnCount;
                }
                int k = 0;
                for (int i = (scrollOffset + cursorRow) * columnCount + 1; i < numberOfAdds + (scrollOffset + cursorRow) * columnCount + 1; i++, k++) {
                    try {
                        thumbnails[slotCount - columnCount + k] = Image.createImage(imagePath + i + ".sys");
                    } catch (Exception e2) {
                    }
                }
                scrollOffset++;

            }
            try {
                infoImage = Image.createImage(imagePath + currentIndex + ".ini");
            } catch (Exception e1) {
            }
        } else if (key == LEFT) {
            int tempOffset = scrollOffset;
            // From the top-left cell with rows hidden above, the cursor wraps to the last column
            // while the grid scrolls back a row.
            if (scrollOffset >= 1 && cursorColumn == 1 && cursorRow == 1) {
                if (cursorRow + scrollOffset > pageCount) {
                    cursorRow = rowCount;
                } else if (cursorRow > 1) {
                    cursorRow--;
                } else {
                    scrollOffset--;
                }
                cursorColumn = columnCount;
            } else if (cursorColumn > 1) {
                cursorColumn--;
            } else if (cursorRow > 1) {
                cursorColumn = columnCount;
                cursorRow--;
                if (cursorStep > 0) {
                    cursorStep--;
                }
            }
            if (tempOffset != scrollOffset) {
                scrollOffset++;
                // The same bottom-first row shift and top-row load as in the UP branch.
                int xx = 2, yy = slotCount - 2 * columnCount;
                while (xx <= rowCount && slotCount > 2) {
                    if ((yy) != (slotCount - (xx - 1) * columnCount)) {
                        thumbnails[yy + columnCount] = thumbnails[yy];
                    }
                    if ((yy) == (slotCount - (xx - 1) * columnCount)) {
                        xx++;
                        if (xx <= rowCount) {
                            yy = slotCount - xx * columnCount;
                        }
                        if (xx <= rowCount) {
                            thumbnails[yy + columnCount] = thumbnails[yy];
                        }
                    }
                    yy++;
                }
                int k = 0;
                for (int i = (scrollOffset - 1) * columnCount + 1; i < (scrollOffset * columnCount + 1); i++, k++) {
                    try {
                        thumbnails[k] = Image.createImage(imagePath + i + ".sys");
                    } catch (Exception e2) {
                    }
                }
                scrollOffset--;
            }
            try {
                infoImage = Image.createImage(imagePath + currentIndex + ".ini");
            } catch (Exception e1) {
            }
        } else if (key == RIGHT) {
            int tempOffset = scrollOffset;
            if (cursorColumn < columnCount) {
                // Stays put on the last item of an incomplete final row; when the item count
                // divides evenly, the column can never equal the remainder 0, so this never
                // blocks.
                if (cursorRow + scrollOffset == pageCount && cursorColumn == itemCount % columnCount) {
                } else {
                    cursorColumn++;
                }
            } else if (cursorRow + scrollOffset < pageCount) {
                if (cursorColumn == columnCount) {
                    cursorColumn = 1;
                }
                if (cursorRow == rowCount) {
                    if (cursorRow + scrollOffset != pageCount) {
                        scrollOffset++;
                    }
                } else {
                    cursorRow++;
                }
            }
            if (tempOffset != scrollOffset) {
                scrollOffset--;
                // The same top-first row shift and last-row load as in the DOWN branch.
                int xx = rowCount, yy = slotCount - xx * columnCount;
                while (xx >= 2 && slotCount > 2 && thumbnails.length > yy + columnCount) {
                    thumbnails[yy] = thumbnails[yy + columnCount];
                    if ((yy) == (slotCount - (xx - 1) * columnCount)) {
                        xx--;
                        yy = slotCount - xx * columnCount;
                    }
                    yy++;
                }
                int numberOfAdds = columnCount;
                if (scrollOffset + cursorRow + 1 == pageCount && itemCount % columnCount != 0) {
                    numberOfAdds = itemCount % columnCount;
                }
                int k = 0;
                for (int i = (scrollOffset + cursorRow) * columnCount + 1; i < numberOfAdds + (scrollOffset + cursorRow) * columnCount + 1; i++, k++) {
                    try {
                        thumbnails[slotCount - columnCount + k] = Image.createImage(imagePath + i + ".sys");
                    } catch (Exception e2) {
                    }
                }
                scrollOffset++;
            }
            try {
                infoImage = Image.createImage(imagePath + currentIndex + ".ini");
            } catch (Exception e1) {
            }
        } else if (keyCode == -6 || keyCode == -11 || keyCode == 42) {//left soft key
            // Away from the main menu, the grid goes back to the main set under "/image/" with 10
            // items and the cursor at the first cell, and loadImages rebuilds the layout.
            if (!isMainMenu) {
                isMainMenu = true;
                currentIndex = 1;
                imagePath = "/image/";
                itemCount = 10;
                cursorColumn = 1;
                cursorRow = 1;
                scrollOffset = 0;
                loadImages();
            } else {
                // On exit, the three checked flags and the city are stored before destroyApp.
                SettingsStore store = midlet.storage;
                // The three checked flags and the city are copied into storage before destroyApp.
                store.setAlarmSlot1(store.app.checked[0]);
                store.setAlarmSlot2(store.app.checked[1]);
                store.setAlarmSlot3(store.app.checked[2]);
                store.setStoredCity(store.app.city);
                midlet.destroyApp(true);
            }
            try {
                infoImage = Image.createImage(imagePath + currentIndex + ".ini");
            } catch (Exception e1) {
            }
        } else if (keyCode == -5 || keyCode == 53 || keyCode == -7 || keyCode == 35) {//select or right soft key
            // Select only acts on the main menu. Items 1 to 8 open screens and any other index
            // does nothing. Items 2 and 5 share pageScreen and items 7 and 8 share
            // pagedTextScreen, told apart by the second argument.
            if (isMainMenu) {
                switch (currentIndex) {
                    case 1:
                        optionsScreen.selected = 0;
                        midlet.display.setCurrent(optionsScreen);
                        break;
                    case 2:
                        pageScreen.setContent("3", "2", false, infoImage);
                        midlet.display.setCurrent(pageScreen);
                        break;
                    case 3:
                        recordList.setRecords(doaTitles, "1");
                        midlet.display.setCurrent(recordList);
                        break;
                    case 4:
                        recordList.setRecords(ziaratTitles, "2");
                        midlet.display.setCurrent(recordList);
                        break;
                    case 5:
                        pageScreen.setContent("3", "1", false, infoImage);
                        midlet.display.setCurrent(pageScreen);
                        break;
                    case 6:
                        // Sets needsLayout before the screen is shown.
                        prayerTimesScreen.needsLayout = true;
                        midlet.display.setCurrent(prayerTimesScreen);
                        break;
                    case 7:
                        pagedTextScreen.configure("3", "4", false, infoImage);
                        midlet.display.setCurrent(pagedTextScreen);
                        break;
                    case 8:
                        pagedTextScreen.configure("3", "3", false, infoImage);
                        midlet.display.setCurrent(pagedTextScreen);
                        break;
                }
            }
        }
        // This runs for every key, handled or not: (cursorRow - 1 + scrollOffset) * columnCount +
        // cursorColumn, so row 2, offset 1, column 3 with 3 columns gives item 9.
        currentIndex = (cursorRow - 1 + scrollOffset) * columnCount + cursorColumn;
        try {
            // If the info resource for the new index is missing, the previous infoImage stays on
            // screen.
            infoImage = Image.createImage(imagePath + currentIndex + ".ini");
        } catch (Exception e1) {
        }
        repaint();
    }

    /**
     * Only these four raw codes are passed on to keyPressed, so holding one of them repeats the
     * move, while held select or soft keys do not repeat.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4) {
            keyPressed(keyCode);
        }
    }
}
