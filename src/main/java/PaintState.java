/**
 * Graphics2's drawing state: colour, depth, alpha (0..32, 0 = opaque) and mode flags.
 */
final class PaintState {
    int originX;
    int originY;
    int clipMode;
    int clipFlags;
}
