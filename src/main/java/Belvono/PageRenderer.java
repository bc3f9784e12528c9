package Belvono;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageRenderer extends Canvas {
    /**
     * Glyph sheet: cells glyphWidth wide and glyphHeight tall, filled row by row.
     */
    private Image fontImage;
    /**
     * Off-screen page, created by layoutPages while unlocked and by resetBuffer.
     */
    Image pageImage;
    byte linesPerPage;
    /**
     * Indexed by character code; drawing one glyph moves the pen left by this many pixels, and
     * layoutPages sums the same values as line widths.
     */
    byte[] charWidths;
    byte[] pageText;
    /**
     * Filler-glyph count for each wrapped line; layoutPages writes index n for its zero-based line
     * n, and drawPage reads index lineIndex - 1 for its one-based line.
     */
    private byte[] repeatCounts;
    /**
     * Pixels by which the specially placed codes in drawPage are drawn left of their computed
     * position.
     */
    private byte escDelta = 5;
    byte lineHeight = 32;
    private short canvasWidth;
    private short canvasHeight;
    int bgColor;
    private boolean needsInit = true;
    boolean pageEnd = false;
    /**
     * While true, the first paint sets linesPerPage from the canvas height.
     */
    private boolean autoLines = true;
    boolean bufferLocked = false;
    /**
     * Top y of the first drawn line; layoutPages sets it to 0 and setOrigin moves it.
     */
    private int yPos = 0;
    private int indent = 0;
    /**
     * Index of the first byte of the top visible line.
     */
    private int textPos;
    /**
     * 1 lets nextLine and prevLine step single lines; 2 lets LEFT/RIGHT (or 1/3) page in
     * keyPressed.
     */
    int navMode = 2;
    /**
     * One-based number of the top visible line.
     */
    int currentLine;
    private int regionX;
    private int regionY;
    private int padding = 0;
    /**
     * 0 means the first paint uses the full canvas width.
     */
    int lineWidth = 0;
    private int startOffset;
    /**
     * Exclusive end of the text within pageText.
     */
    private int endOffset;
    int glyphHeight;
    int glyphWidth;
    Graphics targetGraphics = null;

    public PageRenderer() {
        setFullScreenMode(true);
        try {
            // The byte counts are fixed, so the resource must hold an image block and a width
            // table of exactly these sizes at this offset; on failure the trace is printed and
            // fontImage and charWidths stay null.
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/tf"));
            is.skip(4598);
            byte[] imgData = new byte[2049];
            is.readFully(imgData, 0, 2049);
            this.fontImage = Image.createImage(imgData, 0, 2049);
            byte[] widthData = new byte[6647];
            is.readFully(widthData, 0, 6647);
            this.charWidths = widthData;
            is.close();
        } catch (Exception err) {
            err.printStackTrace();
        }
        // Allows filler counts for up to 2000 wrapped lines.
        this.repeatCounts = new byte[2000];
    }

    protected final void paint(Graphics g) {
        // Layout and drawing into pageImage happen only on the first paint; later paints just show
        // pageImage. For example, a 320-pixel-high canvas with lineHeight 32 gets 10 lines per
        // page.
        if (this.needsInit) {
            this.canvasWidth = (short) getWidth();
            this.canvasHeight = (short) getHeight();
            if (this.lineWidth == 0) {
                this.lineWidth = this.canvasWidth;
            }
            if (this.autoLines) {
                this.linesPerPage = (byte) (this.canvasHeight / this.lineHeight);
            }
            this.yPos = 0;
            // layoutPages comes first because, while unlocked, it creates pageImage and the
            // targetGraphics that drawPage uses.
            layoutPages();
            drawPage();
            this.needsInit = false;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(this.pageImage, 0, 0, 0);
    }

    public final void setText(byte[] textData, int startPos, int endPos) {
        this.pageText = textData;
        this.startOffset = startPos;
        this.endOffset = endPos;
        // The view starts at startPos; endPos is exclusive.
        this.textPos = startPos;
    }

    /* draws text right to left; code 93 ends a line */
    public final void drawPage() {
        int lineIndex = this.currentLine;
        if (!this.bufferLocked) {
            this.targetGraphics.setColor(this.bgColor);
            this.targetGraphics.fillRect(0, 0, this.pageImage.getWidth(), this.pageImage.getHeight());
        }
        // Starting textPos at a word separator (92) skips it, so a line never begins with that
        // gap.
        int yPosition = this.yPos + 1;
        int charIndex = this.textPos;
        if (this.pageText[charIndex] == 92) {
            charIndex++;
        }
        // Pen starts at the right edge, less one glyph cell and a 10-pixel margin. For example,
        // with indent 2, lineWidth 235 and glyphWidth 14 it starts at 2 + 235 - 14 - 10 = 213.
        int xPosition = this.indent + ((this.lineWidth - this.glyphWidth) - 10);
        // Stops at the end of the text or once a line past linesPerPage would start.
        while (charIndex < this.endOffset && (lineIndex - this.currentLine) + 1 <= this.linesPerPage) {
            int ch = this.pageText[charIndex];
            // Bytes below -9 are codes negated by layoutPages; after drawing that line's fillers,
            // each stepping the pen left by charWidths[94], the code is restored and drawn
            // normally.
            if (ch < -9) {
                /* negated code marks where the line is stretched with filler glyphs */
                for (int rep = 1; rep <= this.repeatCounts[lineIndex - 1]; rep++) {
                    setDrawPosition(xPosition, yPosition);
                    drawGlyph(this.fontImage, 94, this.targetGraphics);
                    xPosition += this.glyphWidth - this.charWidths[94];
                    xPosition -= this.glyphWidth;
                }
                ch = -ch;
            }
            // Codes -8 to -1 are drawn glyphWidth - escDelta to the right of the pen and leave the
            // pen where it was. For example, with glyphWidth 14 and the pen at 100, code -3 is
            // drawn at 109 and the pen stays at 100. Codes 95 to 113 and 121 are also drawn
            // shifted right by their cell's spare width.
            if ((ch < 0 && ch > -9) || (ch > 94 && ch < 114) || ch == 121) {
                xPosition += this.glyphWidth - ((ch >= 0 || ch <= -9) ? this.charWidths[ch] : (byte) 0);
                if (ch <= 94 && ch != 121) {
                    setDrawPosition(xPosition - this.escDelta, yPosition);
                } else if (ch == 121) {
                    setDrawPosition(xPosition - this.escDelta, yPosition);
                    xPosition -= (this.escDelta * 2) + 3;
                } else {
                    setDrawPosition(xPosition, yPosition);
                }
            } else {
                setDrawPosition(xPosition, yPosition);
            }
            if (ch != 93) {
                drawGlyph(this.fontImage, ch, this.targetGraphics);
            }
            // A break moves down one line and resets the pen so that, after the common glyphWidth
            // step below, it matches the starting x of the first line.
            if (ch == 93) {
                lineIndex++;
                yPosition += this.lineHeight;
                xPosition = this.indent + (this.lineWidth - 10);
            } else if ((ch > -1 && ch < 95) || (ch > 113 && ch < 123)) {
                xPosition += this.glyphWidth - this.charWidths[ch];
            }
            xPosition -= this.glyphWidth;
            charIndex++;
        }
        // pageEnd is set only when the text ran out within the visible lines.
        if (charIndex == this.endOffset && (lineIndex - this.currentLine) + 1 <= this.linesPerPage) {
            this.pageEnd = true;
        }
    }

    /* wraps the text at word separators (92) by inserting line breaks (93) */
    public final void layoutPages() {
        // Resets yPos, so any setOrigin call must come after this.
        this.yPos = 0;
        int startPos = this.startOffset;
        int endPos = this.endOffset;
        int wordStart = startPos;
        int lineCount = 0;
        if (this.pageText[wordStart] == 92) {
            wordStart++;
        }
        int lastBreakIndex = 0;
        int lineAccum = 0;
        int wordCount = 1;
        // 10 pixels are kept as margin on each line.
        int availableWidth = this.lineWidth - 10;
        int position = wordStart;
        while (position < endPos) {
            byte ch = this.pageText[position];
            // Only codes 1 to 91 and 114 to 122 add width; others take no space on the line.
            lineAccum += (((ch > 0 && ch < 92) || (ch > 113 && ch < 123)) ? this.charWidths[ch] : 0);
            if (ch == 93) {
                // The word before the break ends the old line, so the new line starts empty.
                lineCount++;
                lastBreakIndex = position;
                availableWidth = this.lineWidth - 10;
                lineAccum = 0;
            } else if (ch == 92) {
                // Checked when a word ends at a separator: each word after the first also costs a
                // 5-pixel gap. If less than 10 pixels would remain, the separator before this word
                // becomes a break and the word moves to the next line.
                if (availableWidth - (lineAccum + ((wordCount != 0) ? 0 : 5)) < 10) {
                    int spaceRemaining = availableWidth;
                    int lastSpaceIndex = -1;
                    int bi = lastBreakIndex - 1;
                    // spaceRemaining is not changed inside the loop, so only lines with more than
                    // 11 pixels spare are stretched; the scan goes back to the previous break
                    // looking for a byte from 10 to 40 other than 33 and 34.
                    while (bi > 0 && this.pageText[bi] != 93 && spaceRemaining > 11) {
                        if (this.pageText[bi] <= 9 || this.pageText[bi] >= 41 || this.pageText[bi] == 33 || this.pageText[bi] == 34) {
                            bi--;
                            continue;
                        }
                        lastSpaceIndex = bi + 1;
                        // The marker goes after the found byte, moved past up to two following
                        // codes of the specially placed ranges.
                        if ((this.pageText[bi + 1] > 94 && this.pageText[bi + 1] < 114) || (this.pageText[bi + 1] < 0 && this.pageText[bi + 1] > -9)) {
                            if ((this.pageText[bi + 2] > 94 && this.pageText[bi + 2] < 114) || (this.pageText[bi + 2] < 0 && this.pageText[bi + 2] > -9)) {
                                lastSpaceIndex = bi + 3;
                            } else {
                                lastSpaceIndex = bi + 2;
                            }
                        }
                        break;
                    }
                    if (lastSpaceIndex != -1) {
                        this.pageText[lastSpaceIndex] = (byte) (-this.pageText[lastSpaceIndex]);
                        // Half the spare pixels past 11 become fillers. For example, 41 spare
                        // pixels give (41 - 11) / 2 = 15 filler glyphs before the marked code.
                        this.repeatCounts[lineCount] = (byte) ((spaceRemaining - 11) / 2);
                    }
                    this.pageText[lastBreakIndex] = 93;
                    lineCount++;
                    lastBreakIndex = position;
                    // The word that overflowed already counts against the new line. For example,
                    // with lineWidth 235 and a 60-pixel word, 235 - 10 - 60 = 165 pixels remain.
                    availableWidth = (this.lineWidth - 10) - lineAccum;
                    lineAccum = 0;
                } else {
                    if (wordCount == 0) {
                        availableWidth -= lineAccum + 5;
                    } else {
                        availableWidth -= lineAccum;
                    }
                    lastBreakIndex = position;
                    lineAccum = 0;
                }
                wordCount = 0;
            }
            position++;
        }
        if (!this.bufferLocked) {
            // With linesPerPage 0 the image holds every wrapped line. For example, 12 counted
            // breaks give 13 lines at 32 pixels, which is 416 pixels tall.
            this.pageImage = Image.createImage(this.lineWidth, (this.linesPerPage == 0 ? lineCount + 1 : this.linesPerPage) * this.lineHeight);
            this.targetGraphics = this.pageImage.getGraphics();
            this.targetGraphics.setColor(this.bgColor);
            this.targetGraphics.fillRect(0, 0, this.pageImage.getWidth(), this.pageImage.getHeight());
        }
        this.pageEnd = false;
        this.currentLine = 1;
    }

    /**
     * Makes a single-line page image and redraws from the current textPos without rewrapping;
     * unlike layoutPages it ignores bufferLocked.
     */
    public final void resetBuffer() {
        this.yPos = 0;
        this.pageEnd = false;
        this.currentLine = 1;
        this.pageImage = Image.createImage(this.lineWidth, this.lineHeight);
        this.targetGraphics = this.pageImage.getGraphics();
        this.targetGraphics.setColor(this.bgColor);
        this.targetGraphics.fillRect(0, 0, this.pageImage.getWidth(), this.pageImage.getHeight());
        drawPage();
    }

    public final void keyPressed(int keyCode) {
        // Key -6 is ignored entirely, with no repaint.
        if (keyCode != -6) {
            // In page mode LEFT advances the text, which runs right to left; each pass skips past
            // one break until linesPerPage lines have moved.
            if (keyCode == getKeyCode(Canvas.LEFT) || keyCode == '1') {
                if (this.navMode == 2) {
                    if (!this.pageEnd) {
                        int savedLine = this.currentLine;
                        while (this.currentLine - savedLine < this.linesPerPage) {
                            int lineEnd = this.textPos;
                            if (this.pageText[lineEnd] == 93) {
                                lineEnd++;
                            }
                            while (this.pageText[lineEnd] != 93 && lineEnd < this.endOffset) {
                                lineEnd++;
                            }
                            this.textPos = lineEnd + 1;
                            if (lineEnd == this.endOffset) {
                                this.pageEnd = true;
                            }
                            this.currentLine++;
                        }
                    }
                    drawPage();
                }
            } else if (keyCode == getKeyCode(Canvas.RIGHT) || keyCode == '3') {
                // Pages back only from a line after the first, walking textPos back one break per
                // line.
                if (this.navMode == 2 && this.currentLine > 1) {
                    if (this.pageEnd) {
                        this.pageEnd = false;
                    }
                    int savedLine = this.currentLine;
                    while (savedLine - this.currentLine < this.linesPerPage) {
                        // textPos - 2 steps back over the break that ends the previous line.
                        // Reaching startOffset means the first line.
                        int lineEnd = this.textPos - 2;
                        while (this.pageText[lineEnd] != 93 && lineEnd > this.startOffset) {
                            lineEnd--;
                        }
                        if (lineEnd == this.startOffset) {
                            this.textPos = lineEnd;
                        } else {
                            this.textPos = lineEnd + 1;
                        }
                        this.currentLine--;
                    }
                    drawPage();
                }
            } else if (keyCode == getKeyCode(Canvas.DOWN)) {
                nextLine();
            } else if (keyCode == getKeyCode(Canvas.UP)) {
                prevLine();
            }
            // The keys draw into the page image; the repaint shows it.
            repaint();
        }
    }

    private void setDrawPosition(int x, int y) {
        this.regionX = x;
        this.regionY = y;
    }

    /**
     * Codes map to sheet cells: -1 becomes 92, and codes above 91 move up by 8. For example, with
     * a 140-pixel-wide sheet, glyphWidth 14 and glyphHeight 27, code 30 is cell 30, at x = 420 %
     * 140 = 0 and y = (420 / 140) * 27 = 81.
     */
    private void drawGlyph(Image fontImg, int glyphIndex, Graphics g) {
        if (glyphIndex < 0) {
            glyphIndex = (-glyphIndex) + 91;
        } else if (glyphIndex > 91) {
            glyphIndex += 8;
        }
        g.drawRegion(fontImg, ((glyphIndex * this.glyphWidth) % fontImg.getWidth()), (glyphIndex * this.glyphWidth / fontImg.getWidth()) * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.regionX, this.regionY, 0);
    }

    /**
     * Moves textPos just past the next break; reaching endOffset instead sets pageEnd, after which
     * further calls do nothing.
     */
    public final void nextLine() {
        if (this.navMode == 1 && !this.pageEnd) {
            int lineEnd = this.textPos;
            while (this.pageText[lineEnd] != 93 && lineEnd < this.endOffset) {
                lineEnd++;
            }
            this.textPos = lineEnd + 1;
            if (lineEnd == this.endOffset) {
                this.pageEnd = true;
            }
            this.currentLine++;
            drawPage();
        }
    }

    public final void prevLine() {
        if (this.navMode == 1 && this.currentLine != 1) {
            int lineEnd = this.textPos - 2;
            while (this.pageText[lineEnd] != 93 && lineEnd > this.startOffset) {
                lineEnd--;
            }
            if (lineEnd == this.startOffset) {
                this.textPos = lineEnd;
            } else {
                this.textPos = lineEnd + 1;
            }
            this.currentLine--;
            if (this.pageEnd) {
                this.pageEnd = false;
            }
            drawPage();
        }
    }

    /**
     * Sets a 2-pixel indent and the top y of the first line.
     */
    public final void setOrigin(int alignment, int topY) {
        this.indent = 2;
        this.yPos = topY;
    }

    /**
     * -1 returns to auto mode with linesPerPage 0, but the auto count is applied only on the first
     * paint. Until then, 0 makes layoutPages size the page image to fit every wrapped line.
     */
    public final void setLinesPerPage(byte count) {
        if (count != -1) {
            this.linesPerPage = count;
            this.autoLines = false;
        } else {
            this.autoLines = true;
            this.linesPerPage = (byte) 0;
        }
    }

    /**
     * Holding a key repeats its press, so paging and line stepping continue.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
}
