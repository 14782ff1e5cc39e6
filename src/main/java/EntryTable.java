/**
 * Holds 114 entries, each with an enabled flag, a byte and a short, and copies them to and from a
 * byte array in three passes: all flags, then all bytes, then all shorts.
 */
final class EntryTable {
    boolean[] enabled;
    byte[] sizes;
    short[] offsets;
    // DialogController's name for sizes (tutorials 4 and 5 set entries 64 and 73 to 1)
    byte[] values;
    // BattleScene's name for offsets (the cooldown left of each of the 114 skills)
    short[] cooldowns;

    EntryTable() {
        enabled = new boolean[114];
        sizes = new byte[114];
        // values and cooldowns are the same arrays as sizes and offsets, so writing through one
        // name changes the other.
        values = sizes;
        offsets = new short[114];
        cooldowns = offsets;
    }

    /**
     * Returns the position just past the 456 bytes read (114 + 114 + 2 * 114).
     */
    final int readFrom(byte[] data, int pos) {
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = ResourceLoader.readUnsigned(data, pos, 1) != 0;
            pos++;
        }
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = (byte) ResourceLoader.readUnsigned(data, pos, 1);
            pos++;
        }
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = (short) ResourceLoader.readUnsigned(data, pos, 2);
            pos += 2;
        }
        return pos;
    }

    /**
     * Writes in the same order that readFrom reads, so the two must change together; returns the
     * position after the last byte.
     */
    final int writeTo(byte[] data, int pos) {
        for (int i = 0; i < enabled.length; i++) {
            pos = ResourceLoader.writeByte(data, pos, enabled[i] ? 1 : 0);
        }
        for (int i = 0; i < sizes.length; i++) {
            pos = ResourceLoader.writeByte(data, pos, sizes[i]);
        }
        for (int i = 0; i < offsets.length; i++) {
            pos = ResourceLoader.writeShort(data, pos, offsets[i]);
        }
        return pos;
    }
}
