final class CombatController {

    public GameScreen2 game;
    public Dice timer;
    public Renderer effects;
    public ResourceLoader enemies;
    public Engine engine;
    public EffectDispatcher inputMapper;
    public CursorSet weapons;
    public LevelLoader levelLoader;
    public BossController bossController;
    public Graphics2 camera;
    public HudRenderer hud;
    public SpriteManager network;
    public GameData data;
    public ActorManager sprites;
    public BattleScene dialog;
    public GameScreen3 renderer;
    public MidiSoundPlayer pauseMenu;
    public MenuScreen collisions;
    public TextRenderer text;
    public EntityLogic particles;
    public StageScreen progress;
    public DialogController inputBuffer;

    // the player's profile: everything a save holds
    public GameState3 player;
    // the play in progress
    public SoundManager session;
    // the stage workspace: actor sprite sets, the player's actor, cursors, hotkey rectangles
    public Workspace gameState;
    // CraftingMenu's names for player
    public GameState3 stats;
    public GameState3 account;
    // MenuScreen's name for player
    public GameState3 wallet;
    // DialogController's name for player
    public GameState3 scene;
    // MenuScreen's name for gameState
    public Workspace stage;
    // BattleScene's name for gameState
    public Workspace party;
    // MainScreen's name for player
    public GameState3 state;
    // missions and records of the run
    public GameEntityManager records = new GameEntityManager();

    // the profile as prepareSave wrote it, and the record writeSave built from it
    private byte[] stateBytes = new byte[16384];
    private int stateLength;
    private byte[] saveBytes;

    // the largest stack of one item in a bag slot
    static final int MAX_STACK = 99;

    public CombatController() {
        game = GameScreen2.instance;
    }

    /**
     * Points the other names of the profile and the workspace (stats, account, wallet, scene,
     * stage) at the objects player and gameState hold now; called wherever those get a new object
     * (GameData's set-up, a new game, reset).
     */
    public final void linkProfile() {
        stats = player;
        account = player;
        wallet = player;
        scene = player;
        stage = gameState;
        party = gameState;
        state = player;
    }

    // ---- experience, hit points and magic points ----

    // Experience points that fill the bar of this level.
    public static int expForLevel(int level) {
        return 100 * level * level;
    }

    public final int maxHp() {
        return 100 + 20 * (player.level - 1) + session.hpBonus;
    }

    public final int maxMp() {
        return 50 + 10 * (player.level - 1) + session.mpBonus;
    }

    // Hit points live on the player's actor in the stage.
    public final void setHp(int hp) {
        if (gameState.leader != null) {
            gameState.leader.hp = (short) hp;
        }
    }

    public final void setMp(int mp) {
        player.reserve = (short) mp;
    }

    // Adds up what the worn pieces give: equipment attack and defence, spirit stones hit and magic points.
    /** Clears what the worn equipment adds, before recalculate() adds it up again. */
    public final void resetEquipment(SoundManager bonuses) {
        bonuses.hpBonus = 0;
        bonuses.mpBonus = 0;
        bonuses.attack = 0;
        bonuses.defense = 0;
    }

