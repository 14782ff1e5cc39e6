final class EntryTable {
    boolean[] enabled;
    byte[] sizes;
    short[] offsets;

    EntryTable() {
        enabled = new boolean[114];
        sizes = new byte[114];
        offsets = new short[114];
    }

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
