final class EntryTable {
    boolean[] enabled;
    byte[] sizes;
    short[] offsets;

    EntryTable() {
        enabled = new boolean[114];
        sizes = new byte[114];
        offsets = new short[114];
    }
}
