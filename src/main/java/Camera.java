/** A hotkey of the player (GameState3.hotkeys): what pressing it uses. */
final class Camera {
    // -1 nothing, 1 an item, 2 or 3 a skill
    int type = -1;
    // the item's global id or the skill's row
    int id = -1;
    // the skill group of a skill, below 0 the group selected at the time
    int group = -1;

    // The saved hotkey: s8 type, s16 id, s8 group (GameState3.readState).
    final int readFrom(byte[] data, int pos) {
        type = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        id = (short) ResourceLoader.readUnsigned(data, pos, 2);
        pos += 2;
        group = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        return pos;
    }

    // Writes what readFrom reads.
    final int writeTo(byte[] data, int pos) {
        pos = ResourceLoader.writeByte(data, pos, type);
        pos = ResourceLoader.writeShort(data, pos, id);
        pos = ResourceLoader.writeByte(data, pos, group);
        return pos;
    }
}
