// Something shown for a while: a number or mark over an actor, or an achievement notice.
final class Popup {
    boolean active;
    int kind;
    int value;
    int x;
    int y;
    int timer;
    int life;
    Actor actor;
    String text;
}
