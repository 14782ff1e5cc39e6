// The one-frame screen tint that boss attacks ask for (Renderer.fillBand, setBlink).
final class OverlayState {
    boolean visible;
    int color;
    int level;
    int range;
    boolean blink;
    int frame;
}
