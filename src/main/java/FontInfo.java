/*
 * Pairs an int size with a MIDP lcdui Font; holds no behaviour.
 */
import javax.microedition.lcdui.Font;

final class FontInfo {
    int size;
    Font face;
}
