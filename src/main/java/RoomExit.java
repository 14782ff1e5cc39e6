/**
 * Where a room exit leads: the room of the stage and the entry unit the player appears on.
 */
final class RoomExit {
    byte room;
    byte entry;
}
