// A scroll bar beside a list: the row it points at, the number of rows, and its width and
// height in pixels (Renderer.initScrollList, handleScrollInput, drawScrollBar).
final class Effects {
    KeyEvent cursor = new KeyEvent(0);
    int total;
    int width;
    int height;
    boolean wrap;
}
