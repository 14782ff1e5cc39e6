/**
 * Holds one saved level record: nine EntitySlot blocks, five references into bag pools, an actor
 * and a version byte. readFrom and writeTo walk the same layout, so a change to one needs the same
 * change in the other.
 */
final class LevelData {
    EntitySlot[] blocks;
    SaveRecord[] animations;
    Actor actor;
    byte version;

    LevelData() {
        blocks = new EntitySlot[9];
        // The five slots start empty (null) and are filled by readFrom.
        animations = new SaveRecord[5];
        for (int i = 0; i < 9; i++) {
            blocks[i] = new EntitySlot();
        }
    }

    // Saves the blocks, the version and which bag record each stone slot (animations) holds:
    // bag * pool size + slot, or -1 for an empty slot. The actor is set at run time.
    final int readFrom(byte[] data, int pos, Channel[] bags) {
        for (int i = 0; i < blocks.length; i++) {
            pos = blocks[i].readFrom(data, pos);
        }
        version = (byte) ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        // Decoding uses bag 0's pool length for every bag: with a length of 20, a stored 47 is bag
        // 2, slot 7.
        int size = bags[0].pool.length;
        for (int i = 0; i < animations.length; i++) {
            // Casting to short makes an empty slot written as -1 come back negative.
            int at = (short) ResourceLoader.readUnsigned(data, pos, 2);
            pos += 2;
            animations[i] = at < 0 ? null : bags[at / size].pool[at % size];
        }
        return pos;
    }

    final int writeTo(byte[] data, int pos, Channel[] bags) {
        for (int i = 0; i < blocks.length; i++) {
            pos = blocks[i].writeTo(data, pos);
        }
        pos = ResourceLoader.writeByte(data, pos, version);
        for (int i = 0; i < animations.length; i++) {
            int at = -1;
            // Searches every bag by identity; a record found in none is saved as -1, and if it is
            // found more than once the last match wins.
            for (int b = 0; b < bags.length; b++) {
                for (int k = 0; k < bags[b].pool.length; k++) {
                    if (bags[b].pool[k] == animations[i]) {
                        at = b * bags[b].pool.length + k;
                    }
                }
            }
            pos = ResourceLoader.writeShort(data, pos, at);
        }
        return pos;
    }
}
