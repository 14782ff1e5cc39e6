/**
 * The place of one animation in its sprite data: the action played, the frame shown, the ticks
 * spent on that frame and since the action started, and the action queued to follow.
 */
final class Checkpoint {
    short kind;
    short state;
    short nextSprite = -1;
    int frameTicks = 1;
    int ticks;
}
