/** What the room's behaviours switch on the view (TileMap.state): the player's input lock and the flash. */
final class ViewState {
    // the player's keys are ignored while a move of the player's actor locks them
    boolean lockInput;
    // frames of white flash left (HudRenderer.setTint)
    byte tint;
}
