/**
 * Holds a flag, two bytes and a short, copies them from another record, and stores them as five
 * bytes in the order enabled, kind, count, value.
 */
final class SaveRecord extends BaseRecord {

    boolean enabled;
    byte kind;
    byte count;
    short value;

    /**
     * Copies only the four fields declared in this class.
     */
    final void copyFrom(SaveRecord o) {
        this.enabled = o.enabled;
        this.kind = o.kind;
        this.count = o.count;
        this.value = o.value;
    }

    final int writeTo(byte[] data, int pos) {
        int p = pos;
        p = ByteIO.writeByte(data, p, this.enabled ? 1 : 0);
        p = ByteIO.writeByte(data, p, this.kind);
        p = ResourceLoader.writeByte(data, p, this.count);
        p = ByteIO.writeShort(data, p, this.value);
        return p;
    }

    /**
     * Reads the same five bytes that writeTo writes and returns pos + 5; the (short) cast keeps
     * the low 16 bits, so 65535 reads back as -1.
     */
    final int readFrom(byte[] data, int pos) {
        int p = pos;
        int b = ByteIO.readUnsigned(data, p, 1);
        p++;
        this.enabled = b != 0;

        b = ByteIO.readUnsigned(data, p, 1);
        p++;
        this.kind = (byte) b;

        b = ByteIO.readUnsigned(data, p, 1);
        p++;
        this.count = (byte) b;

        this.value = (short) ByteIO.readUnsigned(data, p, 2);
        p += 2;

        return p;
    }
}
