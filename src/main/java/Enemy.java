/** A worn piece of the profile (GameState3, ten of them): the piece and how far it was enhanced. */
final class Enemy {
    // global id of the piece, -1 none
    short id = -1;
    // enhancement level, 0 none
    byte enhance;

    // The saved piece: u16 id, u8 enhancement (GameState3.readState).
    final int readFrom(byte[] data, int pos) {
        id = (short) ResourceLoader.readUnsigned(data, pos, 2);
        pos += 2;
        enhance = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        return pos;
    }

    // Writes what readFrom reads.
    final int writeTo(byte[] data, int pos) {
        pos = ResourceLoader.writeShort(data, pos, id);
        pos = ResourceLoader.writeByte(data, pos, enhance);
        return pos;
    }
}
