final class SessionState {
    Cursor sound;
    ConfigStore input;
    KeyEvent[] layers;
    int frame;
    Menu scores;
    Checkpoint checkpoint;
    PackedRecord settings;

    // The state of the death and revive screen (MenuScreen, sub-kind 4) as it is read:
    // the sub-state shown now,
    Cursor stateCursor = new Cursor();
    // the dialog box of the sub-states 2 and 4 to 10 and the button chosen in each sub-state,
    ConfigStore dialog = new ConfigStore();
    KeyEvent[] cursors = new KeyEvent[11];
    // the death fade and the move of the hero to the centre (sub-states 0 and 9),
    PackedRecord fade = new PackedRecord();
    // the animation drawn over the hero when the fade is done (GameScreen2 loads /r/98.sp1 into it),
    Menu reviveAnim = new Menu();
    Checkpoint reviveAction = new Checkpoint();
    // the step of the waiting bar of sub-state 5 (0..10).
    int progress;

    SessionState() {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = new KeyEvent(0);
        }
        sound = new Cursor();
        input = new ConfigStore();
        layers = new KeyEvent[11];
        scores = new Menu();
        checkpoint = new Checkpoint();
        settings = new PackedRecord();
        for (int i = 0; i < 11; i++)
            layers[i] = new KeyEvent(0);

    }
}
