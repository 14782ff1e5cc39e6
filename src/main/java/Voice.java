/**
 * Holds an index, a length, a SpriteFrame and an active flag, starting inactive.
 */
final class Voice {
    int index;
    SpriteFrame state;
    short length;
    boolean active;

    Voice() {
        state = new SpriteFrame();
        active = false;
    }
}
