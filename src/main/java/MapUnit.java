/** An entry point of a room (TileMap.units): where the player's actor appears when it comes in by exit id. */
final class MapUnit {
    boolean active;
    byte id;
    short cellX;
    short cellY;
}
