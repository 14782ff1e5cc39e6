// A caption box that slides in from the left or right edge (GameScreen3's script messages).
final class Button {
    boolean active;
    boolean fromRight;
    short x;
    short y;
    short width;
    short height;
    String text;
    int age;
}
