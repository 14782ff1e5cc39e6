/**
 * Reads and writes a rectangle as four 4-byte fields in the order left, top, right, bottom, each
 * method returning the byte position just after what it handled.
 */
final class Rect2 {
    int left;
    int top;
    int right;
    int bottom;

    /**
     * Each field is read unsigned from the next 4 bytes; starting at pos 8, 16 bytes are used and
     * 24 is returned.
     */
    final int readFrom(byte[] data, int pos) {
        left = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        top = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        right = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        bottom = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        return pos;
    }

    /**
     * Writes in the same order readFrom reads, so data written here reads back with it; each
     * writeInt result is the position for the next field.
     */
    final int writeTo(byte[] data, int pos) {
        pos = ResourceLoader.writeInt(data, pos, left);
        pos = ResourceLoader.writeInt(data, pos, top);
        pos = ResourceLoader.writeInt(data, pos, right);
        pos = ResourceLoader.writeInt(data, pos, bottom);
        return pos;
    }
}
