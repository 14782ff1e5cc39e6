final class SessionState {
    Cursor sound;
    ConfigStore input;
    KeyEvent[] layers;
    int progress;
    Menu scores;
    Checkpoint checkpoint;
    PackedRecord settings;

    // The state of the death and revive screen (MenuScreen, sub-kind 4): sound is the sub-state shown now,
    // input the dialog box of the sub-states 2 and 4 to 10, layers the button chosen in each sub-state,
    // settings the death fade and the move of the hero to the centre (sub-states 0 and 9), scores and
    // checkpoint the animation drawn over the hero when the fade is done (GameScreen2 loads /r/98.sp1 into it).

    // SceneController's name for sound
    Cursor stateCursor;
    // SceneController's name for input
    ConfigStore dialog;
    // SceneController's name for layers
    KeyEvent[] cursors;
    // SceneController's name for settings
    PackedRecord fade;
    // SceneController's name for scores
    Menu reviveAnim;
    // GameScreen2's name for scores
    Menu frames;
    // SceneController's name for checkpoint
    Checkpoint reviveAction;

    SessionState() {
        sound = new Cursor();
        input = new ConfigStore();
        layers = new KeyEvent[11];
        scores = new Menu();
        checkpoint = new Checkpoint();
        settings = new PackedRecord();
        for (int i = 0; i < 11; i++)
            layers[i] = new KeyEvent(0);
        stateCursor = sound;
        dialog = input;
        cursors = layers;
        fade = settings;
        reviveAnim = scores;
        frames = scores;
        reviveAction = checkpoint;

    }
}
