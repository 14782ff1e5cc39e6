/**
 * Holds a short size and a boolean valid flag; it has no methods.
 */
final class RecordHeader {

    short size;
    boolean valid;
}
