final class PackedRecord {
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    short shortA;
    short shortB;
    short shortC;
    short shortD;

    // The death fade of MenuScreen (SessionState.settings, SceneController's data.fade): the stage darkens
    // first, then after a short wait the hero moves in a few steps from where it fell to the centre of the screen.
    byte phase;    // 0 darkening, 1 moving
    byte alpha;    // darkness 32 down to 0 while darkening, then the steps left of the move
    byte step;     // frames left of the wait before the move
    byte done;     // counts the end of the animation drawn over the hero
    short startX;  // where the hero fell
    short startY;
    short curX;    // where the hero is drawn now
    short curY;

    PackedRecord() {
    }
}
