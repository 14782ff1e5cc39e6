/**
 * The characters and things put into the room by id (GameScreen2.particles): monsters and NPCs of
 * Monster.pak (ids below 1000) and items lying in the room (global item ids from 1000); the sprite
 * sets of their bodies, loaded once per file; what a dead monster drops and how the player's
 * actor picks items up.
 */
final class EntityLogic {
    public GameScreen2 screen;
    public HudRenderer hud;
    public CombatController player;
    public ActorManager sprites;
    public Renderer effects;
    public GameData names;
    public SpriteManager network;
    public EffectDispatcher inputMapper;
    public Graphics2 camera;
    public GameScreen3 renderer;
    public TextRenderer soundPlayer;
    public Dice timer;
    public MidiSoundPlayer pauseMenu;
    public BattleScene dialog;
    public BossController bossController;
    public Engine game;
    public SinCos scoreBoard;

    // the body sprite sets loaded so far and the .sp1 file of each
    private Menu[] sets = new Menu[16];
    private short[] files = new short[16];
    private int setCount;

    public EntityLogic() {
        screen = GameScreen2.instance;
    }

    // the sprite set of .sp1 file id, loaded on first use
    private Menu bodySet(int id) {
        for (int i = 0; i < setCount; i++) {
            if (files[i] == id) {
                return sets[i];
            }
        }
        if (setCount == sets.length) {
            SpriteManager.clearSpriteData(sets[0]);
            for (int i = 1; i < setCount; i++) {
                sets[i - 1] = sets[i];
                files[i - 1] = files[i];
            }
            setCount--;
        }
        Menu m = new Menu();
        network.load(id, m);
        sets[setCount] = m;
        files[setCount] = (short) id;
        setCount++;
        return m;
    }

    /** Lets the sprite sets of the bodies go (a map of another file comes). */
    public final void unload() {
        for (int i = 0; i < setCount; i++) {
            SpriteManager.clearSpriteData(sets[i]);
            sets[i] = null;
        }
        setCount = 0;
    }

    /** Takes every actor but the player's out of the room. */
    public final void reset() {
        for (int i = 0; i < sprites.actors.length; i++) {
            Actor a = sprites.actors[i];
            if (a != null && a.active && a != player.gameState.leader) {
                sprites.destroyActor(a);
            }
        }
    }

    /**
     * Puts the character or item with this id on cell (cx, cy): a row of Monster.pak (kind 0 an
     * NPC, 5 a boss, others monsters) with its values and body, or an item (1000 and up) lying
     * there. Null when the pool is full or the id names nothing.
     */
    public final Actor spawn(int id, int cx, int cy) {
        Actor a;
        if (id >= 1000) {
            a = sprites.create(2, 0, 0, 1);
        } else if (id >= 0 && id < names.monsters.length) {
            MapInfo info = names.monsters[id];
            a = sprites.acquireFreeActor();
            if (a == null) {
                return null;
            }
            a.layer = 2;
            a.height = info.height > 0 ? info.height : 0;
            sprites.initByType(info.kind == 0 ? 0 : 1, a);
            if (info.kind == 5) {
                a.kind = 5;
            }
            a.hp = (short) Math.max(1, info.hp);
            a.maxHp = a.hp;
            a.attack = info.attack;
            a.defense = info.defense;
            a.exp = info.exp;
            a.gold = info.gold;
            a.speed = info.speed;
            a.bodySet = bodySet(info.sprite);
            a.moveData = a.bodySet;
        } else {
            return null;
        }
        if (a == null) {
            return null;
        }
        a.nameId = (short) id;
        sprites.placeAt(a, cx, cy);
        return a;
    }

    /** The actor in play whose Monster.pak name is name, or null. */
    public final Actor find(String name) {
        for (int i = 0; i < sprites.actors.length; i++) {
            Actor a = sprites.actors[i];
            if (a != null && a.active && a.nameId >= 0 && a.nameId < names.monsters.length
                    && name.equals(names.monsters[a.nameId].name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A monster has died: the item it carries (its Monster.pak armor field holds the item.pak
     * row, 0 none) stays on its cell, three times in ten.
     */
    public final void drop(Actor dead) {
        if (dead.nameId < 0 || dead.nameId >= names.monsters.length) {
            return;
        }
        int row = names.monsters[dead.nameId].armor;
        if (row > 0 && timer.chance(30)) {
            spawn(1000 + row, dead.cellX, dead.cellY);
        }
    }

    /**
     * An item lying in the room: when the player's actor touches it, it goes into the bags
     * ("Got [x]"), or, when there is no room, "No free slot" shows once and it stays.
     */
    public final void pickUp(Actor item) {
        Actor p = player.gameState.leader;
        if (p == null || !p.active || p.posX + p.width <= item.posX || item.posX + item.width <= p.posX
                || p.posY + p.height <= item.posY || item.posY + item.height <= p.posY) {
            item.flag = false;
            return;
        }
        if (player.addItem(item.nameId, 1) != null) {
            dialog.handleDefaultKey(2, item.nameId);
            sprites.destroyActor(item);
        } else if (!item.flag) {
            item.flag = true;
            dialog.handleDefaultKey(5, 0);
        }
    }
}
