final class SessionState {
    Cursor sound;
    ConfigStore input;
    KeyEvent[] layers;
    int frame;
    Menu scores;
    Checkpoint checkpoint;
    PackedRecord settings;

    SessionState() {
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