    public final void recalculate() {
        int hp = 0;
        int mp = 0;
        int attack = 0;
        int defense = 0;
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                SaveRecord r = bag.pool[i];
                if (!r.enabled || r.value < 0 || r.count <= 0) {
                    continue;
                }
                if (Renderer.isEquip(r.value)) {
                    attack += data.getEquipAttack(r.value - 2000);
                    defense += data.getEquipDefense(r.value - 2000);
                } else if (Renderer.isItem(r.value)) {
                    hp += data.getItemValue(r.value - 1000, 0);
                    mp += data.getItemValue(r.value - 1000, 1);
                }
            }
        }
        session.hpBonus = hp;
        session.mpBonus = mp;
        session.attack = attack;
        session.defense = defense;
        if (player.reserve > maxMp()) {
            player.reserve = (short) maxMp();
        }
    }

    // Before the map or a stage is shown: the actor sprite sets are there and the stats fit the worn pieces.
    public final void prepare() {
        if (!gameState.state[0].loaded) {
            load();
        }
        recalculate();
    }

    // (Re)loads the sprite sets of the actors, one file per set.
    public final void load() {
        for (int i = 0; i < gameState.state.length; i++) {
            network.load(i, gameState.state[i]);
        }
    }

    // ---- the bags ----

    // Takes a record out of its bag.
    public static void removeItem(SaveRecord r) {
        r.enabled = false;
        r.kind = -1;
        r.value = -1;
        r.count = 0;
    }

    private static boolean isEmpty(SaveRecord r) {
        return r.value < 0 || r.count <= 0;
    }

    // The first stack of this item, or null.
    public final SaveRecord findItem(int id) {
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                if (bag.pool[i].value == id && bag.pool[i].count > 0) {
                    return bag.pool[i];
                }
            }
        }
        return null;
    }

    // How many pieces of this item the bags hold.
    public final int countItems(int id) {
        int n = 0;
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                if (bag.pool[i].value == id && bag.pool[i].count > 0) {
                    n += bag.pool[i].count;
                }
            }
        }
        return n;
    }

    public final SaveRecord findEmptySlot() {
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                if (isEmpty(bag.pool[i])) {
                    return bag.pool[i];
                }
            }
        }
        return null;
    }

    public final int countEmptySlots() {
        int n = 0;
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                if (isEmpty(bag.pool[i])) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Puts count pieces of an item into the bags: items go onto a stack of the same item while it has
     * room, anything else takes one free slot a piece. Returns the record that got the last piece, or
     * null (nothing added) when there is no room.
     */
    public final SaveRecord addItem(int id, int count) {
        if (count <= 0) {
            return null;
        }
        if (Renderer.isItem(id)) {
            for (int b = 0; b < player.bags.length; b++) {
                Channel bag = player.bags[b];
                for (int i = 0; bag.enabled && i < bag.volume; i++) {
                    SaveRecord r = bag.pool[i];
                    if (r.value == id && r.count > 0 && r.count + count <= MAX_STACK) {
                        r.count += count;
                        return r;
                    }
                }
            }
            SaveRecord r = findEmptySlot();
            if (r == null || count > MAX_STACK) {
                return null;
            }
            fill(r, id, count);
            return r;
        }
        if (countEmptySlots() < count) {
            return null;
        }
        SaveRecord r = null;
        for (int n = 0; n < count; n++) {
            r = findEmptySlot();
            fill(r, id, 1);
        }
        return r;
    }

    private void fill(SaveRecord r, int id, int count) {
        r.enabled = false;
        r.value = (short) id;
        r.count = (byte) count;
        r.kind = (byte) effects.getItemKind(id);
    }

    /**
     * Moves a record onto another slot: onto a stack of the same item it is added while the stack has
     * room, otherwise the two slots change places.
     */
    public final boolean moveItem(SaveRecord from, SaveRecord to) {
        if (from == null || to == null) {
            return false;
        }
        if (from == to) {
            return true;
        }
        if (Renderer.isItem(from.value) && to.value == from.value && !isEmpty(to) && !from.enabled && !to.enabled
                && to.count + from.count <= MAX_STACK) {
            to.count += from.count;
            removeItem(from);
            return true;
        }
        SaveRecord held = new SaveRecord();
        held.copyFrom(to);
        to.copyFrom(from);
        from.copyFrom(held);
        repoint(from, to);
        return true;
    }

    // The partner's stone slots follow a record whose contents changed places with another one.
    private void repoint(SaveRecord a, SaveRecord b) {
        SaveRecord[] stones = player.partner.animations;
        for (int i = 0; i < stones.length; i++) {
            if (stones[i] == a) {
                stones[i] = b;
            } else if (stones[i] == b) {
                stones[i] = a;
            }
        }
    }

    // Closes the gaps in every bag (worn pieces keep their slots) and joins the stacks of one item.
    public final void sortItems() {
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                SaveRecord r = bag.pool[i];
                if (isEmpty(r) || r.enabled) {
                    continue;
                }
                int free = -1;
                boolean joined = false;
                for (int j = 0; j < i; j++) {
                    SaveRecord s = bag.pool[j];
                    if (isEmpty(s)) {
                        if (free < 0) {
                            free = j;
                        }
                    } else if (Renderer.isItem(r.value) && s.value == r.value && !s.enabled
                            && s.count + r.count <= MAX_STACK) {
                        s.count += r.count;
                        removeItem(r);
                        joined = true;
                        break;
                    }
                }
                if (!joined && free >= 0) {
                    bag.pool[free].copyFrom(r);
                    removeItem(r);
                }
            }
        }
    }

    /**
     * Enters an id in the profile's list of what was learned from the bag (ended by -1): recipes
     * (row of item.pak) and skill books. False when it is there already or the list is full.
     */
    public final boolean registerItem(int id) {
        int[] list = player.achievements;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == id) {
                return false;
            }
            if (list[i] < 0) {
                list[i] = id;
                return true;
            }
        }
        return false;
    }

    // Puts a spirit stone into one of the partner's stone slots; the stone there before comes off.
    public final boolean equip(int slot, SaveRecord stone) {
        if (stone == null || isEmpty(stone) || slot < 0 || slot >= player.partner.animations.length) {
            return false;
        }
        SaveRecord worn = player.partner.animations[slot];
        if (worn != null) {
            worn.enabled = false;
        }
        player.partner.animations[slot] = stone;
        stone.enabled = true;
        recalculate();
        return true;
    }

    // Forgets the bag records the in-game menu picked (they stay in their bags).
    public final void clearTemp() {
        for (int i = 0; i < gameState.tracks.length; i++) {
            gameState.tracks[i] = null;
        }
    }

    // ---- stages ----

    // Opens a stage on the world map, and its area (the map's area select opens only opened areas).
    public final void visitArea(int area, int stage) {
        player.unlocked[area] = true;
        player.visited[area][stage] = true;
    }

    // Starts the stage chosen on the world map: first room, its three missions, the tallies at zero.
    // The player comes in at entry point 0 of the room (playerX is the entry point play goes on
    // from: BattleScene.startBattle sets it at each room, the revive screen puts the player there).
    public final void enterStage() {
        player.chapter = player.playerY;
        player.room = 0;
        player.playerX = 0;
        resetStage();
        StageData stage = data.stages[data.findStageIndex(player.chapter * 100 + player.stageCursor.value * 10)];
        for (int i = 0; i < player.missions.length && i < stage.values.length; i++) {
            player.missions[i].id = stage.values[i];
        }
    }

    // The stage is won: it counts as cleared.
    public final void storeStageResult() {
        player.cleared[player.chapter][player.stageCursor.value] = true;
    }

    // The tallies of a stage back at zero.
    public final void resetStage() {
        player.kills = 0;
        player.combo = 0;
        player.cooldown = 0;
        player.elapsed = 0;
        player.isOver = false;
        player.isSilent = false;
        for (int i = 0; i < player.missions.length; i++) {
            player.missions[i].id = 0;
            player.missions[i].done = false;
            player.missions[i].failed = false;
        }
    }

    // Leaves the stage: its actors and queued cursors go.
    public final void releaseStage() {
        sprites.clear();
        levelLoader.clearQueue();
        gameState.leader = null;
        gameState.grid = null;
        gameState.hero = null;
    }

    // Each frame of play: the player's actor at 0 hit points opens the revive screen; a mission of
    // the stage that failed (a time limit ran out, GameEntityManager.checkTimeLimit) fails the
    // stage's main mission: the revive screen says so and play starts again from the map (its
    // sub-state 9); walking into a door opens the room-exit list or, at the stage's way out, the
    // stage result.
    public final void updateWorld() {
        if (engine.current == 9) {
            return;
        }
        if (gameState.leader != null && gameState.leader.hp <= 0) {
            player.isOver = true;
            engine.moveTo(9);
            return;
        }
        for (int i = 0; i < player.missions.length; i++) {
            if (player.missions[i].id > 0 && player.missions[i].failed) {
                engine.moveTo(9);
                collisions.ui.openPage(4, collisions.data.stateCursor, 9);
                return;
            }
        }
        checkDoor();
    }

    /**
     * The door under the player's actor (HudRenderer.load tells the door counts): one to a room
     * asks whether to go there (BattleScene's exit list, sub-state 3, which loads that room on
     * "yes"), the way out (20000) ends the stage (sub-state 1, the score tally), a closed door
     * (10000) does nothing. A door answers once; it waits until the actor has stepped off it,
     * and so does the door an actor is put on (entry point, revive).
     */
    public final void checkDoor() {
        Actor a = gameState.leader;
        TileMap map = hud.level;
        if (a == null || !a.active || !map.ready) {
            return;
        }
        int x = a.posX + a.width / 2;
        int y = a.posY + a.height - 1;
        if (Math.abs(x - map.lastX) > map.tileSize / 2 || Math.abs(y - map.lastY) > map.rowHeight / 2) {
            // put there, not walked there
            map.doorWait = true;
        }
        map.lastX = x;
        map.lastY = y;
        int count = HudRenderer.tileAt(map, x / map.tileSize, y / map.rowHeight);
        if (!HudRenderer.isDoor(count)) {
            map.doorWait = false;
            return;
        }
        if (map.doorWait || count == 10000) {
            return;
        }
        map.doorWait = true;
        a.velocityX = 0;
        if (count == 20000) {
            dialog.openMenu();
            return;
        }
        int target = count - 10001;
        dialog.session.destination.room = (byte) (target / 10);
        dialog.session.destination.entry = (byte) (target % 10);
        String name = data.stages[data.findStageIndex(player.chapter * 100 + player.stageCursor.value * 10)].name;
        effects.openDialog(dialog.session.mapList, false, 148, 80, "",
                new StringBuffer(String.valueOf(name)).append(" - ").append(target / 10 + 1).toString(), 1);
        UiManager.setButtonSizes(dialog.session.mapList.buttons, 47, 19);
        effects.pushState(3, dialog.session.panel, 3);
    }

    // Each frame of play: the stage clock runs.
    public final void updateTimers() {
        player.elapsed += engine.clock.delta;
        // the skills used count their wait down, a frame at a time (the hotkey bars show it)
        short[] waits = player.tileSet.cooldowns;
        for (int i = 0; i < waits.length; i++) {
            if (waits[i] > 0) {
                waits[i]--;
            }
        }
    }

    /**
     * The player uses what hotkey slot holds (GameState3.hotkeys; set in the in-game menu and on
     * the ship). An item: a consumable is used up one at a time (Renderer.useItem), anything else
     * "cannot be used". A skill (its group, below 0 the group selected now, and its row in the
     * group's table): it costs its magic points ("not enough MP" when they are short) and then
     * waits its duration (frames) before it can be used again; the player's actor carries out
     * the skill's move, the behaviour code skill.pak gives it (SkillData.values[0], one of the
     * moves 15 to 149 of EffectDispatcher/LevelLoader), with the skill as the one in progress
     * (SoundManager stage/zone, subStage, level), which LevelLoader's moves read their values
     * from. A skill without a move, or still waiting, cannot be used.
     */
    public final void useHotkey(int slot) {
        Camera key = player.hotkeys[slot];
        Actor a = gameState.leader;
        if (a == null) {
            return;
        }
        if (key.type == 1) {
            SaveRecord r = findItem(key.id);
            if (r == null) {
                return;
            }
            if (!Renderer.isItem(r.value) || r.kind != Renderer.CONSUMABLE) {
                dialog.handleDefaultKey(1, 0);
                return;
            }
            if (effects.useItem(r)) {
                removeItem(r);
            }
            return;
        }
        if (key.type != 2 && key.type != 3) {
            return;
        }
        int group = key.group < 0 ? player.selectedGroup : key.group;
        int index = data.getSkillIndex(group, key.id);
        SkillData skill = data.getSkill(index);
        int code = skill == null ? 0 : skill.values[0];
        if (code < 15 || code >= EffectDispatcher.MONSTER_ATTACK || player.tileSet.cooldowns[index] > 0) {
            dialog.handleDefaultKey(1, 0);
            return;
        }
        int cost = data.getSkillCost(group, key.id);
        if (player.reserve < cost) {
            dialog.handleDefaultKey(0, 0);
            return;
        }
        player.reserve -= cost;
        player.tileSet.cooldowns[index] = data.cooldownOf(group, key.id);
        session.stage = group;
        session.zone = group;
        session.subStage = key.id;
        session.level = index;
        inputMapper.updateSlot(a.slotId, a.action, code);
    }

    // Puts the player's actor (back) into the room's world after the room was cleared of actors.
    public final void placeActor(Actor actor, boolean alive) {
        actor.active = alive;
        gameState.leader = actor;
        gameState.grid = actor;
        gameState.hero = actor;
    }

    // Starts an effect actor of the given type on an actor, rise pixels above its feet.
    public final Actor spawnEffect(Actor actor, int type, int rise, int layer) {
        return sprites.create(type, actor.posX, actor.posY - rise, layer);
    }

    // After a revive: the skill in progress and the queued cursors are dropped.
    public final void stopAll() {
        session.counter = 0;
        session.stepCount = 0;
        session.mode = 0;
        session.comboChained = false;
        levelLoader.clearQueue();
    }

    // ---- the profile and the save ----

    // Sets up the profile of a new game.
    public final void initProfile() {
        // MainScreen puts a new GameState3 into player right before it calls this
        linkProfile();
        player.level = 1;
        for (int i = 0; i < player.achievements.length; i++) {
            player.achievements[i] = -1;
        }
        for (int b = 0; b < player.bags.length; b++) {
            Channel bag = player.bags[b];
            bag.enabled = b == 0;
            bag.volume = (byte) (b == 0 ? bag.pool.length : 0);
            removeItem(bag.head);
            for (int i = 0; i < bag.pool.length; i++) {
                removeItem(bag.pool[i]);
            }
        }
        session.score = 0;
        session.bonus = 0;
        recalculate();
        player.reserve = (short) maxMp();
        // The story starts at its first chapter (the intro a new game shows: StageScreen reads
        // chapterTitles[storyStep - 1]), and the first stage of the Spirit Cave (area 2) is open:
        // clearing its stage 4 opens the North Sea and the chapters that follow, and nothing else
        // opens a stage before that.
        player.storyStep = 1;
        visitArea(2, 0);
    }

    // A fresh profile in the same mode.
    public final void reset() {
        boolean hard = player.isHardMode;
        player = new GameState3();
        linkProfile();
        player.isHardMode = hard;
        initProfile();
    }

    // The profile has not started a game yet.
    public final boolean isIdle() {
        return player.startTime == 0L;
    }

    public final void start() {
        player.startTime = System.currentTimeMillis();
    }

    // Play goes on: a profile that has not started its game starts it now.
    public final void play() {
        if (isIdle()) {
            start();
        }
    }

    // A save exists for the mode of the profile (store 1 hell mode, 2 normal mode).
    public final boolean hasSaveData() {
        return ResourceLoader.loadRecord(saveStore()) != null;
    }

    private int saveStore() {
        return player.isHardMode ? 1 : 2;
    }

    // Writes the profile into the save buffer.
    public final void prepareSave() {
        stateLength = player.writeState(stateBytes, 0);
    }

    // Builds the save record: the profile, then the stage buffer.
    public final void writeSave() {
        AudioBuffer stageBuffer = session.timers;
        saveBytes = new byte[stateLength + stageBuffer.length];
        for (int i = 0; i < stateLength; i++) {
            saveBytes[i] = stateBytes[i];
        }
        for (int i = 0; i < stageBuffer.length; i++) {
            saveBytes[stateLength + i] = stageBuffer.data[i];
        }
    }

    // Stores the record in the RecordStore of the mode.
    public final boolean flushSave() {
        return enemies.saveRecord(saveStore(), saveBytes);
    }

    public final boolean save() {
        prepareSave();
        writeSave();
        return flushSave();
    }

    // The run is over (hell mode game over): the save keeps the fresh profile and no stage to resume.
    public final void finish() {
        AudioBuffer stageBuffer = session.timers;
        for (int i = 0; i < stageBuffer.length; i++) {
            stageBuffer.data[i] = 0;
        }
        save();
    }

    // ---- world logic called by LevelLoader ----

    // the player's hits in a row, and the time of the last one (ms)
    private int chain;
    private long chainTime;

    /**
     * An actor starts action n of a sprite set: the animation starts over and the move may
     * strike every actor again.
     */
    public final void enterState(Actor a, Menu set, int n) {
        a.moveData = set;
        SpriteManager.setSpriteFrame(set, a.sprite, n);
        SpriteManager.clearSpriteData(a.sprite);
        resetActor(a);
    }

    /**
     * One frame of an actor's move: it strikes with the attack boxes of the frame shown (with a
     * reach of 40 pixels ahead when its sprite set has no boxes), then the animation runs on.
     * True when the animation has ended (or, looping, come round).
     */
    public final boolean checkHit(Actor a, boolean loop) {
        if (a.moveData == null) {
            return true;
        }
        Rect reach = new Rect();
        Dice.setBounds(reach, a.facingLeft ? a.posX + a.width / 2 : a.posX + a.width / 2 - 40, a.posY - a.bodyOffset, 40, a.height);
        strikeArea(a, a.moveData, a.moveData.boxCount > 0 ? null : reach, 1, damageOf(a), 0, true, true);
        return levelLoader.animator.stepSprite(a.moveData, a.sprite, loop);
    }

    /** The move may strike every actor once more. */
    public final void resetActor(Actor a) {
        a.struck[0] = 0L;
        a.struck[1] = 0L;
    }

    /** Throws an actor: forward speed x, upward speed y. */
    public final void applyImpulse(Actor a, int x, int y) {
        ActorManager.setJump(a, x, y);
    }

    /** Moves an actor one frame by its speed, stopping at blocked cells. */
    public final void advanceStep(Actor a) {
        sprites.move(a);
    }

    /**
     * The actor keeps after the nearest actor it may hit: it turns to it (when turn is set) and
     * closes in while it is more than 40 pixels away.
     */
    public final void trackTarget(Actor a, boolean turn) {
        Actor target = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < sprites.actors.length; i++) {
            Actor b = sprites.actors[i];
            if (b != null && b != a && sprites.canCollide(a, b)) {
                int d = Math.abs(b.posX - a.posX) + Math.abs(b.posY - a.posY);
                if (d < best) {
                    best = d;
                    target = b;
                }
            }
        }
        if (target == null) {
            a.velocityX = 0;
            return;
        }
        int dx = target.posX + target.width / 2 - (a.posX + a.width / 2);
        if (turn) {
            a.facingLeft = dx > 0;
        }
        a.velocityX = (short) (Math.abs(dx) > 40 ? (dx > 0 ? 3 : -3) : 0);
    }

    /** A hit effect (type 19) bursts out in front of the actor and strikes what it covers. */
    public final void emitEffect(Actor a) {
        Actor e = sprites.acquireFreeActor();
        if (e == null) {
            return;
        }
        e.type = 19;
        e.parent = a;
        e.facingLeft = a.facingLeft;
        sprites.initByType(e.type, e);
        sprites.setPosition(e, a.facingLeft ? a.posX + a.width : a.posX - e.width, a.posY + a.height - e.height);
    }

    /**
     * A move whose whole behaviour is the common one: it strikes while its animation runs and
     * ends with it.
     */
    public final void dispatchState(Actor a) {
        if (checkHit(a, false)) {
            inputMapper.updateSlot(a.slotId, a.action, 1);
        }
    }

    /**
     * Strikes every actor a may hit that a's body covers, with damage (0: the attack of a's
     * maker), reaction mode and push. A fireball or meteor that strikes goes on to its burst.
     * True when something was struck.
     */
    public final boolean hitArea(Actor a, int mode, int damage, int push, boolean show) {
        Rect body = new Rect();
        Dice.setBounds(body, a.posX, a.posY - a.bodyOffset, a.width, a.height);
        if (damage == 0) {
            damage = damageOf(a.parent != null ? a.parent : a);
        }
        boolean hit = strikeArea(a, null, body, mode, damage, push, show, false);
        if (hit && (a.type == 21 || a.type == 23) && a.action.code == 0) {
            inputMapper.updateSlot(a.slotId, a.action, 1);
        }
        return hit;
    }

    /**
     * Strikes with the attack boxes of the frame the projectile shows of set (its body when the
     * frame has none); true when something was struck.
     */
    public final boolean checkHitArea(Actor a, Menu set, int damage) {
        Rect body = new Rect();
        Dice.setBounds(body, a.posX, a.posY - a.bodyOffset, a.width, a.height);
        return strikeArea(a, set, body, 1, damage, 0, true, false);
    }

    // strikes every actor a may hit inside the attack boxes (kind 1) of the frame a shows of set,
    // or inside fallback when set is null or that frame has none; once: each actor only once per
    // move (Actor.struck)
    private boolean strikeArea(Actor a, Menu set, Rect fallback, int mode, int damage, int push, boolean show, boolean once) {
        boolean hit = false;
        Rect box = new Rect();
        Rect body = new Rect();
        Rect out = new Rect();
        Menu shown = a.moveData;
        if (set != null) {
            a.moveData = set;
        }
        int first = set == null ? -1 : ActorManager.boxes(a);
        int last = first < 0 ? -1 : first + set.boxesPerFrame[set.spriteStart[a.sprite.kind] + a.sprite.state];
        a.moveData = shown;
        for (int i = 0; i < sprites.actors.length; i++) {
            Actor b = sprites.actors[i];
            if (b == null || b == a || !sprites.canCollide(a, b)
                    || (once && (a.struck[b.slotId >> 6] & (1L << (b.slotId & 63))) != 0)) {
                continue;
            }
            Dice.setBounds(body, b.posX, b.posY - b.bodyOffset, b.width, b.height);
            boolean touching = false;
            if (first < 0) {
                touching = fallback != null && (sprites.overlap(out, fallback, body) || sprites.overlapsHitbox(b, fallback, out));
            } else {
                for (int k = first; k < last && !touching; k++) {
                    if (set.boxKind[k] == 1) {
                        ActorManager.boxRect(a, set, k, box);
                        touching = sprites.overlap(out, box, body) || sprites.overlapsHitbox(b, box, out);
                    }
                }
            }
            if (touching && strike(a, b, out, mode, damage, push, show)) {
                hit = true;
                if (once) {
                    a.struck[b.slotId >> 6] |= 1L << (b.slotId & 63);
                }
            }
        }
        return hit;
    }

    /**
     * a strikes b where rect shows: b loses damage less half its defence (at least 1) and blinks
     * for a while, in which no other hit lands. Unless its behaviour cannot be broken (priority
     * below 0 or flag raised) it is hurt and pushed away from a: mode 3 throws it up, mode 4
     * pushes it harder, push adds pixels. At 0 hit points it dies. True when the hit landed.
     */
    public final boolean strike(Actor a, Actor b, Rect rect, int mode, int damage, int push, boolean show) {
        if (!b.active || b.hurt > 0 || b.action.code == EffectDispatcher.DYING) {
            return false;
        }
        int lost = damage - b.defense / 2;
        if (lost < 1) {
            lost = 1;
        }
        b.hp -= lost;
        b.hurt = 12;
        a.chained = b;
        Actor source = a.parent != null ? a.parent : a;
        if (b.kind == 1) {
            player.cooldown += lost;
            chain = 0;
        } else if (source.group == 0) {
            if (engine.currentTime - chainTime > 2000L) {
                chain = 0;
            }
            chain++;
            chainTime = engine.currentTime;
            if (chain > player.combo) {
                player.combo = chain;
            }
        }
        if (show) {
            effects.showPopup(b, 0, lost, 0);
        }
        if (b.hp <= 0) {
            b.hp = 0;
            kill(source, b);
            return true;
        }
        if (b.action.priority >= 0 && !b.flag) {
            int side = a.posX + a.width / 2 <= b.posX + b.width / 2 ? 1 : -1;
            b.velocityX = (short) (side * ((mode == 4 ? 8 : 4) + push));
            if (mode == 3) {
                b.velocityY = -10;
                b.touched = false;
            }
            inputMapper.updateSlot(b.slotId, b.action, EffectDispatcher.HURT);
        }
        return true;
    }

    // b has died by source's hand: a monster killed by the player's side gives its experience
    // and gold and drops what it carries; the player's actor dying opens the revive screen
    // (updateWorld)
    private void kill(Actor source, Actor b) {
        inputMapper.updateSlot(b.slotId, b.action, EffectDispatcher.DYING);
        if (source.group != 0 || (b.kind != 2 && b.kind != 5)) {
            return;
        }
        player.kills++;
        if (b.exp > 0) {
            player.xp += b.exp;
            dialog.handleDefaultKey(7, b.exp);
            while (player.xp >= expForLevel(player.level)) {
                player.xp -= expForLevel(player.level);
                player.level++;
                recalculate();
                if (gameState.leader != null) {
                    gameState.leader.maxHp = (short) maxHp();
                    gameState.leader.hp = gameState.leader.maxHp;
                }
                player.reserve = (short) maxMp();
            }
        }
        if (b.gold > 0) {
            player.gold += b.gold;
            dialog.handleDefaultKey(8, b.gold);
        }
        particles.drop(b);
    }

    // what an actor's own attack takes off
    private int damageOf(Actor a) {
        if (a.kind == 1) {
            return rollDamage();
        }
        return a.attack + timer.roll(0, Math.max(1, a.attack / 5));
    }

    /** The attack of the player: 10, 5 a level and what the worn equipment adds. */
    public final int getBaseDamage() {
        return 10 + 5 * player.level + session.attack;
    }

    /** The player's attack while the boost is on: half again the base. */
    public final int getBonusDamage() {
        return getBaseDamage() * 3 / 2;
    }

    /** One hit of the player: the attack (boosted or not) give or take a fifth. */
    public final int rollDamage() {
        int base = session.hasBoost ? getBonusDamage() : getBaseDamage();
        return timer.roll(base * 4 / 5, base * 6 / 5);
    }

    /** One hit of a skill of the player: a hit and half the base attack on top. */
    public final int rollSkill() {
        return rollDamage() + getBaseDamage() / 2;
    }

    /** The player has learned skill id (the skill row holds a level). */
    public final boolean hasSkill(int id) {
        return session.inventory.items[id] > 0;
    }
}
