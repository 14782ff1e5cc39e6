/**
 * Holds frame-level loop state and a scene stack kept in column 0 of SceneController.stateTable,
 * where each scene's entry names the scene to return to. setCurrent replaces the current scene,
 * moveTo pushes a new one and popCurrent goes back, and each clears per-scene counters. getKeyMask
 * maps key codes to bits of the flags field, which clearFlags and reset clear.
 */
public final class Engine {
	public int score = 0;
	public KeyEvent position = new KeyEvent(0);
	public long currentTime = 0;
	public int flags;
	public int width;
	public int height;
	public int stride;
	public FrameTimer clock;
	public KeyEvent velocity;
	public int frameCount;
	public int stateIndex;
	public int lastState;
	public long pressTime;
	private Bootstrap bootstrap;
	public int current;
	private int previous;
	public boolean running;
	public int rate;
	public int offsetX;
	public int offsetY;
	public boolean visible;
	public ItemEntry entry;
	public GameScreen2 screen;
	public TextRenderer painter;
	public Graphics2 camera;
	public CollisionMap items;
	public MidiSoundPlayer pauseMenu;
	public GameData menu;
	public CombatController player;
	public GameScreen3 renderer;
	public Renderer effects;
	public MenuScreen collisions;
	public Dice timer;
	public SceneController tileMap;
	int phase = 0;
	static boolean paused = false;
	static int count = 0;
	static int index = 0;

	public Engine() {
		this.clock = new FrameTimer();
		this.velocity = new KeyEvent(0);
		this.frameCount = 0;
		this.stateIndex = 0;
		this.lastState = 0;
		this.bootstrap = new Bootstrap();
		this.current = -1;
		this.previous = -1;
		this.running = true;
		this.rate = 50;
		this.visible = true;
		this.entry = new ItemEntry();
		this.screen = GameScreen2.instance;
	}

	/**
	 * Replaces the scene with no way back, because its stateTable entry is set to -1; a newScene
	 * of -1 is ignored. The outgoing scene is released only when previous is not -1. Starting from
	 * the constructor's values with only setCurrent calls, that holds from the third call on.
	 */
	public final void setCurrent(int newScene) {
		if (newScene == -1) {
			return;
		}

		if (this.previous != -1) {
			this.tileMap.releaseResource(0, this.current);
		}
		this.pauseMenu.stop();

		this.previous = this.current;
		this.current = newScene;
		
		SceneController.stateTable[0][this.current] = -1;
		this.tileMap.enterState(0, this.current);
		
		this.velocity.value = 0;
		this.score = 0;
		this.position.value = 0;
		this.frameCount = 0;
		this.lastState = 0;
		this.height = 0;
		this.stride = 0;
	}

	/**
	 * Pushes: stores the current scene as newScene's return target, then enters newScene without
	 * releasing the old scene or stopping pauseMenu.
	 */
	public final void moveTo(int newScene) {
		if (newScene == -1) {
			return;
		}
		
		SceneController.stateTable[0][newScene] = this.current;
		this.current = newScene;
		
		this.tileMap.enterState(0, this.current);
		reset();
	}

	public final int getNext() {
		// Gives the current scene's return target, which is -1 for a scene entered through
		// setCurrent.
		return SceneController.stateTable[0][this.current];
	}

	/**
	 * Pops: stops pauseMenu, releases the current scene and goes to its stored return target. It
	 * is meant for a scene entered with moveTo, whose entry holds a real scene.
	 */
	public final void popCurrent() {
		this.pauseMenu.stop();
		
		this.tileMap.releaseResource(0, this.current);
		this.current = SceneController.stateTable[0][this.current];
		
		reset();
	}

	public final long getTimestamp() {
		return this.currentTime;
	}

	// Bit mask for each key code.
	public final int getKeyMask(int keyCode) {
		int mask = 0;
		// Keys -1..-4 map to bits 0..3, -6 and -7 to bits 4 and 5, and -5 to bit 6. Digits 48..57
		// map to bits 16..25, 42 to bit 26 and 35 to bit 27; any other code gives 0.
		switch (keyCode) {
			case -1:
				mask = 1;
				break;
			case -2:
				mask = 2;
				break;
			case -3:
				mask = 4;
				break;
			case -4:
				mask = 8;
				break;
			case -5:
				mask = 64;
				break;
			case -6:
				mask = 16;
				break;
			case -7:
				mask = 32;
				break;
			case 35:
				mask = 134217728;
				break;
			case 42:
				mask = 67108864;
				break;
			case 48:
				mask = 65536;
				break;
			case 49:
				mask = 131072;
				break;
			case 50:
				mask = 262144;
				break;
			case 51:
				mask = 524288;
				break;
			case 52:
				mask = 1048576;
				break;
			case 53:
				mask = 2097152;
				break;
			case 54:
				mask = 4194304;
				break;
			case 55:
				mask = 8388608;
				break;
			case 56:
				mask = 16777216;
				break;
			case 57:
				mask = 33554432;
				break;
			default:
				break;
		}
		return mask;
	}

	public final void clearFlags(int mask) {
		// Clears only the bits set in mask; for example flags 0b0110 with mask 0b0010 leaves
		// 0b0100.
		this.flags &= ~mask;
	}

	public final void reset() {
		this.velocity.value = 0;
		this.score = 0;
		this.position.value = 0;
		this.frameCount = 0;
		this.lastState = 0;
		this.height = 0;
		this.stride = 0;
		this.flags = 0;
	}

	/**
	 * Unlike reset, this leaves velocity, score and frameCount alone, but it also zeroes
	 * stateIndex and width.
	 */
	public final void resetCounters() {
		this.lastState = 0;
		this.flags = 0;
		this.stateIndex = 0;
		this.stride = 0;
		this.width = 0;
		this.height = 0;
		this.width = 0;
		this.position.value = 0;
	}

	/**
	 * Zeroes a TimerState's counter and both timestamps and touches no Engine field.
	 */
	public static void clearTimers(TimerState t) {
		t.counter = 0;
		t.startTime = 0L;
		t.lastTime = 0L;
	}
}
