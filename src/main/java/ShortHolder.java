/**
 * Mutable holder for a single short, changed in place by whoever holds it.
 */
final class ShortHolder {
    short value;
}
