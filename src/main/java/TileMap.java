/**
 * The room of the stage being played and the camera over it (HudRenderer.level). HudRenderer.load
 * fills it from a block of a .map file; the block format is described there.
 */
final class TileMap {
    // the block has been read
    boolean ready;
    // pixel width and height of a cell
    short tileSize = 32;
    short rowHeight = 32;
    short columns;
    short rows;
    // tile layers drawn for each cell (0..3)
    byte layers;
    // columns * rows cells, row by row
    ThreeSlotState[] cells;
    // the entry points of the room (active, id, cell)
    MapUnit[] units;
    // the image of the tile layers, drawn once and kept while the camera stays on it
    javax.microedition.lcdui.Image layerCache;
    int cacheX;
    int cacheY;

    // the camera: its top left pixel is (tileX * tileSize + offsetX, tileY * rowHeight + offsetY)
    int tileX;
    int tileY;
    int offsetX;
    int offsetY;
    // cells across the screen
    int tilesWide;
    // the first row of the room that has a free cell (below the ceiling)
    int topRow;
    // where the room is drawn on the screen
    int left;
    int top;
    // the camera's top left world pixel (HudRenderer.setCamera keeps it with tileX/offsetX, tileY/offsetY)
    int originX;
    int originY;
    // a pan of the camera (HudRenderer.panTo, moveTo): on while it moves; target holds where the
    // camera was told to look and where a pan goes
    boolean panning;
    CameraTarget target = new CameraTarget();
    // how far the room and its actors are drawn shifted down (negative: up) on the screen: the cut-scene
    // bands of GameScreen3 move it as they grow past their fourth size (SceneController); stop clears it
    int zoom;
    // screen shake: frames left, strength, and this frame's offsets
    int shakeTime;
    int shakePower;
    int shakeX;
    int shakeY;
    // input lock and flash of the room
    ViewState state = new ViewState();
    // the doors wait while the player's actor stands on the door it was put on (the entry point it
    // came in by, or a door whose question was answered) until it steps off; the actor's place
    // last frame tells a step from being put somewhere (CombatController.checkDoor)
    boolean doorWait;
    int lastX;
    int lastY;

    TileMap() {
        units = new MapUnit[5];
        for (int i = 0; i < units.length; i++) {
            units[i] = new MapUnit();
        }
    }
}
