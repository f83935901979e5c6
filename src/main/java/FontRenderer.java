/*
 * Draws text on a Graphics in a bitmap font built from filled rectangles, read from resources
 * bundled with the application. The constructor reads the glyph count and the character table.
 * loadFontSet then reads the per-glyph advances and rectangle lists for one of three sets, and it
 * must run before any measuring or drawing because the advance and glyph arrays stay empty until
 * then. measureWidth and drawGlyph use the same character-to-glyph lookup, drawText places one
 * line from the current alignment state, and the wrapping methods split text at spaces and call
 * drawText once per line. Alignment, the loaded set and several loop counters are fields shared by
 * all these calls.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    private InputStream stream;
    private DataInputStream dataStream;
    /**
     * Vertical mode read by drawText: 1 puts y at the top of the line, 3 at its middle, and any
     * other value uses y unchanged.
     */
    private int alignVertical = 1;

    /**
     * Horizontal mode read by drawText: 4 centres the text on x, 6 ends it at x, and any other
     * value starts it at x.
     */
    private int alignHorizontal = 5;
    /**
     * Index of the set whose glyph data is in memory; it is -1 until a set loads, and it lets a
     * repeated call for the same set return at once.
     */
    private int loadedFontSet = -1;
    /**
     * Rectangle list of the glyph being drawn; it persists between drawGlyph calls.
     */
    private int[] glyph;
    /**
     * Scratch counters written by the loaders, measureWidth and drawGlyph, so their values mean
     * nothing between calls.
     */
    private int i, x1, charIndex;
    /**
     * charCount is the number of glyphs, read once as an unsigned byte (0 to 255); baselineOffset
     * moves every glyph of set 7 down by one pixel and is 0 for the others.
     */
    private int charCount,
            baselineOffset = 0;
    /**
     * Character for each glyph index; lookups search it only from index 64 up, because the range
     * 'А' to 'я' maps directly to indexes 0 to 63.
     */
    private char[] charset;
    /**
     * Pixels the pen moves right after each glyph.
     */
    private int[] advance;
    /**
     * How many values each glyph's row in data holds.
     */
    private int[] scanlineCount;
    /**
     * Per glyph, a flat list read four values at a time as x offset, y offset, width and height of
     * a filled rectangle.
     */
    private int[][] data;

    /**
     * Reads the glyph count from the first byte of resource "/s", then one byte per glyph from
     * "/m" into the character table, passing each through fuelControl.toCyrillic; I/O errors are
     * swallowed.
     */
    public FontRenderer(fuelControl reference) {
        try {
            stream = this.getClass().getResourceAsStream("/s");
            dataStream = new DataInputStream(stream);
        } catch (Exception ignored) {
        }

        try {
            charCount = (dataStream.read() & 0xff);
        } catch (IOException ignored) {
        }

        try {
            dataStream.close();
        } catch (IOException ignored) {
        }
        dataStream = null;

        charset = new char[charCount];


        try {
            stream = this.getClass().getResourceAsStream("/m");
            dataStream = new DataInputStream(stream);
        } catch (Exception ignored) {
        }

        try {
            for (i = 0; i < charCount; i++) {
                charset[i] = fuelControl.toCyrillic((char) dataStream.read());
            }

        } catch (IOException ignored) {
        }

        try {
            dataStream.close();
        } catch (IOException ignored) {
        }
        dataStream = null;
        stream = null;
        // Rows are filled by loadFontSet; until then every entry is null.
        data = new int[charCount][];

    }

    /**
     * Takes only 4, 5 or 6 as the new horizontal mode and keeps the old one otherwise; vertical
     * mode is always set back to 1, and format is not read.
     */
    final void setHorizontalAlign(int alignment, int format) {
        if (alignment == 5 || alignment == 6 || alignment == 4) {
            alignHorizontal = alignment;
        }

        alignVertical = 1;
    }

    /**
     * Reads the three per-glyph tables of set 7, 8 or 9 and records that set as loaded; any other
     * index leaves the current set in place. The bitmap pass relies on scanlineCount from the
     * second pass to know how many bytes belong to each glyph.
     */
    final void loadFontSet(int fontIndex) {

        if (loadedFontSet == fontIndex) {
            return;
        }


        if (fontIndex == 9 || fontIndex == 7 || fontIndex == 8) {
            String advancePath, scanlines, bitmap;

            baselineOffset = 0;

            // Each set has its own advance, count and bitmap resources; set 8 takes the default
            // branch.
            switch (fontIndex) {
                case 7:
                    advancePath = "/l1";
                    scanlines = "/k1";
                    bitmap = "/d1";
                    baselineOffset = 1;

                    break;

                case 9:
                    advancePath = "/l3";
                    scanlines = "/k3";
                    bitmap = "/d3";
                    break;

                default:
                    advancePath = "/l2";
                    scanlines = "/k2";
                    bitmap = "/d2";
                    break;
            }


            advance = new int[charCount];
            try {
                stream = this.getClass().getResourceAsStream(advancePath);
                dataStream = new DataInputStream(stream);
            } catch (Exception ignored) {
            }

            try {
                for (i = 0; i < charCount; ++i) {
                    advance[i] = dataStream.read();
                }
            } catch (IOException ignored) {
            }

            try {
                dataStream.close();
            } catch (IOException ignored) {
            }

            scanlineCount = new int[charCount];

            try {
                stream = this.getClass().getResourceAsStream(
                        scanlines);
                dataStream = new DataInputStream(stream);
            } catch (Exception ignored) {
            }

            try {
                for (i = 0; i < charCount; ++i) {

                    scanlineCount[i] = dataStream.read();
                }
            } catch (IOException ignored) {
            }

            try {
                dataStream.close();
            } catch (IOException ignored) {
            }

            try {
                stream = this.getClass().getResourceAsStream(
                        bitmap);
                dataStream = new DataInputStream(stream);
            } catch (Exception ignored) {
            }

            try {

                for (i = 0; i < charCount; ++i) {
                    // Each glyph gets a new row sized by its count, which replaces the row from
                    // any set loaded earlier.
                    data[i] = new int[scanlineCount[i]];

                    for (x1 = 0; x1 < scanlineCount[i]; ++x1) {
                        // glyph rectangle values are stored as signed bytes
                        data[i][x1] = (byte) dataStream.read();
                    }
                }
            } catch (IOException ignored) {
            }

            try {
                dataStream.close();
            } catch (IOException ignored) {
            }
            stream = null;
            dataStream = null;
            loadedFontSet = fontIndex;
        }
    }

    /**
     * Line height in pixels for the loaded set: 15 for set 9, 7 for set 7, and 11 for set 8 or
     * when no set is loaded yet.
     */
    final int getLineHeight() {
        switch (loadedFontSet) {
            case 9:
                return 15;

            case 7:
                return 7;

            default:
                return 11;
        }
    }


    /**
     * Sums the advance of each character's glyph using the same lookup as drawGlyph, so an empty
     * string gives 0; it overwrites the shared x1 and charIndex fields.
     */
    final int measureWidth(String s) {
        int len = s.length();
        int width = 0;
        char ch;
        charIndex = 90;
        for (x1 = 0; x1 < len; x1++) {
            ch = s.charAt(x1);
            // Example: 'Б' is one past 'А', so it maps to glyph 1, and 'я' maps to glyph 63.
            if (ch >= 'А' && ch <= 'я') {
                charIndex = ch - 'А';
            } else {
                charIndex = 64;
                // Other characters are searched for in the table from glyph 64 on; the loop stops
                // at charCount when nothing matches.
                while (charIndex < charCount && ch != charset[charIndex]) {
                    charIndex++;
                }
                // A character not in the table is measured as glyph 90, the one drawn for it.
                if (charIndex == charCount) {
                    charIndex = 90;
                }
            }
            width += advance[charIndex];

        }
        return width;
    }

    /**
     * Each mode is stored only if it is in its accepted set (4 to 6 horizontal, 1 to 3 vertical),
     * and the stored modes stay in effect for later drawText calls.
     */
    public final void drawAligned(Graphics g, int x, int y, String s, int alignmentHor, int alignmentVert) {

        if (alignmentHor == 5 || alignmentHor == 6 || alignmentHor == 4) {
            alignHorizontal = alignmentHor;
        }

        if (alignmentVert == 1 || alignmentVert == 2 || alignmentVert == 3) {
            alignVertical = alignmentVert;
        }
        drawText(g, x, y, s);
    }

    /**
     * Draws a small octagon outline spanning columns 5 to 15 and rows y-5 to y+5, with a fill
     * inside when on is true.
     */
    public static void drawIndicator(Graphics g, int x, int y, boolean on) {

        g.drawLine(8, y - 5, 12, y - 5);
        g.drawLine(8, y + 5, 12, y + 5);

        g.drawLine(5, y - 2, 5, y + 2);
        g.drawLine(15, y - 2, 15, y + 2);

        g.drawLine(8, y - 5, 5, y - 2);
        g.drawLine(12, y - 5, 15, y - 2);
        g.drawLine(8, y + 5, 5, y + 2);
        g.drawLine(12, y + 5, 15, y + 2);
        if (on) {
            // Two overlapping rectangles, 5 by 3 and 3 by 5, give a plus-shaped fill covering
            // columns 8 to 12 and rows y-2 to y+2.
            g.fillRect(8, y - 1, 5, 3);
            g.fillRect(9, y - 2, 3, 5);
        }
    }

    /**
     * Draws one line without wrapping: it shifts the start point by the current modes, then moves
     * the pen by the advance each glyph returns.
     */
    public final void drawText(Graphics g, int x, int y, String s) {
        int x0 = x, y0 = y;
        int len = s.length();

        if (alignVertical == 1) {
            // Example with set 9: y = 20 moves to 34, the bottom row of a 15-pixel line.
            y0 += getLineHeight() - 1;
        } else if (alignVertical == 3) {
            y0 += getLineHeight() / 2;
        }
        if (alignHorizontal == 4) {
            // Example: text 30 pixels wide drawn at x = 60 starts at 45.
            x0 -= measureWidth(s) / 2;
        } else if (alignHorizontal == 6) {
            x0 -= measureWidth(s);
        }

        for (int i = 0; i < len;) {
            x0 += drawGlyph(g, x0, y0, s.charAt(i++));
        }
    }

    /**
     * Returns the height drawWrapped would use for the same text and width by following its
     * breaking steps without drawing, so the two methods must change together. Empty text and text
     * with no spaces each take one line.
     */
    public final int measureWrappedHeight(int maxWidth, String s) {
        int lastSpaceIndex = 0;
        int lastIndexOf = 0;
        int height = 0;

        while (lastIndexOf >= 0) {
            // The search starts one past the previous position, so a space at index 0 of the
            // remaining text is never taken as a break.
            lastIndexOf = s.indexOf(" ", lastIndexOf + 1);
            if (lastIndexOf < 0) {
                // A remainder still wider than maxWidth takes one more line when a space in it
                // fit, matching drawWrapped.
                if (measureWidth(s) > maxWidth && lastSpaceIndex > 0) {
                    height += getLineHeight();
                }
                return height + getLineHeight();

            }
            // A prefix narrower than maxWidth becomes the best break so far; the first prefix that
            // reaches maxWidth ends the line at the last break that fit.
            if (measureWidth(s.substring(0, lastIndexOf)) < maxWidth) {
                lastSpaceIndex = lastIndexOf;
            } else {
                // A first word wider than maxWidth takes a line of its own.
                if (lastSpaceIndex == 0) {
                    lastSpaceIndex = lastIndexOf;
                }
                height += getLineHeight();

                // The space at the break is dropped, and the search starts again on the rest of
                // the text.
                s = s.substring(lastSpaceIndex + 1);
                lastSpaceIndex = 0;
                lastIndexOf = 0;
            }
        }
        return height;
    }

    /**
     * Example with maxWidth 40, where "ab cd" measures 35 and "ab cd ef" measures 55: the spaces
     * at 2 and 5 both fit and no further space is found. The whole string is too wide, so "ab cd"
     * is drawn, then "ef" one line lower, and the returned y is two line heights below the start.
     */
    public final int drawWrapped(Graphics g, int x, int y, int maxWidth, String s) {
        int lastSpaceIndex = 0;
        int lastIndexOf = 0;

        while (lastIndexOf >= 0) {
            lastIndexOf = s.indexOf(" ", lastIndexOf + 1);
            if (lastIndexOf < 0) {
                // Only one more break happens here, so the tail after it is drawn whatever its
                // width.
                if (measureWidth(s) > maxWidth && lastSpaceIndex > 0) {
                    drawText(g, x, y, s.substring(0, lastSpaceIndex));
                    s = s.substring(lastSpaceIndex + 1);
                    y += getLineHeight();
                }
                drawText(g, x, y, s);
                return y + getLineHeight();

            }

            if (measureWidth(s.substring(0, lastIndexOf)) < maxWidth) {
                lastSpaceIndex = lastIndexOf;
            } else {
                if (lastSpaceIndex == 0) {
                    lastSpaceIndex = lastIndexOf;
                }
                drawText(g, x, y, s.substring(0, lastSpaceIndex));

                s = s.substring(lastSpaceIndex + 1);
                lastSpaceIndex = 0;
                lastIndexOf = 0;
                y += getLineHeight();
            }
        }
        return y;
    }

    /**
     * Draws one glyph with the pen at x and at y moved down by baselineOffset, and returns its
     * advance; a character found neither in the 'А' to 'я' range nor in the table uses glyph 90.
     */
    private int drawGlyph(Graphics g, int x, int y, char c) {
        y += baselineOffset;

        try {
            charIndex = 90;
            if (c >= 'А' && c <= 'я') {
                charIndex = c - 'А';
            } else {
                for (x1 = 64; x1 < charCount; ++x1) {
                    if (c == charset[x1]) {
                        charIndex = x1;
                        break;
                    }
                }
            }

            glyph = data[charIndex];

        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        // Each group of four values is one filled rectangle placed relative to the pen, so a row's
        // length must be a multiple of four.
        for (i = 0; i < glyph.length;) {
            g.fillRect(x + glyph[i],
                    y + glyph[i + 1],
                    glyph[i + 2],
                    glyph[i + 3]);
            i += 4;
        }
        return advance[charIndex];
    }
}
