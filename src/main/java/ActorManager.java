/**
 * The pool of the stage's 128 actors (GameScreen2.sprites): makes and places actors, moves them
 * through the room against its blocked cells, runs their behaviours every frame through
 * EffectDispatcher and draws them through their sprites.
 */
final class ActorManager {
    public GameScreen2 game;
    public EffectDispatcher animator;
    public GameData actorTypes;
    public Renderer renderer;
    public HudRenderer level;
    public Graphics2 graphics;
    public GameScreen3 hud;
    public SpriteManager spriteBatch;
    public CombatController playScene;
    public Dice rects;
    public EntityLogic worldLayer;
    public LevelLoader menuLayer;
    public BossController overlayLayer;

    // the pool; GameData's allocation fills it
    public Actor[] actors = new Actor[128];
    // the actor a script selected: the camera follows it
    public Actor selected;

    public ActorManager() {
        game = GameScreen2.instance;
    }

    /** Takes a free actor from the pool, all fresh, or null when all 128 are in play. */
    public final Actor acquireFreeActor() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                actors[i] = new Actor();
            }
            Actor a = actors[i];
            if (!a.active) {
                reset(a);
                a.slotId = (short) i;
                a.active = true;
                return a;
            }
        }
        return null;
    }

    // every field back to the value of a new actor
    private static void reset(Actor a) {
        a.type = 0;
        a.kind = 0;
        a.group = 0;
        a.parent = null;
        a.chained = null;
        a.posX = a.posY = a.width = a.height = 0;
        a.velocityX = a.velocityY = 0;
        a.facingLeft = false;
        a.phase = 0;
        a.gravity = 0;
        a.touched = false;
        a.cellX = a.cellY = a.floorRow = 0;
        a.bodyOffset = 0;
        a.moveData = null;
        a.bodySet = null;
        a.speed = 0;
        SpriteManager.clearSpriteData(a.sprite);
        a.sprite.kind = 0;
        a.layer = 0;
        a.fade = 0;
        a.appearance = 0;
        a.timer = 0;
        a.flag = a.charging = a.ready = false;
        a.damage = 0;
        a.variant = a.power = 0;
        a.hp = a.maxHp = a.attack = a.defense = 0;
        a.exp = 0;
        a.gold = 0;
        a.nameId = -1;
        a.hurt = 0;
        a.struck[0] = a.struck[1] = 0L;
        a.targetX = -1;
        a.waitTime = 0;
        a.facingEffect.enabled = false;
        a.action.owner = a;
        a.action.code = 0;
        a.action.priority = 0;
        a.action.previous = 0;
        a.action.frame = 0;
    }

    /** Makes an actor of the given type at (x, y) on a draw layer; null when the pool is full. */
    public final Actor create(int type, int x, int y, int layer) {
        Actor a = acquireFreeActor();
        if (a == null) {
            return null;
        }
        a.type = (short) type;
        a.layer = (byte) layer;
        initByType(type, a);
        setPosition(a, x, y);
        return a;
    }

    /**
     * Gives an actor what its type needs, keeping what its maker set already (size, side, damage,
     * sprite set): types 0 NPC, 1 monster, 2 item lying in the room, 11 the player's actor, 12 to
     * 26 the projectiles and effects of LevelLoader. Its behaviour code starts on its first update.
     */
    public final void initByType(int type, Actor a) {
        a.type = (short) type;
        a.action.owner = a;
        a.action.code = 0;
        a.action.frame = 0;
        int set = -1;
        int w = 10;
        int h = 10;
        a.phase = 1;
        a.gravity = 0;
        switch (type) {
        case 0:
        case 1:
            a.kind = (byte) (type == 0 ? 0 : 2);
            a.group = (byte) (type == 0 ? 0 : 1);
            w = 24;
            h = 48;
            a.gravity = 2;
            break;
        case 2:
            a.kind = 12;
            w = 16;
            h = 16;
            a.gravity = 2;
            break;
        case 11:
            a.kind = 1;
            a.group = 0;
            w = 24;
            h = 56;
            a.gravity = 2;
            if (a.maxHp == 0) {
                a.maxHp = (short) playScene.maxHp();
                a.hp = a.maxHp;
            }
            a.speed = 4;
            a.bodySet = playScene.gameState.sprites;
            a.moveData = a.bodySet;
            break;
        case 12:
            set = 9;
            a.gravity = 1;
            break;
        case 13:
            set = 9;
            w = 20;
            a.phase = 0;
            break;
        case 14:
            set = 9;
            w = 40;
            a.phase = 0;
            break;
        case 15:
            set = 9;
            w = 30;
            h = 40;
            a.gravity = 2;
            break;
        case 16:
            set = 11;
            w = 40;
            h = 40;
            a.phase = 0;
            break;
        case 17:
            set = 13;
            w = 32;
            h = 16;
            a.kind = 13;
            a.phase = 0;
            break;
        case 18:
            set = 4;
            w = 40;
            h = 90;
            break;
        case 19:
        case 20:
            set = 3;
            w = 40;
            h = 40;
            a.phase = 0;
            break;
        case 21:
        case 22:
            set = 8;
            w = 20;
            h = 20;
            a.phase = 0;
            break;
        case 23:
        case 24:
            set = 8;
            a.gravity = 2;
            break;
        case 25:
            set = 8;
            w = 60;
            h = 30;
            a.phase = 0;
            break;
        default:
            set = 13;
            w = 30;
            h = 30;
            a.phase = 0;
            break;
        }
        if (type >= 12 && type != 17) {
            a.kind = 12;
            a.action.priority = -1;
            if (a.parent != null) {
                a.group = a.parent.group;
            }
        }
        if (a.width == 0) {
            a.width = (short) w;
        }
        if (a.height == 0) {
            a.height = (short) h;
        }
        if (a.moveData == null && set >= 0) {
            a.moveData = playScene.gameState.state[set];
        }
    }

    /** Puts an actor's top left corner at (x, y). */
    public final void setPosition(Actor a, int x, int y) {
        a.posX = (short) x;
        a.posY = (short) y;
        updateTileIndex(a);
    }

    /** Puts an actor on cell (cx, cy): centred on it, standing on the cell's bottom edge. */
    public final void placeAt(Actor a, int cx, int cy) {
        TileMap map = level.level;
        setPosition(a, cx * map.tileSize + map.tileSize / 2 - a.width / 2, (cy + 1) * map.rowHeight - a.height);
    }

    /** The cell of the actor's feet and the floor row under it. */
    public final void updateTileIndex(Actor a) {
        TileMap map = level.level;
        a.cellX = (short) ((a.posX + a.width / 2) / map.tileSize);
        a.cellY = (short) ((a.posY + a.height - 1) / map.rowHeight);
        a.floorRow = (short) level.floorRowAt(map, a.cellX, a.cellY);
    }

    /** Whether a may hit b: b is a fighting actor of another side, in play and not dying. */
    public final boolean canCollide(Actor a, Actor b) {
        return b.active && a.group != b.group && (b.kind == 1 || b.kind == 2 || b.kind == 5)
                && b.action.code != EffectDispatcher.DYING && b != a.parent;
    }

    /** No part of the actor is on the screen. */
    public final boolean isOutsideView(Actor a) {
        TileMap map = level.level;
        int x = HudRenderer.screenX(map, a.posX);
        int y = HudRenderer.screenY(map, a.posY);
        return x + a.width < 0 || x > GameScreen2.screenWidth || y + a.height < 0 || y > GameScreen2.screenHeight;
    }

    /** The actor has left the room sideways or its middle is inside a wall. */
    public final boolean isPastEdge(Actor a) {
        TileMap map = level.level;
        int cx = a.posX + a.width / 2;
        if (cx < 0 || cx >= map.columns * map.tileSize) {
            return true;
        }
        return HudRenderer.blocks(HudRenderer.tileAt(map, cx / map.tileSize, (a.posY + a.height / 2) / map.rowHeight));
    }

    /** Writes the overlap of r1 and r2 into out; false (out untouched) when they do not overlap. */
    public final boolean overlap(Rect out, Rect r1, Rect r2) {
        int left = Math.max(r1.x, r2.x);
        int top = Math.max(r1.y, r2.y);
        int right = Math.min(r1.x + r1.width, r2.x + r2.width);
        int bottom = Math.min(r1.y + r1.height, r2.y + r2.height);
        if (right <= left || bottom <= top) {
            return false;
        }
        Dice.setBounds(out, left, top, right - left, bottom - top);
        return true;
    }

    /**
     * Whether one of the body boxes (kind 0) of the actor's shown frame overlaps rect; the overlap
     * goes into out. Boxes are given for an actor facing +x (as the art is drawn) with x measured
     * from its middle and y from its feet.
     */
    public final boolean overlapsHitbox(Actor a, Rect rect, Rect out) {
        Rect box = new Rect();
        int first = boxes(a);
        if (first < 0) {
            return false;
        }
        Menu m = a.moveData;
        int frame = m.spriteStart[a.sprite.kind] + a.sprite.state;
        for (int i = first; i < first + m.boxesPerFrame[frame]; i++) {
            if (m.boxKind[i] == 0) {
                boxRect(a, m, i, box);
                if (overlap(out, box, rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    // index of the first box of the actor's shown frame, -1 when the frame has none
    static int boxes(Actor a) {
        Menu m = a.moveData;
        if (m == null || !m.loaded || m.boxCount == 0 || a.sprite.kind >= m.spriteCount
                || a.sprite.state >= m.framesPerSprite[a.sprite.kind]) {
            return -1;
        }
        int frame = m.spriteStart[a.sprite.kind] + a.sprite.state;
        return m.boxesPerFrame[frame] > 0 ? m.boxStart[frame] : -1;
    }

    // box i of m placed on the actor, in world pixels
    static void boxRect(Actor a, Menu m, int i, Rect out) {
        int middle = a.posX + a.width / 2;
        int feet = a.posY + a.height;
        int left = m.boxLeft[i];
        int right = m.boxRight[i];
        if (!a.facingLeft) {
            int t = -right;
            right = -left;
            left = t;
        }
        Dice.setBounds(out, middle + left, feet + m.boxTop[i], right - left, m.boxBottom[i] - m.boxTop[i]);
    }

    /** Takes an actor out of play. */
    public static void deactivate(Actor a) {
        a.active = false;
        a.velocityX = 0;
        a.velocityY = 0;
    }

    /** Takes an actor out of play and forgets every link to it. */
    public final void destroyActor(Actor a) {
        deactivate(a);
        for (int i = 0; i < actors.length; i++) {
            Actor o = actors[i];
            if (o != null && o.active) {
                if (o.parent == a) {
                    o.parent = null;
                }
                if (o.chained == a) {
                    o.chained = null;
                }
            }
        }
        if (selected == a) {
            selected = null;
        }
        a.parent = null;
        a.chained = null;
    }

    /** Takes every actor out of play. */
    public final void clear() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                deactivate(actors[i]);
                actors[i].parent = null;
                actors[i].chained = null;
            }
        }
        selected = null;
        level.spawned = false;
    }

    /** Horizontal speed v towards the way the actor faces. */
    public static void setVelocityX(Actor a, int v) {
        a.velocityX = (short) (a.facingLeft ? v : -v);
    }

    /** Starts a jump: forward speed x and upward speed y (0, 0 stops the actor). */
    public static void setJump(Actor a, int x, int y) {
        setVelocityX(a, x);
        a.velocityY = (short) -y;
        a.touched = false;
    }

    /** Puts an actor down on the floor under it (a script shows it standing there). */
    public static void showInfo(Actor a) {
        if (a == null) {
            return;
        }
        TileMap map = GameScreen2.instance.hud.level;
        int col = (a.posX + a.width / 2) / map.tileSize;
        int row = Math.max(0, (a.posY + a.height - 1) / map.rowHeight);
        int floor = GameScreen2.instance.hud.floorRowAt(map, col, row);
        a.posY = (short) (floor * map.rowHeight - a.height);
        a.velocityY = 0;
        a.touched = floor < map.rows;
        GameScreen2.instance.sprites.updateTileIndex(a);
    }

    /** A script selects an actor: the camera follows it. */
    public final void select(Actor a) {
        selected = a;
    }

    public final void clearSelection() {
        selected = null;
    }

    /** Keeps the camera on the actor. */
    public final void follow(Actor a) {
        if (a != null && a.active) {
            level.scrollTo(level.level, a.posX + a.width / 2, a.posY + a.height / 2);
        }
    }

    // whether the cell under (x, y) stops actors
    private boolean solid(int x, int y) {
        TileMap map = level.level;
        if (x < 0 || x >= map.columns * map.tileSize) {
            return true;
        }
        if (y < 0) {
            return false;
        }
        int c = HudRenderer.tileAt(map, x / map.tileSize, y / map.rowHeight);
        return c != 2 && HudRenderer.blocks(c);
    }

    // a cell of the rectangle stops actors
    private boolean solid(int x, int y, int w, int h) {
        TileMap map = level.level;
        for (int px = x; ; px += map.tileSize) {
            if (px > x + w - 1) {
                px = x + w - 1;
            }
            for (int py = y; ; py += map.rowHeight) {
                if (py > y + h - 1) {
                    py = y + h - 1;
                }
                if (solid(px, py)) {
                    return true;
                }
                if (py == y + h - 1) {
                    break;
                }
            }
            if (px == x + w - 1) {
                return false;
            }
        }
    }

    /**
     * Moves an actor by its speed, one pixel at a time, stopping at blocked cells; touched tells
     * whether it landed on (or ran into) one. A platform (count 2) only carries actors that come
     * down on it.
     */
    public final void move(Actor a) {
        a.touched = false;
        int sx = a.velocityX > 0 ? 1 : -1;
        for (int n = Math.abs(a.velocityX); n > 0; n--) {
            if (solid(a.posX + (sx > 0 ? a.width : -1), a.posY, 1, a.height - 1)) {
                a.velocityX = 0;
                a.touched = a.kind == 12;
                break;
            }
            a.posX += sx;
        }
        int sy = a.velocityY > 0 ? 1 : -1;
        for (int n = Math.abs(a.velocityY); n > 0; n--) {
            if (sy > 0 ? standsOn(a) : solid(a.posX, a.posY - 1, a.width, 1)) {
                a.velocityY = 0;
                a.touched = true;
                break;
            }
            a.posY += sy;
        }
        if (a.velocityY == 0 && standsOn(a)) {
            a.touched = true;
        }
        if (a.posY > level.level.rows * level.level.rowHeight) {
            // fell out of the room
            if (EffectDispatcher.fights(a)) {
                a.posY = (short) (level.level.rows * level.level.rowHeight);
                a.velocityY = 0;
                a.hp = 0;
                if (a.action.code != EffectDispatcher.DYING) {
                    animator.updateSlot(a.slotId, a.action, EffectDispatcher.DYING);
                }
            } else {
                deactivate(a);
            }
        }
        updateTileIndex(a);
    }

    // something blocks the row right under the actor's feet
    private boolean standsOn(Actor a) {
        TileMap map = level.level;
        int feet = a.posY + a.height;
        if (feet % map.rowHeight != 0) {
            return false;
        }
        for (int x = a.posX; ; x += map.tileSize) {
            if (x > a.posX + a.width - 1) {
                x = a.posX + a.width - 1;
            }
            int c = HudRenderer.tileAt(map, x / map.tileSize, feet / map.rowHeight);
            if (c != 20000 && HudRenderer.blocks(c)) {
                return true;
            }
            if (x == a.posX + a.width - 1) {
                return false;
            }
        }
    }

    /**
     * Drops a placed object straight down onto the floor under it: false when it starts inside a
     * blocked cell or no floor is under it in the room.
     */
    public final boolean stepPhysicsSimple(Actor a) {
        if (solid(a.posX, a.posY, a.width, a.height)) {
            return false;
        }
        int limit = level.level.rows * level.level.rowHeight;
        while (!standsOn(a)) {
            a.posY++;
            if (a.posY + a.height > limit) {
                return false;
            }
            if (solid(a.posX, a.posY + a.height - 1, a.width, 1)) {
                return false;
            }
        }
        a.touched = true;
        a.velocityY = 0;
        updateTileIndex(a);
        return true;
    }

    // one frame of an actor: its behaviour, then its motion
    private void step(Actor a) {
        animator.run(a);
        if (!a.active) {
            return;
        }
        if (a.phase == 1) {
            if (!a.touched || a.velocityY < 0) {
                a.velocityY += a.gravity;
                if (a.velocityY > 24) {
                    a.velocityY = 24;
                }
            }
            move(a);
        }
        if (a.hurt > 0) {
            a.hurt--;
        }
        // an actor a script brings in fades in over waitTime frames
        if (a.waitTime > 0) {
            a.waitTime--;
        }
    }

    /** One frame of every actor in play; the monsters of a newly loaded room come in first. */
    public final void update() {
        if (!level.level.ready) {
            return;
        }
        if (!level.spawned) {
            level.spawned = true;
            for (int i = 0; i + 2 < level.spawns.length; i += 3) {
                worldLayer.spawn(level.spawns[i], level.spawns[i + 1], level.spawns[i + 2]);
            }
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i].active) {
                step(actors[i]);
            }
        }
        if (selected != null && selected.active) {
            level.panTo(level.level, selected.posX + selected.width / 2, selected.posY + selected.height / 2);
        }
    }

    /**
     * One frame of one actor (scripts drive actors one by one); true when its behaviour has
     * come back to standing.
     */
    public final boolean updateActor(Actor a) {
        if (a == null || !a.active || !level.level.ready) {
            return true;
        }
        step(a);
        return a.action.code == EffectDispatcher.IDLE;
    }

    /** Draws the actors in play, lower layers first, each at its feet. */
    public final void draw() {
        TileMap map = level.level;
        for (int layer = 0; layer < 8; layer++) {
            for (int i = 0; i < actors.length; i++) {
                Actor a = actors[i];
                if (a == null || !a.active || a.layer != layer || Math.max(a.fade, a.waitTime) >= 32 || (a.hurt & 2) != 0) {
                    continue;
                }
                int x = HudRenderer.screenX(map, a.posX);
                int y = HudRenderer.screenY(map, a.posY);
                if (x + a.width < -64 || x > GameScreen2.screenWidth + 64 || y > GameScreen2.screenHeight + 64 || y + a.height < -64) {
                    continue;
                }
                Menu m = a.moveData;
                int fade = Math.max(a.fade, a.waitTime);
                if (m != null && m.loaded && m.partCount > 0) {
                    if (fade > 0) {
                        graphics.setPaint(0, 32 - fade, Graphics2.FADE);
                    }
                    // a script's facing shows that action of the actor's set instead of its behaviour's
                    if (a.facingEffect.enabled) {
                        spriteBatch.stepSprite(m, a.facingEffect.anim, true);
                    }
                    spriteBatch.drawSprite(m, a.facingEffect.enabled ? a.facingEffect.anim : a.sprite, x + a.width / 2, y + a.height, !a.facingLeft);
                    graphics.resetPaint();
                } else {
                    // no art: the body as a box, coloured by category
                    graphics.setPaint(a.kind == 1 ? 0x3070F0 : a.kind == 12 ? 0xF0C030 : a.kind == 13 ? 0x909090 : 0xD03030, fade > 0 ? 32 - fade : 0, 0);
                    graphics.fillRect(x, y - a.bodyOffset, a.width, a.height);
                    graphics.resetPaint();
                }
            }
        }
    }
}
