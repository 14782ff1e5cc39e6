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
	}
}
