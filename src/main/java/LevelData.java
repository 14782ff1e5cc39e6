final class LevelData {
    EntitySlot[] blocks;
    SaveRecord[] animations;
    Actor tileset;
    byte version;

    LevelData() {
        blocks = new EntitySlot[9];
        animations = new SaveRecord[5];
        for (int i = 0; i < 9; i++) {
            blocks[i] = new EntitySlot();
        }
    }
}
