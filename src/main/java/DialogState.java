/**
 * Plain holder of one dialog's open flag, tick count, progress, id and style.
 */
final class DialogState {
    boolean open;
    int ticks;
    KeyEvent progress = new KeyEvent(0);
    int dialogId;
    int style;
}
