final class LevelData {
    EntitySlot[] blocks;
    SaveRecord[] animations;
    Actor actor;
    byte version;

    LevelData() {
        blocks = new EntitySlot[9];
        animations = new SaveRecord[5];
        for (int i = 0; i < 9; i++) {
            blocks[i] = new EntitySlot();
        }
    }

    // Saves the blocks and the version; the animations slots and the actor are references set at run time.
    final int readFrom(byte[] data, int pos) {
        for (int i = 0; i < blocks.length; i++) {
            pos = blocks[i].readFrom(data, pos);
        }
        version = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        return pos;
    }

    final int writeTo(byte[] data, int pos) {
        for (int i = 0; i < blocks.length; i++) {
            pos = blocks[i].writeTo(data, pos);
        }
        pos = ResourceLoader.writeByte(data, pos, version);
        return pos;
    }
}
