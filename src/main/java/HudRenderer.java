import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of the room being played (GameScreen2.hud): loads a room from a .map file into
 * level, moves the camera over it and draws it; the actors are drawn over it by ActorManager.
 */
final class HudRenderer {
    public GameScreen2 screen;
    public ResourceLoader enemies;
    public CollisionMap items;
    public Graphics2 camera;
    public Dice timer;
    // the room and its camera
    public TileMap level = new TileMap();
    // BattleScene's name for level
    public TileMap map = level;
    // SceneController's names for level (GameScreen3's viewport, MenuScreen's player)
    public TileMap subject = level;
    public TileMap info = level;
    // the monsters of the room as the last block listed them: Monster.pak row, cell x, cell y
    public short[] spawns = new short[0];
    // the monsters have been put into the room
    public boolean spawned;

    public HudRenderer() {
        screen = GameScreen2.instance;
    }

    /**
     * Reads room `room` of "/r/(area*10+stage).map" (ResourceLoader.readMapOffset) into map and
     * puts the camera at the room's top left corner. A block, all numbers little-endian:
     * <pre>
     * u8  tileSize    pixel width and height of a cell (0 = 32)
     * u8  columns
     * u8  rows
     * u8  layers      tile layers per cell, 0..3
     * columns * rows cells, row by row:
     *     u16 count   0 free, 1 wall (and ground), 2 platform, 3 invisible wall; the doors:
     *                 10000 a closed door (its entry point shows no marker), 10001 + room * 10
     *                 + entry a door to that room of the stage, coming in at that entry point,
     *                 20000 the way out that ends the stage (never an entry point)
     *     layers x (u16 image id of /img/png(id).png, 0 none; u8 tile index in that image,
     *                 counted left to right in cells; u8 flags, 1 = mirrored)
     * u8  unitCount   entry points, at most 5
     *     unitCount x (u8 id, u8 cellX, u8 cellY)     id: the exit the player comes in by
     * u8  monsterCount
     *     monsterCount x (u16 Monster.pak row, u8 cellX, u8 cellY)
     * </pre>
     * Walls, invisible walls and ground block actors; a platform carries them; actors pass doors.
     */
    public final void load(int area, int stage, int room, TileMap map) {
        int pos = enemies.readMapOffset(area, stage, room);
        if (pos < 0 || enemies.mapData == null) {
            return;
        }
        byte[] data = enemies.mapData;
        int size = ResourceLoader.readUnsigned(data, pos, 1);
        map.tileSize = (short) (size == 0 ? 32 : size);
        map.rowHeight = map.tileSize;
        map.columns = (short) ResourceLoader.readUnsigned(data, pos + 1, 1);
        map.rows = (short) ResourceLoader.readUnsigned(data, pos + 2, 1);
        map.layers = (byte) Math.min(3, ResourceLoader.readUnsigned(data, pos + 3, 1));
        pos += 4;
        map.cells = new ThreeSlotState[map.columns * map.rows];
        map.topRow = map.rows;
        for (int i = 0; i < map.cells.length; i++) {
            ThreeSlotState cell = new ThreeSlotState();
            cell.count = ResourceLoader.readUnsigned(data, pos, 2);
            pos += 2;
            for (int l = 0; l < map.layers; l++) {
                cell.firstValues[l] = ResourceLoader.readUnsigned(data, pos, 2);
                cell.secondValues[l] = ResourceLoader.readUnsigned(data, pos + 2, 1);
                cell.flags[l] = (ResourceLoader.readUnsigned(data, pos + 3, 1) & 1) != 0;
                pos += 4;
            }
            if (!blocks(cell.count) && i / map.columns < map.topRow) {
                map.topRow = i / map.columns;
            }
            map.cells[i] = cell;
        }
        int count = ResourceLoader.readUnsigned(data, pos, 1);
        pos++;
        for (int i = 0; i < map.units.length; i++) {
            MapUnit unit = map.units[i];
            unit.active = i < count;
            if (unit.active) {
                unit.id = (byte) ResourceLoader.readUnsigned(data, pos, 1);
                unit.cellX = (short) ResourceLoader.readUnsigned(data, pos + 1, 1);
                unit.cellY = (short) ResourceLoader.readUnsigned(data, pos + 2, 1);
                pos += 3;
            }
        }
        for (int i = map.units.length; i < count; i++) {
            pos += 3;
        }
        count = pos < data.length ? ResourceLoader.readUnsigned(data, pos, 1) : 0;
        pos++;
        spawns = new short[count * 3];
        for (int i = 0; i < count; i++) {
            spawns[i * 3] = (short) ResourceLoader.readUnsigned(data, pos, 2);
            spawns[i * 3 + 1] = (short) ResourceLoader.readUnsigned(data, pos + 2, 1);
            spawns[i * 3 + 2] = (short) ResourceLoader.readUnsigned(data, pos + 3, 1);
            pos += 4;
        }
        spawned = false;
        map.doorWait = true;
        map.layerCache = null;
        map.tilesWide = GameScreen2.screenWidth / map.tileSize + 1;
        map.left = Math.max(0, (GameScreen2.screenWidth - map.columns * map.tileSize) / 2);
        map.top = Math.max(0, (GameScreen2.screenHeight - map.rows * map.rowHeight) / 2);
        map.panning = false;
        map.zoom = 0;
        map.shakeTime = 0;
        map.state.lockInput = false;
        map.state.tint = 0;
        setCamera(map, 0, 0);
        map.ready = true;
    }

