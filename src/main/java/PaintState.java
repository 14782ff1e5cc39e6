/**
 * Graphics2's drawing state: colour, depth, alpha (0..32, 0 = opaque) and mode flags.
 */
final class PaintState {
    // the colour (0xRRGGBB)
    int originX;
    // the depth (Graphics2.setAlpha)
    int originY;
    // the alpha
    int clipMode;
    // the mode flags (Graphics2.TINT ... TURN)
    int clipFlags;
}
