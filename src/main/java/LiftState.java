/** The last lift placement of LevelLoader.updateSet13State4. */
final class LiftState {
    // the lift failed its drop to the floor and was discarded
    boolean blocked;
    // the count of the cell the lift was put on, before it became a platform (2)
    short savedCell;
}
