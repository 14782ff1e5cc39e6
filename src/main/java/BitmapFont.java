/*
 * Reads a bitmap font from a .kdmf resource and draws strings with it one pixel at a time. load
 * fills the glyph table; drawString then measures the text with measureString, moves the origin
 * for the anchor bits, copies each character's glyph into currentGlyph and has drawGlyph plot its
 * set bits. getInstance hands out one shared font, created on first use.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private static BitmapFont instance;
    private int glyphRows;
    private int glyphCols;
    private String charset;
    private int charCount;
    private int spacing;
    private int[] widths;
    private int[] glyphData;
    private int[] currentGlyph;
    private int glyphWidthBits;
    private int glyphSize;

    public BitmapFont() {
        charset = "";
    }

    public static BitmapFont getInstance() {
        if (instance == null) {
            instance = new BitmapFont();
        }
        return instance;
    }

    /**
     * Reads in order: rows and cols bytes, a big-endian 16-bit count, that many two-byte chars,
     * spacing, two widths, then count*rows*cols glyph bytes. DataInputStream wraps the same
     * stream, so both kinds of read advance one position. Any exception is printed, and the fields
     * read so far stay set.
     */
    public final void load(String fontName) {
        try {
            InputStream inputStream = getClass().getResourceAsStream(
                new StringBuffer().append("/").append(fontName).append(".kdmf").toString());
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            glyphRows = inputStream.read();
            glyphCols = inputStream.read();
            glyphSize = glyphRows * glyphCols;
            currentGlyph = new int[glyphSize];
            charCount = (inputStream.read() << 8) + inputStream.read();
            glyphWidthBits = charCount * glyphRows * glyphCols;
            for (int i = 0; i < charCount; i++) {
                String str = charset;
                charset = new StringBuffer().append(str).append(dataInputStream.readChar()).toString();
            }
            spacing = inputStream.read();
            // widths[0] is the advance of chars 127 and above; widths[1] is the height that the
            // vertical anchors use.
            widths = new int[2];
            for (int i = 0; i < 2; i++) {
                widths[i] = inputStream.read();
            }
            glyphData = new int[glyphWidthBits];
            for (int i = 0; i < glyphWidthBits; i++) {
                glyphData[i] = inputStream.read();
            }
            inputStream.close();
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        // Text is always drawn two pixels below the requested y.
        y += 2;
        int len = text.length();
        int offset = 0;
        int textWidth = measureString(text);
        // The bits follow MIDP Graphics anchors: RIGHT (8) and BOTTOM (32) subtract the full size,
        // HCENTER (1) half the width, and VCENTER (2) or BASELINE (64) half of widths[1].
        if ((anchor & 8) != 0) {
            x -= textWidth;
        }
        if ((anchor & 32) != 0) {
            y -= widths[1];
        }
        if ((anchor & 1) != 0) {
            x -= textWidth >> 1;
        }
        if ((anchor & 2) != 0 || (anchor & 64) != 0) {
            y -= widths[1] >> 1;
        }
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int index = charset.indexOf(ch);
            // A character missing from charset is drawn with the last glyph in the table.
            if (index == -1) {
                System.arraycopy(glyphData, (charCount - 1) * glyphSize, currentGlyph, 0, glyphSize);
            } else {
                System.arraycopy(glyphData, index * glyphSize, currentGlyph, 0, glyphSize);
            }
            // This advance rule must match measureString, or right and centre anchoring drift.
            if (ch < 127) {
                drawGlyph(graphics, x + offset, y);
                offset += spacing;
            } else {
                drawGlyph(graphics, x + offset, y);
                offset += widths[0];
            }
        }
    }

    private void drawGlyph(Graphics graphics, int x, int y) {
        for (int row = 0; row < glyphRows; row++) {
            for (int col = 0; col < glyphCols; col++) {
                for (int bit = 0; bit < 8; bit++) {
                    // Each row is glyphCols bytes of 8 pixels, with the most significant bit
                    // leftmost; byte 0xA0 at col 1 plots x+8 and x+10.
                    if ((currentGlyph[row * glyphCols + col] & (128 >> bit)) != 0) {
                        graphics.drawLine(x + (col << 3) + bit, y + row, x + (col << 3) + bit, y + row);
                    }
                }
            }
        }
    }

    /**
     * With spacing 6 and widths[0] 12, "Ab" plus one char at 127 or above gives 6+6+12 = 24.
     */
    public final int measureString(String text) {
        int len = text.length();
        int sum = 0;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch < 127) {
                sum += spacing;
            } else {
                sum += widths[0];
            }
        }
        return sum;
    }
}
