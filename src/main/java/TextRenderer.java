import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text on the canvas's current Graphics with a system font. Text wraps at the wrap width
 * and takes the data's markup: '/' or '\n' starts a new line, "/c" and a digit changes the colour
 * (0 is the colour set with setColor), and a '/' before a digit is drawn as it is ("3/5").
 * Anchors: 0 left top, 1 centre top, 2 right top, 3 left middle, 4 centre middle, 5 right middle,
 * 6 left bottom, 7 centre bottom, 8 right bottom. Styles: 1 adds a shadow, 2 an outline.
 */
final class TextRenderer {
    static final int[] PALETTE = {
        0, 0xFF0000, 0x00FF00, 0x3E73BA, 0xFFFF00, 0xFF9200, 0x926DFF, 0x808080, 0x000000, 0xFFFFFF
    };

    public FontInfo font;
    public Graphics2 camera;
    public GameScreen2 screen;
    int color = 0xFFFFFF;
    private int wrapWidth;
    // the lines of the last layout: first and last character, width, colour at the start
    private int lineCount;
    private int[] lineStart = new int[16];
    private int[] lineEnd = new int[16];
    private int[] lineWidth = new int[16];
    private int[] lineColor = new int[16];

    public TextRenderer() {
        screen = GameScreen2.instance;
        font = new FontInfo();
        font.face = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font.size = font.face.getHeight();
        wrapWidth = GameScreen2.screenWidth - 20;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setWrapWidth(int width) {
        wrapWidth = width;
    }

    // SceneController's name for setWrapWidth
    public final void setSize(int width) {
        setWrapWidth(width);
    }

    // StageScreen's name for setWrapWidth
    public final void setWidth(int width) {
        setWrapWidth(width);
    }

    // MainScreen's, MenuScreen's and SelectMenu's name for setWrapWidth
    public final void setAlpha(int width) {
        setWrapWidth(width);
    }

    private int lineHeight() {
        return Math.max(font.size + 2, font.face.getHeight());
    }

    /** The width of the widest line of s, without wrapping. */
    public final int stringWidth(String s) {
        layout(s, 0);
        int widest = 0;
        for (int i = 0; i < lineCount; i++) {
            widest = Math.max(widest, lineWidth[i]);
        }
        return widest;
    }

    /** The height of s wrapped at the given width. */
    public final int measureHeight(String s, int width) {
        layout(s, width);
        return lineCount * lineHeight();
    }

    public final void drawString(int x, int y, String s) {
        draw(s, x, y, 0, 0, -1);
    }

    public final void drawString(int x, int y, String s, int anchor, int style) {
        draw(s, x, y, anchor, style, -1);
    }

    // StageScreen's, MenuScreen's and SelectMenu's name for drawString
    public final void drawText(int x, int y, String s, int anchor, int style) {
        drawString(x, y, s, anchor, style);
    }

    // CraftingMenu's name for drawString
    public final void drawText(int x, int y, String s) {
        drawString(x, y, s);
    }

    // BattleScene's name for drawString
    public final void drawAligned(int x, int y, String s, int anchor, int style) {
        drawString(x, y, s, anchor, style);
    }

    /**
     * Draws s as it is typed: only the first progress.value characters, and one more each call.
     * Returns true once all of it shows. A null progress shows it all.
     */
    public final boolean drawText(String s, int x, int y, KeyEvent progress, int anchor) {
        int limit = progress == null ? -1 : progress.value;
        draw(s, x, y, anchor, 0, limit);
        if (progress == null) {
            return true;
        }
        int total = visibleLength(s);
        if (limit < total) {
            progress.value++;
        }
        return limit >= total;
    }

    /** The number of characters of s that are drawn (markup left out). */
    private int visibleLength(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            int skip = markup(s, i);
            if (skip > 0) {
                i += skip - 1;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * At s[i]: 0 for a character that is drawn, otherwise the length of the markup there
     * (1 for a line break, 3 for a colour).
     */
    private static int markup(String s, int i) {
        char ch = s.charAt(i);
        if (ch == '\n') {
            return 1;
        }
        if (ch != '/') {
            return 0;
        }
        if (i + 1 < s.length()) {
            char next = s.charAt(i + 1);
            if (next >= '0' && next <= '9') {
                return 0;
            }
            if (next == 'c' && i + 2 < s.length() && s.charAt(i + 2) >= '0' && s.charAt(i + 2) <= '9') {
                return 3;
            }
        }
        return 1;
    }

    private int colorOf(String s, int i) {
        int index = s.charAt(i + 2) - '0';
        return index == 0 ? color : PALETTE[index];
    }

    /** Splits s into lines at its line breaks and, when width > 0, where a line gets wider. */
    private void layout(String s, int width) {
        Font face = font.face;
        lineCount = 0;
        int start = 0;
        int lineW = 0;
        int current = color;
        int startColor = color;
        int i = 0;
        while (i < s.length()) {
            int skip = markup(s, i);
            if (skip == 3) {
                current = colorOf(s, i);
                i += 3;
                continue;
            }
            if (skip == 1) {
                addLine(start, i, lineW, startColor);
                i++;
                start = i;
                lineW = 0;
                startColor = current;
                continue;
            }
            int w = face.charWidth(s.charAt(i));
            if (width > 0 && lineW > 0 && lineW + w > width) {
                addLine(start, i, lineW, startColor);
                start = i;
                lineW = 0;
                startColor = current;
            }
            lineW += w;
            i++;
        }
        addLine(start, s.length(), lineW, startColor);
    }

    private void addLine(int start, int end, int width, int startColor) {
        if (lineCount == lineStart.length) {
            int[] a = new int[lineCount * 2];
            int[] b = new int[lineCount * 2];
            int[] c = new int[lineCount * 2];
            int[] d = new int[lineCount * 2];
            System.arraycopy(lineStart, 0, a, 0, lineCount);
            System.arraycopy(lineEnd, 0, b, 0, lineCount);
            System.arraycopy(lineWidth, 0, c, 0, lineCount);
            System.arraycopy(lineColor, 0, d, 0, lineCount);
            lineStart = a;
            lineEnd = b;
            lineWidth = c;
            lineColor = d;
        }
        lineStart[lineCount] = start;
        lineEnd[lineCount] = end;
        lineWidth[lineCount] = width;
        lineColor[lineCount] = startColor;
        lineCount++;
    }

    /** Draws s wrapped at the wrap width; limit < 0 draws all, otherwise that many characters. */
    private void draw(String s, int x, int y, int anchor, int style, int limit) {
        if (s == null) {
            return;
        }
        Graphics g = GameScreen2.instance.currentGraphics;
        Font face = font.face;
        g.setFont(face);
        layout(s, wrapWidth);
        anchor %= 9;
        if (anchor < 0) {
            anchor = 0;
        }
        int h = anchor % 3;
        int v = anchor / 3;
        int lineH = lineHeight();
        int top = y - v * (lineCount * lineH) / 2;
        int drawn = 0;
        for (int line = 0; line < lineCount; line++) {
            int lx = x - h * lineWidth[line] / 2;
            int ly = top + line * lineH + (lineH - face.getHeight()) / 2;
            int current = lineColor[line];
            StringBuffer run = new StringBuffer();
            for (int i = lineStart[line]; i < lineEnd[line]; i++) {
                if (limit >= 0 && drawn >= limit) {
                    break;
                }
                if (markup(s, i) == 3) {
                    lx = drawRun(g, run, lx, ly, current, style);
                    current = colorOf(s, i);
                    i += 2;
                    continue;
                }
                run.append(s.charAt(i));
                drawn++;
            }
            drawRun(g, run, lx, ly, current, style);
            if (limit >= 0 && drawn >= limit) {
                break;
            }
        }
    }

    /** Draws a run of one colour with the style; returns the x after it. */
    private int drawRun(Graphics g, StringBuffer run, int x, int y, int runColor, int style) {
        if (run.length() == 0) {
            return x;
        }
        String text = run.toString();
        run.setLength(0);
        int anchor = Graphics.TOP | Graphics.LEFT;
        if ((style & 3) != 0) {
            g.setColor(0);
            if ((style & 2) != 0) {
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x, y - 1, anchor);
                g.drawString(text, x, y + 1, anchor);
            }
            if ((style & 1) != 0) {
                g.drawString(text, x + 1, y + 1, anchor);
            }
        }
        g.setColor(runColor);
        g.drawString(text, x, y, anchor);
        return x + font.face.stringWidth(text);
    }
}
