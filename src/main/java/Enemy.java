/** A worn piece of the profile (GameState3, ten of them): the piece and how far it was enhanced. */
final class Enemy {
    // global id of the piece, -1 none
    short id = -1;
    // enhancement level, 0 none
    byte enhance;
}
