// The caption with the stage name that slides in at the top of the stage play screen.
final class ToastState {
    int timer;
    boolean visible;
    int offset;
    int alpha;
    boolean pending;
    String text;
}
