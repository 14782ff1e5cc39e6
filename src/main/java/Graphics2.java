import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws on the canvas's current Graphics (GameScreen2.currentGraphics) with a drawing state:
 * colour, alpha, mode flags (setPaint) and depth (setAlpha).
 * <ul>
 * <li>alpha runs from 0 to 32; fills with an alpha from 1 to 31 are translucent, 0 or 32 opaque.</li>
 * <li>0x10 (TINT): images take the colour, fully at alpha 0, by alpha/32 otherwise.</li>
 * <li>0x20 (FADE): images are translucent: alpha/32, or (32 - depth)/32 when alpha is 0.</li>
 * <li>0x40 (SHADE): images are darkened towards the colour: alpha 32 keeps them, 0 leaves
 * a silhouette in the colour.</li>
 * <li>0x100 (GRAY): images lose their colour, fully at alpha 0, by alpha/32 otherwise.</li>
 * <li>0x800 mirrors images left to right, 0x1000 flips them upside down, 0x2000 turns them
 * half round.</li>
 * </ul>
 */
final class Graphics2 {
    static final int TINT = 0x10;
    static final int FADE = 0x20;
    static final int SHADE = 0x40;
    static final int GRAY = 0x100;
    static final int MIRROR = 0x800;
    static final int FLIP = 0x1000;
    static final int TURN = 0x2000;

    public PaintState state;
    // the last translucent or changed picture made (from GameScreen2.pixelBuffer), kept while
    // the same one is drawn again; key: the image it came from (null for a fill) and the values
    Image currentImage;
    Image sourceImage;
    private int[] key = new int[9];
    private int[] source;

    public Graphics2() {
        state = new PaintState();
    }

