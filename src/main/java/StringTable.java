/**
 * Two parallel 16-entry string arrays, names and values, indexed together.
 */
final class StringTable {
    String[] names = new String[16];
    String[] values = new String[16];
}
