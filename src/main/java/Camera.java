/** A hotkey of the player (GameState3.hotkeys): what pressing it uses. */
final class Camera {
    // -1 nothing, 1 an item, 2 or 3 a skill
    int type = -1;
    // the item's global id or the skill's row
    int id = -1;
    // the skill group of a skill, below 0 the group selected at the time
    int group = -1;
}
