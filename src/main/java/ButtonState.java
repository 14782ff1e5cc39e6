final class ButtonState {
    boolean pressed;
    int x;
    int y;
    int id;
    // size and caption of a dialog button (Renderer.setButtonSize, setButtonLabel)
    int width;
    int height;
    String label;
}
