/**
 * Pairs two Menu objects, first and second, each created on construction.
 */
final class DoubleBuffer {
    Menu first;
    Menu second;

    DoubleBuffer() {
        first = new Menu();
        second = new Menu();
    }
}