    /** Whether a cell count stops actors (walls, platforms, invisible walls); doors do not. */
    public static boolean blocks(int count) {
        return isBlocking(count);
    }

    /** Whether a cell count is a door (closed, to a room, or the stage's way out). */
    public static boolean isDoor(int count) {
        return count >= 10000 && count <= 20000;
    }

    /** The terrain counts that are solid: 1 wall, 2 platform, 3 invisible wall. */
    public static boolean isBlocking(int count) {
        return count >= 1 && count <= 3;
    }

    /** The count of cell (cx, cy); 20000 outside the room. */
    public static int tileAt(TileMap map, int cx, int cy) {
        if (map.cells == null || cx < 0 || cy < 0 || cx >= map.columns || cy >= map.rows) {
            return 20000;
        }
        return map.cells[cy * map.columns + cx].count;
    }

    /** The cell under the world pixel (x, y), the nearest border cell for points outside. */
    public static ThreeSlotState cellAt(TileMap map, int x, int y) {
        int cx = Math.max(0, Math.min(map.columns - 1, x / map.tileSize));
        int cy = Math.max(0, Math.min(map.rows - 1, y / map.rowHeight));
        return map.cells[cy * map.columns + cx];
    }

    /** The first row at or below row in column col whose cell blocks; rows when none does. */
    public final int floorRowAt(TileMap map, int col, int row) {
        for (int r = Math.max(0, row); r < map.rows; r++) {
            if (blocks(tileAt(map, col, r))) {
                return r;
            }
        }
        return map.rows;
    }

    // left and top world pixels of the camera
    static int viewX(TileMap map) {
        return map.tileX * map.tileSize + map.offsetX;
    }

    static int viewY(TileMap map) {
        return map.tileY * map.rowHeight + map.offsetY;
    }

    /** Screen x of the world pixel column x. */
    public static int screenX(TileMap map, int x) {
        return x - viewX(map) + map.left + map.shakeX;
    }

    /** Screen y of the world pixel row y. */
    public static int screenY(TileMap map, int y) {
        return y - viewY(map) + map.top + map.shakeY + map.zoom;
    }

    // puts the camera's top left corner at (x, y), kept inside the room
    static void setCamera(TileMap map, int x, int y) {
        int maxX = map.columns * map.tileSize - GameScreen2.screenWidth;
        int maxY = map.rows * map.rowHeight - GameScreen2.screenHeight;
        x = Math.max(0, Math.min(maxX, x));
        y = Math.max(0, Math.min(maxY, y));
        map.tileX = x / map.tileSize;
        map.offsetX = x % map.tileSize;
        map.tileY = y / map.rowHeight;
        map.offsetY = y % map.rowHeight;
        map.originX = x;
        map.originY = y;
    }

    /** Centres the camera on the world pixel (x, y) at once. */
    public final void scrollTo(TileMap map, int x, int y) {
        map.panning = false;
        map.target.x = x;
        map.target.y = y;
        setCamera(map, x - GameScreen2.screenWidth / 2, y - GameScreen2.screenHeight / 2);
    }

    /** Pans the camera towards the world pixel (x, y), a quarter of the way each frame. */
    public final void panTo(TileMap map, int x, int y) {
        map.panning = true;
        map.target.x = x;
        map.target.y = y;
        map.target.destX = x;
        map.target.destY = y;
    }

    // SceneController's name for scrollTo
    public final void lookAt(TileMap map, int x, int y) {
        scrollTo(map, x, y);
    }

    /**
     * Moves the camera's centre speed pixels (at most, on each axis) towards the world pixel
     * (x, y); true once it is there or the room's edge keeps it from going further.
     */
    public final boolean moveTo(TileMap map, int x, int y, int speed) {
        int cx = viewX(map) + GameScreen2.screenWidth / 2;
        int cy = viewY(map) + GameScreen2.screenHeight / 2;
        int nx = cx + Math.max(-speed, Math.min(speed, x - cx));
        int ny = cy + Math.max(-speed, Math.min(speed, y - cy));
        setCamera(map, nx - GameScreen2.screenWidth / 2, ny - GameScreen2.screenHeight / 2);
        int ax = viewX(map) + GameScreen2.screenWidth / 2;
        int ay = viewY(map) + GameScreen2.screenHeight / 2;
        if (ax == x && ay == y || ax == cx && ay == cy) {
            map.panning = false;
            return true;
        }
        return false;
    }

    /** The camera holds still where it is: a pan stops and the view loses its shift (zoom). */
    public final void stop(TileMap map) {
        map.panning = false;
        map.zoom = 0;
    }

