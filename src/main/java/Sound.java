// A scrolling list: the selected row, the first row shown, the number of rows shown and the
// number of rows in all (Renderer.initList, handleListInput).
final class Sound {
    KeyEvent cursor = new KeyEvent(0);
    // MainScreen's name for cursor
    KeyEvent selectedItem = cursor;
    int top;
    int visible;
    int total;
    // moving past the last row goes back to the first one
    boolean wrap;
}
