/**
 * Holds two long time values and an int delta; no methods.
 */
final class FrameTimer {
    long now;
    long last;
    int delta;
}
