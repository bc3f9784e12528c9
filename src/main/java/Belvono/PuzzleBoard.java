/*
 * Draws right-to-left text from a byte array onto an offscreen image, one glyph at a time, cut
 * from a glyph sheet image. The glyph sheet and its offset table are loaded once, and each glyph's
 * width is the gap between adjacent offsets. The caller sets the text, the line width and an
 * optional line limit, then calls layoutPages, which wraps the text by rewriting word gaps (223)
 * as line breaks (-32, i.e. 224) and allocates the buffer. drawPage renders the window from
 * pageStart to pageEnd. advancePage and retreatPage slide that window one line at a time by
 * scanning for -32 bytes.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard {
    private Image sheetImage;
    Image buffer;
    Graphics graphics = null;
    /**
     * Start x of each glyph in the sheet, so entry i+1 must exist for glyph i to have a width.
     */
    private short[] glyphOffsets;
    private byte flags = 0;
    /**
     * maxPages is the number of lines the window shows; 0 means the whole text.
     */
    byte  lineHeight = 32,maxPages ;
    boolean atEnd = false , transparent = false;
    private int baseY = 0 ;
     int pageIndex , lineWidth = 0  ,backColor; 
    /**
     * pageStart and pageEnd bound the visible window inclusively, and rangeStart and rangeEnd
     * bound the whole text inclusively.
     */
    private int pageStart ,
                                pageEnd , unusedCounter = 0 , pageCount,  drawX , drawY
                                 ,rangeStart ,rangeEnd;
     private byte[] sheetRowHeights = { 14, 19, 25 };
    byte[] pageText;
    private int lineStart = 0;
    private Helal helal;

    public PuzzleBoard(Helal app) {
        helal = app;
        backColor = 0x00D2D2D2;
        loadResources((byte) helal.glyphSheetIndex);
    }
    
    // Loads the glyph sheet for the given index and the glyph offset table.
    private void loadResources(byte nextIndex) {
        try {
            helal.glyphSheetIndex = nextIndex;
            // Two extra pixels of line spacing, so sheet 1 gives a 21-pixel line.
            lineHeight=(byte)(sheetRowHeights[helal.glyphSheetIndex]+2);
            InputStream inputstream = getClass().getResourceAsStream("/" + helal.glyphSheetIndex + ".sks");
            byte[] imgBin = Helal.readAll(inputstream);
            inputstream.close();
            sheetImage = Image.createImage(imgBin, 0, imgBin.length);
            inputstream = getClass().getResourceAsStream("/infoor");
            imgBin = Helal.readAll(inputstream);
            inputstream.close();
            glyphOffsets = new short[imgBin.length / 6];
            // Each sheet owns a 512-byte block of two-byte entries, so sheet 1, glyph 3 reads
            // bytes 518 and 519 as a little-endian value.
            int tableBase = helal.glyphSheetIndex << 9;
            for (int index = 0; index < glyphOffsets.length; index++) {
                glyphOffsets[index] = (short) ((imgBin[(tableBase + (index << 1))] & 0xff) | ((imgBin[(tableBase + (index << 1)) + 1] & 0xff) << 8));
            }

        }
        catch (Exception exception) {
            // On failure the exception is only printed, so the previous sheet or table, or null,
            // stays in place.
            exception.printStackTrace();
        }
    }
    
    public final void setText(byte[] data, int start, int end) {
        pageText = data;
        rangeStart = start;
        // end is exclusive but rangeEnd is inclusive, so start 0 and end 8 give a range of 0 to 7.
        rangeEnd = end - 1;
        pageStart = rangeStart;
    }

    public final int glyphWidth(int glyph) {
        // With offsets 100 and 112 the width is 12, and a word gap (223) becomes 12/4 = 3 by
        // integer division.
        int width = glyphOffsets[glyph + 1] - glyphOffsets[glyph];
        if (glyph == 223) {
            width /= 4;
        } else if (glyph == 224) {
            width = 0;
        }
        return width;
    }
    
    // Draws the current page right to left into the buffer.
    public final void drawPage() {
        // When transparent, nothing is cleared, and graphics must already point at a target.
        if (!transparent) {
            graphics.setColor(backColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        int y = baseY + 1;
        int pos = pageStart;
        // x starts at the right edge and moves left before each glyph, so each glyph's right side
        // touches the previous one.
        int x = lineStart + lineWidth;
        // A leading word gap is skipped so the first line is not indented.
        if (pageText[pos] == -33) {
            ++pos;
        }
        setDrawPos(x, y);
        while (pos <= pageEnd) {
            int glyph = pageText[pos];
            // Bytes are signed, so -32 becomes 224 and -33 becomes 223.
            if (glyph < 0) {
                glyph += 256;
            }
            if (glyph == 224 || glyph == 223) {
                if (glyph == 224) {
                    // A break returns x to the right edge one line down, without drawing.
                    y += lineHeight;
                    x = lineStart + lineWidth;
                    setDrawPos(x, y);
                }
                else if (glyph == 223) {
                    // A word gap only moves x left by its quarter width.
                    x -= glyphWidth(glyph);
                    setDrawPos(x, y);
                }
            }
            else {
                x -= glyphWidth(glyph);
                setDrawPos(x, y);
                graphics.drawRegion(sheetImage, glyphOffsets[glyph], 0, glyphWidth(glyph), sheetRowHeights[helal.glyphSheetIndex], 0, drawX, drawY, 0);
            }
            ++pos;
        }
    }

    // Wraps the text into lines by marking breaks with -32, counts the lines and selects the first page.
    public final void layoutPages() {
        baseY = 0;
        atEnd = false;
        int first = rangeStart;
        int lineCount = 0;
        // A leading word gap is skipped, as drawPage does, unless it is the whole text.
        if (pageText[first] == -33 && first < rangeEnd) {
            ++first;
        }
        // No separator has been seen yet, so a first word too wide for its line stays on it.
        int breakPos = -1;
        int wordWidth = 0;
        int layoutX = lineWidth;
        for (int i = first; i <= rangeEnd; ++i) {
            int glyph = pageText[i];
            if (glyph < 0) {
                glyph += 256;
            }
            // The separator's own width is added too: 0 for a break and a quarter width for a gap.
            wordWidth += glyphWidth(glyph);
            if (glyph == 224) {
                ++lineCount;
                // At a break, an overflowing last word also moves the previous separator to a new
                // line, so two lines are counted.
                if (layoutX - wordWidth < 0 && breakPos >= 0) {
                    ++lineCount;
                    // The line overflowed, so the last separator becomes a break (-32, which is
                    // 224 as a byte). This writes into the caller's array.
                    pageText[breakPos] = -32;
                }
                breakPos = i;
                wordWidth = 0;
                layoutX = lineWidth;
            } else if (glyph == 223) {
                if (layoutX - wordWidth < 0 && breakPos >= 0) {
                    pageText[breakPos] = -32;
                    ++lineCount;
                    breakPos = i;
                    // The overflowing word starts the new line, so with lineWidth 100 and a
                    // 30-pixel word, 70 pixels remain.
                    layoutX = lineWidth - wordWidth;
                    wordWidth = 0;
                } else {
                    layoutX -= wordWidth;
                    breakPos = i;
                    wordWidth = 0;
                }
            }
        }
        // The final line has no break after it, hence the extra line.
        pageCount = lineCount + 1;
        if (!transparent) {
            // With lineHeight 21 and maxPages 3 the buffer is 63 pixels high; with no limit it
            // holds every line.
            buffer = Image.createImage(lineWidth, (maxPages == 0 ? lineCount + 1 : maxPages) * lineHeight);
            graphics = buffer.getGraphics();
            graphics.setColor(backColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // An empty range (start equal to end in setText) leaves an empty window.
        if (rangeEnd < 0) {
            pageStart = first;
            pageEnd = -1;
            return;
        }
        pageEnd = first;
        pageStart = first;
        pageIndex = 0;
        if (maxPages != 0) {
            // Each pass moves pageEnd just past the next break. For the text "ab", break, "cd",
            // break, "ef" with a two-line limit, pageEnd goes 3, then 6, and the decrement below
            // leaves it on the break at 5.
            for (int page = 1; page <= maxPages; ++page) {
                int scan;
                for (scan = pageEnd; pageText[scan] != -32 && scan < rangeEnd; ++scan) {
                }
                pageEnd = scan + 1;
                if (scan == rangeEnd) {
                    pageEnd = rangeEnd + 1;
                    atEnd = true;
                    break;
                }
            }
            --pageEnd;
            return;
        }
        // Without a line limit, the window is the whole text.
        pageEnd = rangeEnd;
    }

    public final void restart() {
        baseY = 0;
        atEnd = false;
        pageIndex = 1;
        // The buffer is one line tall, so only the window's first line lands inside it.
        buffer = Image.createImage(lineWidth, lineHeight);
        graphics = buffer.getGraphics();
        graphics.setColor(backColor);
        graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        pageEnd = rangeEnd;
        drawPage();
    }

    private void setDrawPos(int posX, int posY) {
        drawX = posX;
        drawY = posY;
    }

    public final void nextPage() {
        if (this.advancePage() == true) {
            drawPage();
        }
    }

    public final boolean advancePage() {
        if (!atEnd) {
            // For example, with 3 lines, a 2-line window and pageIndex 0, 0+2+1 = 3 is not greater
            // than 3, so the window can move down once.
            if (maxPages + pageIndex + 1 > pageCount) {
                return false;
            } else {
                ++pageIndex;
                int scan;
                // pageStart skips past the break ending the window's current first line, so for
                // the sample text it moves from 0 to 3.
                for (scan = pageStart; pageText[scan] != -32; ++scan) {
                    ;
                }

                pageStart = scan + 1;
                // Searching stops at rangeEnd, so the last line, which has no break, still ends
                // the window.
                for (scan = pageEnd + 1; pageText[scan] != -32 && scan < rangeEnd; ++scan) {
                    ;
                }

                pageEnd = scan;

                if (scan == rangeEnd) {
                    atEnd = true;
                    pageEnd = rangeEnd;
                }

                return true;
            }
        }
        return false;
    }

    public final void previousPage() {
        if (retreatPage()) {
            drawPage();
        }
    }

    public final boolean retreatPage() {
        if (pageIndex != 0) {
            --pageIndex;
            int scan;
            // pageStart-1 is the break ending the previous line, so the backward search usually
            // begins one byte earlier to find the break before that line.
            if (pageText[pageStart - 1] == -32 && (pageStart == 1 || pageText[pageStart - 2] == -32)) {
                scan = pageStart - 1;
            } else {
                scan = pageStart - 2;
            }
            for (; scan > 0 && pageText[scan] != -32; --scan) {
                ;
            }
            pageStart = scan + 1;
            // Reaching index 0 means no earlier break, so the window starts at the first byte, for
            // example moving back from 3 to 0.
            if (scan == 0) {
                pageStart = scan;
            }
            int end;
            // pageEnd drops back to the preceding break, for example from 7 to the break at 5.
            for (end = pageEnd - 1; pageText[end] != -32; --end) {
                ;
            }
            pageEnd = end;
            if (atEnd) {
                atEnd = false;
            }
            return true;
        }
        return false;
    }

    public final void setPageLimit(byte limit) {
        // -1 means no limit and is stored as 0, which layoutPages treats as showing all lines.
        if (limit != -1) {
            maxPages = limit;
        } else {
            maxPages = 0;
        }
    }

    public final void setBaseY(int x, int y) {
        // Glyphs are right-aligned at lineWidth+2, and drawing starts at y+1.
        lineStart = 2;
        baseY = y;
    }
}