    /** Flashes the room white for frames frames (the strongest flash asked for wins). */
    public static void setTint(TileMap map, byte frames) {
        if (frames > map.state.tint) {
            map.state.tint = frames;
        }
    }

    /** Shakes the view for a few frames, harder the closer (x, y) is to the camera's centre. */
    public final void shakeAt(TileMap map, int x, int y) {
        int dx = Math.abs(screenX(map, x) - GameScreen2.screenWidth / 2);
        int dy = Math.abs(screenY(map, y) - GameScreen2.screenHeight / 2);
        map.shakeTime = 8;
        map.shakePower = Math.max(2, 6 - (dx + dy) / 60);
    }

    /**
     * Draws the room: the pan and the shake move on one frame, then the tile layers (a wall,
     * ground or closed passage without tile image as a filled cell) and the flash.
     */
    public final void draw(TileMap map) {
        Graphics g = screen.currentGraphics;
        if (!map.ready || g == null) {
            return;
        }
        if (map.panning) {
            int x = viewX(map) + GameScreen2.screenWidth / 2;
            int y = viewY(map) + GameScreen2.screenHeight / 2;
            setCamera(map, x + (map.target.destX - x) / 4 - GameScreen2.screenWidth / 2, y + (map.target.destY - y) / 4 - GameScreen2.screenHeight / 2);
            map.panning = Math.abs(map.target.destX - x) > 3 || Math.abs(map.target.destY - y) > 3;
        }
        map.shakeX = 0;
        map.shakeY = 0;
        if (map.shakeTime > 0) {
            map.shakeTime--;
            map.shakeX = timer.roll(-map.shakePower, map.shakePower);
            map.shakeY = timer.roll(-map.shakePower, map.shakePower);
        }
        int width = map.columns * map.tileSize;
        int height = map.rows * map.rowHeight;
        if (map.layerCache == null && width * height <= 1 << 20) {
            map.layerCache = Image.createImage(width, height);
            Graphics cache = map.layerCache.getGraphics();
            cache.setColor(0);
            cache.fillRect(0, 0, width, height);
            for (int cy = 0; cy < map.rows; cy++) {
                for (int cx = 0; cx < map.columns; cx++) {
                    drawCell(cache, map, cx, cy, cx * map.tileSize, cy * map.rowHeight);
                }
            }
        }
        if (map.layerCache != null) {
            g.drawImage(map.layerCache, screenX(map, 0), screenY(map, 0), Graphics.TOP | Graphics.LEFT);
        } else {
            int firstRow = viewY(map) / map.rowHeight;
            for (int cy = firstRow; cy < map.rows && cy <= firstRow + GameScreen2.screenHeight / map.rowHeight + 1; cy++) {
                for (int cx = map.tileX; cx < map.columns && cx <= map.tileX + map.tilesWide; cx++) {
                    drawCell(g, map, cx, cy, screenX(map, cx * map.tileSize), screenY(map, cy * map.rowHeight));
                }
            }
        }
        if (map.state.tint > 0) {
            map.state.tint--;
            camera.setPaint(Graphics2.rgb(255, 255, 255), 4 + 4 * Math.min(map.state.tint, 5), 0);
            camera.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            camera.resetPaint();
        }
    }

    // one cell at (x, y) of g: its tile layers, or a plain block for a solid cell without tiles
    private void drawCell(Graphics g, TileMap map, int cx, int cy, int x, int y) {
        ThreeSlotState cell = map.cells[cy * map.columns + cx];
        boolean drawn = false;
        for (int l = 0; l < map.layers; l++) {
            if (cell.firstValues[l] <= 0) {
                continue;
            }
            SpriteFrame frame = items.getSprite(cell.firstValues[l]);
            if (frame == null || frame.image == null) {
                continue;
            }
            int perRow = Math.max(1, frame.image.getWidth() / map.tileSize);
            int sx = cell.secondValues[l] % perRow * map.tileSize;
            int sy = cell.secondValues[l] / perRow * map.rowHeight;
            if (sx + map.tileSize > frame.image.getWidth() || sy + map.rowHeight > frame.image.getHeight()) {
                continue;
            }
            g.drawRegion(frame.image, sx, sy, map.tileSize, map.rowHeight,
                    cell.flags[l] ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT);
            drawn = true;
        }
        if (!drawn && cell.count != 3 && blocks(cell.count)) {
            g.setColor(cell.count == 2 ? 0x806040 : 0x604830);
            g.fillRect(x, y, map.tileSize, cell.count == 2 ? map.rowHeight / 4 : map.rowHeight);
            g.setColor(0x907050);
            g.drawRect(x, y, map.tileSize - 1, (cell.count == 2 ? map.rowHeight / 4 : map.rowHeight) - 1);
        } else if (!drawn && isDoor(cell.count) && cell.count != 10000) {
            // an open door without tile image: a frame, the stage's way out in another colour
            g.setColor(cell.count == 20000 ? 0x40D0E0 : 0xE0C040);
            g.drawRect(x + 4, y, map.tileSize - 9, map.rowHeight - 1);
            g.drawRect(x + 5, y + 1, map.tileSize - 11, map.rowHeight - 2);
        }
    }
}
