/**
 * Holds one boolean and two short values; the constructor sets nothing.
 */
final class FlagRecord {
    boolean flag;
    short valueA;
    short valueB;

    FlagRecord() {
    }
}
