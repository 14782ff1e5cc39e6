/**
 * Holds a progress count, a shown-at time, a timeout flag and logo state.
 */
final class Session2 {
    int progress;
    long shownAt;
    boolean timedOut;
    Cursor stateCursor = new Cursor();
    ConfigStore dialog = new ConfigStore();
    Menu logoAnim = new Menu();
    Checkpoint logoAction = new Checkpoint();
}
