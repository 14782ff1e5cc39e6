/**
 * Mutable integer x/y pair with no behaviour of its own.
 */
final class Point2 {
    int x;
    int y;
}
