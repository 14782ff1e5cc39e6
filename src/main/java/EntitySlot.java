/**
 * A slot of a saved list (GameState3.items, read as skills and subWeaponSkills: the level learned of each
 * sub-weapon specialty, 0 not learned; LevelData.blocks).
 */
final class EntitySlot {
    byte count;

    // The saved slot: u8 count (GameState3.readState, LevelData.readFrom).
    final int readFrom(byte[] data, int pos) {
        count = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        return pos;
    }

    // Writes what readFrom reads.
    final int writeTo(byte[] data, int pos) {
        pos = ResourceLoader.writeByte(data, pos, count);
        return pos;
    }
}
