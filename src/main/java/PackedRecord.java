final class PackedRecord {
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    short shortA;
    short shortB;
    short shortC;
    short shortD;

    // The death fade of MenuScreen (SessionState.fade): phase 0 darkens the stage by alpha
    // (32 down to 0), phase 1 moves the hero from where it fell (startX, startY) to the centre
    // of the screen (curX, curY: the place it is drawn at), one step every few frames (step);
    // done counts the end of the animation drawn over it.
    byte phase;
    byte alpha;
    byte step;
    byte done;
    short startX;
    short startY;
    short curX;
    short curY;

    PackedRecord() {
    }
}
