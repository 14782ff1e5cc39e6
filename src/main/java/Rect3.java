/**
 * Holds four int edge values: left, top, right and bottom.
 */
final class Rect3 {
    int left;
    int top;
    int right;
    int bottom;

    Rect3() {
    }
}
