/** A slot of a saved list (GameState3, LevelData): the global id it holds (-1 empty) and how many. */
final class EntitySlot {
    short id = -1;
    byte count;
}