    public static int rgb(int red, int green, int blue) {
        return (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int screenWidth() {
        return GameScreen2.screenWidth;
    }

    public static int screenHeight() {
        return GameScreen2.screenHeight;
    }

    private static Graphics target() {
        return GameScreen2.instance.currentGraphics;
    }

    /** Starts a frame: the whole screen is drawable again and the state is the default one. */
    public final void update() {
        target().setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        state.originY = 0;
        resetPaint();
    }

    /** Sets the colour, the alpha (0..32) and the mode flags. */
    // SpriteManager's name for setPaint
    public final void setState(int color, int alpha, int flags) {
        setPaint(color, alpha, flags);
    }

    public final void setPaint(int color, int alpha, int flags) {
        state.originX = color;
        state.clipMode = alpha;
        state.clipFlags = flags;
    }

    public final void resetPaint() {
        state.originX = 0;
        state.clipMode = 0;
        state.clipFlags = 0;
    }

    /** Sets the depth; sprite parts above depth 0 are drawn with FADE. */
    public final void setAlpha(int depth) {
        state.originY = depth;
    }

    // BattleScene's and GameScreen3's name for setPaint
    public final void setColor(int color, int alpha, int flags) {
        setPaint(color, alpha, flags);
    }

    // StageScreen's and SceneController's name for setPaint
    public final void setBlend(int color, int alpha, int flags) {
        setPaint(color, alpha, flags);
    }

    // OptionsMenu's name for setPaint
    public final void setColorMode(int color, int alpha, int flags) {
        setPaint(color, alpha, flags);
    }

    // MenuScreen's and SelectMenu's name for setPaint
    public final void setFill(int color, int alpha, int flags) {
        setPaint(color, alpha, flags);
    }

    // BattleScene's name for resetPaint
    public final void resetState() {
        resetPaint();
    }

    // StageScreen's name for resetPaint
    public final void resetBlend() {
        resetPaint();
    }

    // GameScreen3's, MenuScreen's and SelectMenu's name for resetPaint
    public final void flush() {
        resetPaint();
    }

    // OptionsMenu's name for resetPaint
    public final void resetMode() {
        resetPaint();
    }

    // MainScreen's name for resetPaint
    public final void reset() {
        resetPaint();
    }

    // SceneController's name for resetPaint
    public final void endLayer() {
        resetPaint();
    }

    // SceneController's name for clear
    public final void clearScreen() {
        clear();
    }

    // StageScreen's name for clear
    public final void saveState() {
        clear();
    }

    // GameScreen3's name for setAlpha
    public final void fill(int depth) {
        setAlpha(depth);
    }

    // MainScreen's name for setAlpha
    public final void setDepth(int depth) {
        setAlpha(depth);
    }

    // SceneController's name (GameScreen3's screenFx) for clear
    public final void flash() {
        clear();
    }

    // SceneController's name (GameScreen3's screenFx) for resetPaint
    public final void begin() {
        resetPaint();
    }

    // SceneController's other name (GameScreen3's screenFx) for resetPaint
    public final void end() {
        resetPaint();
    }

    // SceneController's name (GameScreen3's screenFx) for setAlpha
    public final void setLevel(int depth) {
        setAlpha(depth);
    }

    /** Fills the screen black. */
    public final void clear() {
        Graphics g = target();
        g.setColor(0);
        g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
    }

    /** Fills the screen white. */
    public final void beginLayer() {
        Graphics g = target();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
    }

    public final void fillRect(int x, int y, int width, int height) {
        Graphics g = target();
        int alpha = state.clipMode;
        if (alpha <= 0 || alpha >= 32) {
            g.setColor(state.originX);
            g.fillRect(x, y, width, height);
            return;
        }
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int w = right - left;
        int h = bottom - top;
        int argb = (alpha * 255 >> 5) << 24 | state.originX & 0xFFFFFF;
        if (!cached(null, argb, 0, w, h, 0, 0, 0, 0, 0)) {
            int[] pixels = GameScreen2.instance.allocPixels(w, h);
            for (int i = w * h - 1; i >= 0; i--) {
                pixels[i] = argb;
            }
            currentImage = Image.createRGBImage(pixels, w, h, true);
        }
        g.drawImage(currentImage, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /** True when currentImage was made from the same image and values; otherwise keeps them. */
    private boolean cached(Image from, int a, int b, int c, int d, int e, int f, int g, int h, int i) {
        int[] k = key;
        if (currentImage != null && sourceImage == from && k[0] == a && k[1] == b && k[2] == c && k[3] == d
                && k[4] == e && k[5] == f && k[6] == g && k[7] == h && k[8] == i) {
            return true;
        }
        sourceImage = from;
        k[0] = a;
        k[1] = b;
        k[2] = c;
        k[3] = d;
        k[4] = e;
        k[5] = f;
        k[6] = g;
        k[7] = h;
        k[8] = i;
        return false;
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        Graphics g = target();
        g.setColor(state.originX);
        g.drawLine(x1, y1, x2, y2);
    }

    /** Draws a horizontal line width pixels long. */
    public final void drawHLine(int x, int y, int width) {
        if (width <= 0) {
            return;
        }
        Graphics g = target();
        g.setColor(state.originX);
        g.drawLine(x, y, x + width - 1, y);
    }

    /**
     * Draws the region (sx, sy, width, height) of an image with its top left corner at (x, y);
     * a width or height of 0 takes the image's.
     */
    public final void drawRegion(int x, int y, int width, int height, SpriteFrame frame, int sx, int sy) {
        drawImage(x, y, width, height, frame, sx, sy, 0);
    }

    /** Like drawRegion, each pixel drawn as a square of (1 << scaleShift) pixels. */
    public final void drawImage(int x, int y, int width, int height, SpriteFrame frame, int sx, int sy, int scaleShift) {
        if (frame == null || frame.image == null) {
            return;
        }
        Image image = frame.image;
        if (width <= 0 || sx + width > image.getWidth()) {
            width = image.getWidth() - sx;
        }
        if (height <= 0 || sy + height > image.getHeight()) {
            height = image.getHeight() - sy;
        }
        if (width <= 0 || height <= 0 || sx < 0 || sy < 0) {
            return;
        }
        int flags = state.clipFlags;
        boolean mirror = (flags & MIRROR) != 0;
        boolean flip = (flags & FLIP) != 0;
        if ((flags & TURN) != 0) {
            mirror = !mirror;
            flip = !flip;
        }
        if ((flags & (TINT | FADE | SHADE | GRAY)) == 0 && scaleShift <= 0) {
            int transform = Sprite.TRANS_NONE;
            if (mirror && flip) {
                transform = Sprite.TRANS_ROT180;
            } else if (mirror) {
                transform = Sprite.TRANS_MIRROR;
            } else if (flip) {
                transform = Sprite.TRANS_MIRROR_ROT180;
            }
            target().drawRegion(image, sx, sy, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (scaleShift < 0) {
            scaleShift = 0;
        }
        int outWidth = width << scaleShift;
        int outHeight = height << scaleShift;
        if (!cached(image, sx, sy, width, height, scaleShift, flags, state.originX, state.clipMode, state.originY)) {
            if (source == null || source.length < width * height) {
                source = new int[width * height];
            }
            image.getRGB(source, 0, width, sx, sy, width, height);
            int[] pixels = GameScreen2.instance.allocPixels(outWidth, outHeight);
            for (int oy = 0; oy < outHeight; oy++) {
                int row = oy >> scaleShift;
                if (flip) {
                    row = height - 1 - row;
                }
                for (int ox = 0; ox < outWidth; ox++) {
                    int column = ox >> scaleShift;
                    if (mirror) {
                        column = width - 1 - column;
                    }
                    pixels[oy * outWidth + ox] = paint(source[row * width + column], flags);
                }
            }
            currentImage = Image.createRGBImage(pixels, outWidth, outHeight, true);
        }
        target().drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** One pixel changed by the modes in flags. */
    private int paint(int pixel, int flags) {
        int a = pixel >>> 24;
        if (a == 0) {
            return 0;
        }
        int r = pixel >> 16 & 0xFF;
        int g = pixel >> 8 & 0xFF;
        int b = pixel & 0xFF;
        int color = state.originX;
        int cr = color >> 16 & 0xFF;
        int cg = color >> 8 & 0xFF;
        int cb = color & 0xFF;
        int alpha = state.clipMode;
        int amount = alpha <= 0 || alpha >= 32 ? 32 : alpha;
        if ((flags & SHADE) != 0) {
            int keep = alpha < 0 ? 0 : alpha > 32 ? 32 : alpha;
            r = cr + (r - cr) * keep / 32;
            g = cg + (g - cg) * keep / 32;
            b = cb + (b - cb) * keep / 32;
        }
        if ((flags & TINT) != 0) {
            r += (cr - r) * amount / 32;
            g += (cg - g) * amount / 32;
            b += (cb - b) * amount / 32;
        }
        if ((flags & GRAY) != 0) {
            int gray = r * 77 + g * 150 + b * 29 >> 8;
            r += (gray - r) * amount / 32;
            g += (gray - g) * amount / 32;
            b += (gray - b) * amount / 32;
        }
        if ((flags & FADE) != 0) {
            int opacity = alpha;
            if (alpha <= 0 || alpha >= 32) {
                int depth = state.originY < 0 ? 0 : state.originY > 32 ? 32 : state.originY;
                opacity = 32 - depth;
            }
            a = a * opacity / 32;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }
}
