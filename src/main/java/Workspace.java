final class Workspace {
	Rect[] slots;
	AudioBuffer queue;
	SlotState[] items;
	Menu[] cells;
	ItemEntry counter;
	SaveRecord[] tracks;
	Menu cellA;
	Menu cellB;
	Actor grid;
	// CombatController, LevelLoader, BattleScene, SceneController and the other screens' name for cells:
	// the actor sprite sets (network.load(i, state[i]); 3..13 are LevelLoader's behaviour sets)
	Menu[] state;
	// their name for grid: the player's actor in the stage (null between stages);
	// CombatController.placeActor/releaseStage keep grid, leader and hero on the same actor
	Actor leader;
	// MenuScreen's name for grid
	Actor hero;
	// LevelLoader's name for items: the 8 queued cursor marks (queueCursor/clearQueue)
	SlotState[] cursor;
	// BattleScene's name for slots: the screen rectangles of the 5 hotkey icons
	Rect[] slotIcons;
	// the sprite set of the player's own body (ActorManager's bodySet of the player's actor, MenuScreen):
	// the first sprite set, the one the in-game menu draws as the player (CursorSet, state[0])
	Menu sprites;

	Workspace() {
		this.slots = new Rect[5];
		this.queue = new AudioBuffer();
		this.items = new SlotState[8];
		this.cells = new Menu[15];
		this.counter = new ItemEntry();
		this.tracks = new SaveRecord[4];
		for (int index = 0; index < 5; index++) {
			this.slots[index] = new Rect();
		}
		for (int index = 0; index < 8; index++) {
			this.items[index] = new SlotState();
		}
		for (int index = 0; index < 15; index++) {
			this.cells[index] = new Menu();
		}
		this.state = this.cells;
		this.cursor = this.items;
		this.slotIcons = this.slots;
		this.sprites = this.cells[0];
	}
}
