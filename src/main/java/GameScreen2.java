/*
 * Hosts the game on a MIDP Canvas. The constructor builds the subsystems, links them to each other
 * through their public fields, loads the data tables and resources, and sets the starting state. A
 * thread started by startThread sleeps once per frame and calls repaint, and paint does that
 * frame's work. It turns the key state recorded by keyPressed and keyReleased into at most one key
 * event, then updates, renders and ticks slot timers for the current state through the scene
 * controller. hideNotify and keyPressed share the hidden flag: hideNotify pauses the game behind a
 * prompt, and one key resumes it.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Canvas implements Runnable {

    static {
        // The screen size is fixed at 240 by 320 here rather than read from the canvas, and the
        // centre offsets, the text width and the pause overlay all use these values. The later
        // declarations of these fields have no initialiser, so they keep what this block sets.
        ready = true;
        instance = null;
        screenWidth = 240;
        screenHeight = 320;
    }

    static boolean ready;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Both hold the Graphics passed to the latest paint call; currentGraphics is public so code
     * running inside that paint, such as dispatchRender, can draw with it.
     */
    private Graphics activeGraphics;
    public Graphics currentGraphics;
    /**
     * Cleared when run starts and set when an exit is carried out; the run loop ends once it is
     * true.
     */
    public boolean stopped;
    private Thread gameThread;
    /**
     * The screen built by the constructor, assigned before anything else there.
     */
    public static GameScreen2 instance;
    public Engine game;
    public ActorManager sprites;
    public EffectDispatcher inputMapper;
    public Renderer effects;
    public GameData menu;
    public LevelLoader levelLoader;
    public CombatController player;
    public Graphics2 camera;
    public ResourceLoader enemies;
    public TextRenderer soundPlayer;
    public SceneController tileMap;
    public HudRenderer hud;
    public SinCos scoreBoard;
    public Dice timer;
    public CollisionMap items;
    public BossController bossController;
    public EntityLogic particles;
    public AnimationPlayer animations;
    public CursorSet weapons;
    public BattleScene dialog;
    public MenuScreen collisions;
    public SelectMenu saveManager;
    public GameScreen shop;
    public MainScreen achievements;
    public GameScreen3 renderer;
    public OptionsMenu aiController;
    public CraftingMenu music;
    public StageScreen stats;
    public ShopScreen transition;
    public DialogController inputBuffer;
    public MidiSoundPlayer pauseMenu;
    public SpriteManager network;
    /**
     * Stays null if the splash resource fails to load.
     */
    public static Image splashImage;

	/**
	 * Scratch pixel array handed out by allocPixels; it is only ever replaced by a larger one.
	 */
	public int[] pixelBuffer = null;

    /**
     * Checked once per pass of the run loop, which clears it and shuts the application down.
     */
    static boolean exitRequested = false;
    /**
     * Set by hideNotify; while true, paint draws only the resume prompt and keyPressed waits for
     * the resume key.
     */
    private boolean hidden = false;

    public GameScreen2() {
        // Assigned before any subsystem is constructed, so code that reads the static instance
        // during construction already finds this screen.
        instance = this;
        // 创建数据对象，并绑定数据对象引用
        sprites = new ActorManager();
        inputMapper = new EffectDispatcher();
        effects = new Renderer();
        menu = new GameData();
        levelLoader = new LevelLoader();
        player = new CombatController();
        camera = new Graphics2();
        game = new Engine();
        enemies = new ResourceLoader();
        soundPlayer = new TextRenderer();
        tileMap = new SceneController();
        hud = new HudRenderer();
        scoreBoard = new SinCos();
        timer = new Dice();
        items = new CollisionMap();
        bossController = new BossController();
        particles = new EntityLogic();
        animations = new AnimationPlayer();
        weapons = new CursorSet();
        dialog = new BattleScene();
        collisions = new MenuScreen();
        saveManager = new SelectMenu();
        shop = new GameScreen();
        achievements = new MainScreen();
        renderer = new GameScreen3();
        aiController = new OptionsMenu();
        music = new CraftingMenu();
        stats = new StageScreen();
        transition = new ShopScreen();
        inputBuffer = new DialogController();
        pauseMenu = new MidiSoundPlayer();
        network = new SpriteManager();

        // The wiring below reads subsystems through each object's own link field (game, screen,
        // mode, canvas and so on) and stores them under local names, so it has to follow the whole
        // construction block; a copy taken before its subsystem exists would store null.
        sprites.animator = sprites.game.inputMapper;
        sprites.actorTypes = sprites.game.menu;
        sprites.renderer = sprites.game.effects;
        sprites.level = sprites.game.hud;
        sprites.graphics = sprites.game.camera;
        sprites.hud = sprites.game.renderer;
        sprites.spriteBatch = sprites.game.network;
        sprites.playScene = sprites.game.player;
        sprites.rects = sprites.game.timer;
        sprites.worldLayer = sprites.game.particles;
        sprites.menuLayer = sprites.game.levelLoader;
        sprites.overlayLayer = sprites.game.bossController;

        inputMapper.battle = inputMapper.game.particles;
        inputMapper.combat = inputMapper.game.player;
        inputMapper.levelLoader = inputMapper.game.levelLoader;
        inputMapper.bullets = inputMapper.game.bossController;
        inputMapper.items = inputMapper.game.effects;

        effects.menu = effects.game.menu;
        effects.camera = effects.game.camera;
        effects.soundPlayer = effects.game.soundPlayer;
        effects.player = effects.game.player;
        effects.dialog = effects.game.dialog;
        effects.stats = effects.game.stats;
        effects.network = effects.game.network;
        effects.bossController = effects.game.bossController;
        effects.timer = effects.game.timer;
        effects.inputMapper = effects.game.inputMapper;
        effects.hud = effects.game.hud;
        effects.sprites = effects.game.sprites;
        effects.items = effects.game.items;
        effects.engine = effects.game.game;
        effects.weapons = effects.game.weapons;
        effects.tileMap = effects.game.tileMap;
        effects.scoreBoard = effects.game.scoreBoard;

        menu.pool = menu.mode.animations;
        menu.effects = menu.mode.sprites;
        menu.systems = menu.mode.player;
        menu.renderer = menu.mode.effects;

        levelLoader.sound = levelLoader.screen.pauseMenu;
        levelLoader.world = levelLoader.screen.player;
        levelLoader.effects = levelLoader.screen.inputMapper;
        levelLoader.levelView = levelLoader.screen.hud;
        levelLoader.animator = levelLoader.screen.network;
        levelLoader.painter = levelLoader.screen.camera;
        levelLoader.hud = levelLoader.screen.effects;
        levelLoader.random = levelLoader.screen.timer;
        levelLoader.table = levelLoader.screen.menu;
        levelLoader.units = levelLoader.screen.sprites;
        levelLoader.music = levelLoader.screen.aiController;
        levelLoader.boss = levelLoader.screen.bossController;
        levelLoader.turret = levelLoader.screen.game;

        player.timer = player.game.timer;
        player.effects = player.game.effects;
        player.enemies = player.game.enemies;
        player.engine = player.game.game;
        player.inputMapper = player.game.inputMapper;
        player.weapons = player.game.weapons;
        player.levelLoader = player.game.levelLoader;
        player.bossController = player.game.bossController;
        player.camera = player.game.camera;
        player.hud = player.game.hud;
        player.network = player.game.network;
        player.data = player.game.menu;
        player.sprites = player.game.sprites;
        player.dialog = player.game.dialog;
        player.renderer = player.game.renderer;
        player.pauseMenu = player.game.pauseMenu;
        player.collisions = player.game.collisions;
        player.text = player.game.soundPlayer;
        player.particles = player.game.particles;
        player.progress = player.game.stats;
        player.inputBuffer = player.game.inputBuffer;

        game.painter = game.screen.soundPlayer;
        game.camera = game.screen.camera;
        game.items = game.screen.items;
        game.pauseMenu = game.screen.pauseMenu;
        game.menu = game.screen.menu;
        game.player = game.screen.player;
        game.renderer = game.screen.renderer;
        game.effects = game.screen.effects;
        game.collisions = game.screen.collisions;
        game.timer = game.screen.timer;
        game.tileMap = game.screen.tileMap;

        soundPlayer.camera = soundPlayer.screen.camera;

        // SceneController links itself in bindScreens, after the game, player and effects wiring
        // above is in place.
        tileMap.bindScreens();

        hud.enemies = hud.screen.enemies;
        hud.items = hud.screen.items;
        hud.camera = hud.screen.camera;
        hud.timer = hud.screen.timer;

        timer.effects = timer.screen.effects;

        items.camera = items.screen.camera;

        bossController.particles = bossController.screen.particles;
        bossController.inputMapper = bossController.screen.inputMapper;
        bossController.network = bossController.screen.network;
        bossController.renderer = bossController.screen.renderer;
        bossController.timer = bossController.screen.timer;
        bossController.sprites = bossController.screen.sprites;
        bossController.menu = bossController.screen.menu;
        bossController.player = bossController.screen.player;
        bossController.effects = bossController.screen.effects;
        bossController.hud = bossController.screen.hud;
        bossController.scoreBoard = bossController.screen.scoreBoard;
        bossController.camera = bossController.screen.camera;

        particles.hud = particles.screen.hud;
        particles.player = particles.screen.player;
        particles.sprites = particles.screen.sprites;
        particles.effects = particles.screen.effects;
        particles.names = particles.screen.menu;
        particles.network = particles.screen.network;
        particles.inputMapper = particles.screen.inputMapper;
        particles.camera = particles.screen.camera;
        particles.renderer = particles.screen.renderer;
        particles.soundPlayer = particles.screen.soundPlayer;
        particles.timer = particles.screen.timer;
        particles.pauseMenu = particles.screen.pauseMenu;
        particles.dialog = particles.screen.dialog;
        particles.bossController = particles.screen.bossController;
        particles.game = particles.screen.game;
        particles.scoreBoard = particles.screen.scoreBoard;

        animations.enemies = animations.screen.enemies;

        weapons.game = weapons.screen.game;
        weapons.graphics = weapons.screen.camera;
        weapons.timer = weapons.screen.timer;
        weapons.ui = weapons.screen.effects;
        weapons.controller = weapons.screen.tileMap;
        weapons.music = weapons.screen.pauseMenu;
        weapons.gameData = weapons.screen.player;
        weapons.dialog = weapons.screen.dialog;
        weapons.items = weapons.screen.items;
        weapons.font = weapons.screen.soundPlayer;
        weapons.network = weapons.screen.network;
        weapons.catalog = weapons.screen.menu;
        weapons.bossController = weapons.screen.bossController;
        weapons.particles = weapons.screen.particles;
        weapons.sprites = weapons.screen.sprites;
        weapons.aiController = weapons.screen.aiController;
        weapons.saveDialog = weapons.screen.saveManager;
        weapons.ship = weapons.screen.music;
        weapons.stats = weapons.screen.stats;

        dialog.uiRenderer = dialog.screen.effects;
        // ui is a second name for the same Renderer as uiRenderer.
        dialog.ui = dialog.uiRenderer;
        dialog.eventDispatcher = dialog.screen.tileMap;
        dialog.clock = dialog.screen.game;
        dialog.graphics = dialog.screen.camera;
        dialog.game = dialog.screen.player;
        dialog.sprite = dialog.screen.timer;
        dialog.dialogs = dialog.screen.inputBuffer;
        dialog.mapView = dialog.screen.hud;
        dialog.hints = dialog.screen.pauseMenu;
        dialog.spriteRenderer = dialog.screen.network;
        dialog.particles = dialog.screen.particles;
        dialog.encounter = dialog.screen.sprites;
        dialog.monsterTable = dialog.screen.menu;
        dialog.strings = dialog.screen.items;
        dialog.textBox = dialog.screen.soundPlayer;
        dialog.controller = dialog.screen.inputMapper;
        dialog.layout = dialog.screen.stats;
        dialog.level = dialog.screen.renderer;
        dialog.random = dialog.screen.aiController;

        collisions.menu = collisions.canvasOwner.effects;
        collisions.shop = collisions.canvasOwner.tileMap;
        collisions.soundPlayer = collisions.canvasOwner.pauseMenu;
        collisions.game = collisions.canvasOwner.player;
        collisions.player = collisions.canvasOwner.hud;
        collisions.painter = collisions.canvasOwner.camera;
        collisions.animator = collisions.canvasOwner.network;
        collisions.inventory = collisions.canvasOwner.bossController;
        collisions.scene = collisions.canvasOwner.dialog;
        collisions.navigator = collisions.canvasOwner.game;
        collisions.graphics = collisions.canvasOwner.soundPlayer;
        collisions.effect = collisions.canvasOwner.inputMapper;
        // SceneController's (and this file's network) names for the same MenuScreen parts
        collisions.ui = collisions.menu;
        collisions.controller = collisions.shop;
        collisions.gameData = collisions.game;
        collisions.view = collisions.player;
        collisions.renderer = collisions.painter;
        collisions.network = collisions.animator;
        collisions.music = collisions.soundPlayer;
        collisions.background = collisions.scene;
        collisions.canvas = collisions.navigator;
        collisions.font = collisions.graphics;
        collisions.overlay = collisions.effect;

        saveManager.painterTarget = saveManager.canvas.effects;
        saveManager.navigator = saveManager.canvas.game;
        saveManager.text = saveManager.canvas.items;
        saveManager.painter = saveManager.canvas.camera;
        saveManager.graphics = saveManager.canvas.soundPlayer;
        saveManager.menuData = saveManager.canvas.menu;

        shop.canvas = shop.game.game;
        shop.renderer = shop.game.camera;
        shop.animator = shop.game.network;
        shop.ui = shop.game.effects;
        shop.controller = shop.game.tileMap;
        shop.timer = shop.game.player;
        shop.font = shop.game.soundPlayer;
        shop.input = shop.game.items;

        achievements.painter = achievements.screenMode.tileMap;
        achievements.canvasInputDispatcher = achievements.screenMode.timer;
        achievements.options = achievements.screenMode.aiController;
        achievements.gameCanvas = achievements.screenMode.game;
        achievements.canvasGraphics = achievements.screenMode.camera;
        // renderer and ui are second names for canvasGraphics and canvasInput, so each pair shares
        // one object.
        achievements.renderer = achievements.canvasGraphics;
        achievements.gameScreenMenu = achievements.screenMode.pauseMenu;
        achievements.textRenderer = achievements.screenMode.network;
        achievements.canvasInput = achievements.screenMode.effects;
        achievements.ui = achievements.canvasInput;
        achievements.gameRecords = achievements.screenMode.player;
        achievements.stageScreen = achievements.screenMode.stats;
        achievements.textPanel = achievements.screenMode.soundPlayer;
        achievements.stringStack = achievements.screenMode.items;
        achievements.saveDialog = achievements.screenMode.saveManager;
        achievements.fontPack = achievements.screenMode.music;
        achievements.menuInput = achievements.screenMode.weapons;

        renderer.soundPlayer = renderer.screen.timer;
        renderer.gameData = renderer.screen.player;
        renderer.script = renderer.screen.animations;
        renderer.camera = renderer.screen.game;
        renderer.levelList = renderer.screen.particles;
        renderer.ui = renderer.screen.effects;
        // board names the same object as ui.
        renderer.board = renderer.ui;
        renderer.music = renderer.screen.bossController;
        renderer.inputBuffer = renderer.screen.inputBuffer;
        renderer.tileMap = renderer.screen.tileMap;
        renderer.battleMenu = renderer.screen.dialog;
        renderer.viewport = renderer.screen.hud;
        renderer.cursor = renderer.screen.sprites;
        renderer.canvas = renderer.screen.camera;
        renderer.font = renderer.screen.soundPlayer;
        renderer.nameTable = renderer.screen.menu;
        renderer.actions = renderer.screen.inputMapper;
        renderer.menuItems = renderer.screen.aiController;
        renderer.cache = renderer.screen.items;
        renderer.popup = renderer.screen.pauseMenu;
        renderer.effects = renderer.screen.network;
        // SceneController's names for GameScreen3's subsystems: the same objects
        renderer.mover = renderer.viewport;
        renderer.effectPlayer = renderer.effects;
        renderer.screenFx = renderer.canvas;
        renderer.actors = renderer.cursor;
        renderer.messageBox = renderer.inputBuffer;
        renderer.controller = renderer.tileMap;
        renderer.poseManager = renderer.actions;
        renderer.partyManager = renderer.soundPlayer;
        renderer.statusBar = renderer.levelList;

        aiController.layout = aiController.mode.effects;
        aiController.sound = aiController.mode.pauseMenu;
        aiController.engine = aiController.mode.game;
        aiController.canvas = aiController.mode.camera;
        aiController.painter = aiController.mode.soundPlayer;
        aiController.input = aiController.mode.items;
        aiController.resources = aiController.mode.enemies;

        music.widgets = music.screen.effects;
        music.sound = music.screen.tileMap;
        music.layout = music.screen.game;
        music.background = music.screen.stats;
        music.random = music.screen.timer;
        music.graphics = music.screen.camera;
        music.data = music.screen.soundPlayer;
        music.itemDatabase = music.screen.menu;
        music.itemList = music.screen.items;
        music.player = music.screen.player;
        music.cursors = music.screen.weapons;
        music.itemIcons = music.screen.network;

        stats.profile = stats.screen.player;
        // StageScreen: SceneController's name for profile
        stats.gameData = stats.profile;
        stats.messenger = stats.screen.tileMap;
        // StageScreen: SceneController's name for messenger
        stats.controller = stats.messenger;
        stats.painter = stats.screen.network;
        // StageScreen: SceneController's name for painter
        stats.animator = stats.painter;
        stats.menu = stats.screen.effects;
        // StageScreen: SceneController's name for menu
        stats.ui = stats.menu;
        stats.loader = stats.screen.pauseMenu;
        stats.graphics = stats.screen.camera;
        // StageScreen: SceneController's name for graphics
        stats.renderer = stats.graphics;
        stats.navigator = stats.screen.game;
        stats.resources = stats.screen.items;
        // StageScreen: SceneController's name for resources
        stats.images = stats.resources;
        stats.text = stats.screen.soundPlayer;
        stats.overlay = stats.screen.timer;
        stats.audio = stats.screen.shop;
        stats.subMenu = stats.screen.aiController;
        stats.dialog = stats.screen.weapons;
        stats.popup = stats.screen.saveManager;
        stats.fader = stats.screen.inputBuffer;
        // StageScreen: SceneController's name for popup
        stats.mapView = stats.popup;

        transition.ui = transition.screen.effects;
        transition.controller = transition.screen.tileMap;
        transition.canvas = transition.screen.game;
        transition.items = transition.screen.items;
        transition.camera = transition.screen.camera;
        transition.font = transition.screen.soundPlayer;
        transition.music = transition.screen.music;
        transition.player = transition.screen.player;

        inputBuffer.font = inputBuffer.mode.player;
        inputBuffer.graphics = inputBuffer.mode.camera;
        inputBuffer.menu = inputBuffer.mode.menu;
        inputBuffer.text = inputBuffer.mode.soundPlayer;
        inputBuffer.engine = inputBuffer.mode.game;
        inputBuffer.camera = inputBuffer.mode.renderer;

        pauseMenu.loadPlayers();

        network.resources = network.game.enemies;
        network.spriteSheet = network.game.camera;
        network.renderer = network.game.items;
        // MainScreen's names for SpriteManager's spriteSheet and renderer
        network.graphics = network.spriteSheet;
        network.sprites = network.renderer;

        // Setup runs only after every link is set, since the loading calls below go through the
        // linked fields.
        setFullScreenMode(true);
        menu.init();
        game.currentTime = System.currentTimeMillis();
        // Text uses font size 11 and wraps at screenWidth - 20, that is 220 pixels on the 240-wide
        // screen.
        TextRenderer painter = game.painter;
        painter.font.size = 11;
        game.painter.setWidth(screenWidth - 20);
        game.items.init();
        // The game tables are loaded one after another into GameData before any state is entered.
        GameData data = game.menu;
        data.loadMonsters();
        data.loadSkills();
        data.loadItems();
        data.loadEquips();
        data.loadSubEquips();
        data.loadSubBasics();
        data.loadMissions();
        data.loadDictionary();
        data.loadTutorial();
        data.loadHelp();
        data.loadStages();
        data.loadQuests();
        CombatController combat = game.player;
        // buffer and target are the same object, so data gets an 8000-byte array and length
        // records the same 8000.
        AudioBuffer buffer = combat.session.timers;
        AudioBuffer target = buffer;
        buffer.data = new byte[8000];
        target.length = 8000;
        game.player.prepare();
        GameScreen3 screen3 = game.renderer;
        // Sprite data are loaded by numeric id into state objects of the renderer, the effects and
        // the menu screen.
        screen3.effects.load(101, screen3.state.sprite);
        Renderer effectsRef = game.effects;
        effectsRef.network.load(100, effectsRef.spriteSet.first);
        effectsRef.network.load(97, effectsRef.spriteSet.second);
        MenuScreen menuScreen = game.collisions;
        menuScreen.network.load(98, menuScreen.spriteSet.frames);
        Dice dice = game.timer;
        // The generator gets fixed state words and a step first; the clock time is then applied
        // through seed.
        dice.state.words[0] = 0;
        dice.state.words[1] = -20257;
        dice.state.step = 625;
        game.timer.seed(System.currentTimeMillis());
        FrameTimer clock = game.clock;
        // Setting now and last to the same time makes the first frame's delta measure only the
        // time since construction rather than the gap from whatever last held.
        clock.now = clock.last = System.currentTimeMillis();
        clock.delta = 0;
        // Centre of the fixed screen: 120 and 160; the vertical centre also configures Renderer.
        game.offsetX = screenWidth >> 1;
        game.offsetY = screenHeight >> 1;
        Renderer.configure(game.offsetY);
        game.current = 0;
        SceneController.stateTable[0][0] = -1;
        game.setCurrent(0);
        // The bitmap font is loaded by resource name here, before paint first draws text.
        BitmapFont.getInstance().load("imd5");
        // A failed splash load only prints the stack trace; construction still completes and
        // splashImage stays null.
        try {
            splashImage = Image.createImage("/0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does both drawing and game logic: each repaint requested by the run loop drives one frame.
     * The Graphics is stored first so subsystems can draw into it during dispatchRender.
     */
    protected final void paint(Graphics graphics) {
        currentGraphics = graphics;
        activeGraphics = graphics;
        // 显示“继续游戏”字
        if (hidden) {
            // Black full-screen overlay with a white prompt; anchor 17 is Graphics.TOP | HCENTER
            // (16 + 1), so the text's top centre sits at (120, 160). Nothing else is drawn or
            // updated while hidden.
            activeGraphics.setColor(0, 0, 0);
            activeGraphics.setClip(0, 0, screenWidth, screenHeight);
            activeGraphics.fillRect(0, 0, screenWidth, screenHeight);
            activeGraphics.setColor(255, 255, 255);
            BitmapFont.getInstance().drawString(activeGraphics, "按确认键继续游戏", screenWidth / 2, screenHeight / 2, 17);
            return;
        }

        // 执行逻辑
        if (game.running) {
            Engine game = this.game;
            boolean handled = false;

            boolean skip;
            // Only states 0 to 9 take input; any other value leaves skip false, and the update
            // block below then returns at once, so such a state does nothing in paint.
            if(game.current < 0)
            	skip = false;
            else
            if(game.current >= 10)
            	skip = false;
            else {
	            
	            // width snapshots the held-key mask and stateIndex the keys newly pressed since
	            // the last frame; score is then cleared so each press is reported for one frame
	            // only.
	            game.width = game.flags;
	            game.stateIndex = game.score;
	            game.score = 0;
	            // position holds the code from the last keyPressed. A pending code of -10 also
	            // flips visible. A pending press is dispatched once and cleared, and only when no
	            // press is pending does the repeat code in velocity go out.
	            if (game.position.value == -10)
	                game.visible = !game.visible;
	            if (game.position.value != 0) {
	                handled = game.tileMap.dispatchKeyEvent(0, game.current, game.position);
	                game.position.value = 0;
	            } else
	            if (game.velocity.value != 0)
	                handled = game.tileMap.dispatchKeyEvent(0, game.current, game.velocity);
	            // phase is nonzero after a key release; clearing it together with height stops key
	            // repeat.
	            if (game.phase != 0) {
	                game.phase = 0;
	                game.height = 0;
	            }
	            Engine current;
	            // 按住超过 700 毫秒后重复上一次按键
	            if (game.height != 0 && game.currentTime - (current = game).pressTime > 700L)
	                game.velocity.value = game.height;
	            // stride holds the mask of the last released key, set in keyReleased, and is
	            // dropped 400 ms after the last press.
	            if (game.currentTime - (current = game).pressTime > 400L)
	                game.stride = 0;
	            // When the scene controller reports the key event handled, this frame's update and
	            // render are skipped.
	            skip = handled;
            }
            
            if (!skip)
            {
            	Engine game1;
            	if((game1 = this.game).current < 0)
            		return;
            	if(game1.current >= 10)
            		return;
            	
                // The clock advances once per frame: delta is the milliseconds since the previous
                // frame, and currentTime, which the key timing above compares with, follows it.
                game1.clock.now = System.currentTimeMillis();
                game1.clock.delta = (int)(game1.clock.now - game1.clock.last);
                game1.clock.last = game1.clock.now;
                game1.currentTime = game1.clock.now;
                game1.tileMap.dispatchUpdate(0, game1.current);
                MidiSoundPlayer sound;
                // 非循环的声音播放时长已到则结束
                if((sound = game1.pauseMenu).playback.active && !sound.playback.loop && sound.playback.duration < (int)(sound.track.currentTime - sound.playback.startTime)) {
                    // Example: startTime 5000, duration 1200 and track time 6300 give 1300
                    // elapsed, past 1200, so playback is marked finished.
                    sound.playback.active = false;
                    sound.playback.track = 0;
                }
                // A queued track starts within this frame, using the loop flag already held in
                // playback.
                if(sound.playback.queued) {
                    sound.playback.queued = false;
                    sound.play(sound.playback.queuedTrack, sound.playback.loop);
                }
                // The camera is updated before rendering, and render receives the frame delta.
                game1.camera.update();
                game1.tileMap.dispatchRender(0, game1.current, game1.clock.delta);
                CollisionMap map = game1.items;
                // 倒计时各个活动槽位，计时归零时使其失效
                for(int slot = 0; slot < 512; slot++)
                    if(map.table.entries[slot].active) {
                        // Only a positive ttl counts down, and a slot that reaches 0 expires in
                        // the same frame: ttl 2 becomes 1, then 0 and expires on the second frame.
                        // An active slot whose ttl is already 0 expires at once, and a negative
                        // ttl neither counts down nor expires.
                        if(map.table.entries[slot].ttl > 0) {
                            int left = map.table.entries[slot].ttl - 1;
                            int index = slot;
                            map.table.entries[index].ttl = left;
                        }
                        if(map.table.entries[slot].ttl == 0)
                            map.expire(slot);
                    }

                // Counts only frames that reached the update step.
                game1.frameCount++;
            }
        }
    }

	/**
	 * Returns the shared pixelBuffer and replaces it only when it holds fewer than width * height
	 * ints, so the array may be longer than asked, keeps its old contents and is shared by
	 * callers. Example: 100 x 50 allocates 5000, a later 60 x 60 (3600) reuses it, and 80 x 80
	 * (6400) allocates anew.
	 */
	public final int[] allocPixels(int width , int height) {

		try {
			if (pixelBuffer == null || pixelBuffer.length < width * height) {
				// Dropping the old array before allocating lets it be reclaimed when memory is
				// short.
				pixelBuffer = null;
				pixelBuffer = new int[width * height];
			}

			return pixelBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Frame pump: sleeps, handles a pending exit, then requests a repaint, where paint does the
     * frame's work. State 0 sleeps a fixed 72 ms per pass, other states game.rate.
     */
    public final void run() {
        stopped = false;
        while (!stopped) {
            try {
                if (game.current == 0) {
                    Thread.sleep(72L);
                } else {
                    Thread.sleep(game.rate);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (exitRequested) {
                // the portal is asked for once; after notifyDestroyed the host calls no destroyApp, so the loop ends here
                exitRequested = false;
                try {
                    cMidlet.getInstance().platformRequest("http://portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                // notifyDestroyed is reached even when the platform request fails, because that
                // exception is caught just above.
                cMidlet.getInstance().notifyDestroyed();
                stopped = true;
            }


            repaint();
        }
    }

    protected final void showNotify() {
    }

    /**
     * For states 0 to 9 the game is reset, sound is paused and released, running is cleared so
     * paint does no logic, and the scene is told it is hidden. hidden is set in every case, so
     * paint shows the resume prompt for other states too.
     */
    protected final void hideNotify() {
        Engine game;
        if ((game = this.game).current >= 0 && game.current < 10) {
            game.reset();
			MidiSoundPlayer sound;
			if(!(sound = game.pauseMenu).playback.paused || !Engine.paused) {
                sound.playback.paused = true;
                sound.pause();
            }
            game.pauseMenu.release();
            game.running = false;
            game.tileMap.hideScreen(0, game.current);
        }
        hidden = true;
    }

    /**
     * While hidden, only key code -5 resumes; any other key is dropped and not recorded.
     */
    protected final void keyPressed(int keyCode) {
        if (hidden) {
            if (keyCode == -5) {
                Engine game;
                if ((game = this.game).current >= 0 && game.current < 10) {
                    // The clock is reset so the next frame's delta does not include the time spent
                    // hidden.
                    game.running = true;
                    game.resetCounters();
                    game.reset();
                    game.clock.now = game.clock.last = System.currentTimeMillis();
                    game.tileMap.resetScreen(0, game.current);

					MidiSoundPlayer sound;
					// Sound restarts only when the global pause flag is clear and playback was
					// paused, as hideNotify does; it replays resumeTrack in a loop.
					if(!Engine.paused && (sound = game.pauseMenu).playback.paused) {
						sound.playback.paused = false;
						sound.play(sound.playback.resumeTrack, true);
					}
                }
                // hidden is cleared even when the state is outside 0 to 9.
                hidden = false;
            }
        }else{
            Engine game = this.game;
            int code = keyCode;
            Engine target = game;
            // position is consumed once by the next paint, while height and pressTime drive key
            // repeat there.
            game.position.value = code;
            target.height = code;
            target.pressTime = target.currentTime;
            int mask = target.getKeyMask(code);
            // score collects only bits not already held, so a repeated press event for a held key
            // adds nothing. Example: with flags 4, a mask of 4 leaves score unchanged, while a
            // mask of 2 sets bit 2 in score and flags becomes 6.
            target.score |= mask & ~target.flags;
            target.flags |= mask;
            target.lastState = mask;
        }
        
    }

    /**
     * phase tells paint a key was released so repeat stops, velocity is zeroed so no repeat code
     * is sent, stride keeps the released mask until paint drops it, and the key's bits leave
     * flags.
     */
    protected final void keyReleased(int keyCode) {
        Engine game = this.game;
        int code = keyCode;
        Engine target = game;
        game.phase = code;
        target.velocity.value = 0;
        int mask = target.getKeyMask(code);
        target.stride = mask;
        target.flags &= ~mask;
        
    }

    /**
     * A new thread is started only when none is alive; run clears stopped on entry.
     */
    public final Thread startThread() {
        // the host calls startApp again when it resumes a paused MIDlet: the loop is already running then
        if (gameThread != null && gameThread.isAlive()) {
            return gameThread;
        }
        gameThread = new Thread(this);
        gameThread.start();
        return gameThread;
    }

    /**
     * Wall-clock milliseconds, the same source the frame clock reads.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static void quit() {
        cMidlet.getInstance().exitGame();
    }
}
