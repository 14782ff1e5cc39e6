final class ButtonState {
    boolean pressed;
    int x;
    int y;
    int id;
}
