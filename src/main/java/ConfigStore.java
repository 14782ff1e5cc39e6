// A dialog box: size, title, text, its buttons and the button chosen
// (Renderer.openDialog, handleKey, drawDialog).
final class ConfigStore {
    // -1 no buttons (a message that the caller closes), 0 one button, 1 two buttons
    int type;
    // the text scrolls with up/down instead of moving between the buttons
    boolean scrollable;
    int width;
    int height;
    String title;
    String text;
    // first text line shown when the text is taller than the box
    int scroll;
    ButtonState[] buttons = new ButtonState[2];
    KeyEvent selection = new KeyEvent(0);
    // MainScreen's and StageScreen's name for buttons
    ButtonState[] frames = buttons;
    // MainScreen's name for selection
    KeyEvent choice = selection;
    // MenuScreen's name for selection
    KeyEvent selected = selection;
    // SceneController's name for selection
    KeyEvent cursor = selection;

    ConfigStore() {
        for (int i = 0; i < 2; i++) {
            buttons[i] = new ButtonState();
        }
    }
}
