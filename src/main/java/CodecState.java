/**
 * Groups the state of one screen: flags, counters and fixed-size arrays. The constructor creates
 * the heads, Rect and KeyEvent elements up front, so code using them never meets a null element in
 * those arrays. Sub-objects such as tables, hotkey, scrollBar, list, dialog and stateCursor are
 * also built once here and live as long as the instance.
 */
final class CodecState {
	boolean detailOpen;
	byte slotType;
	byte blink;
	byte sign;
	int[] indices;
	int progress;
	KeyEvent tab;
	KeyEvent[] cursors;
	KeyEvent[] subCursors;
	int[] tops;
	KeyEvent[] buffersC;
	/**
	 * skill, selectedItem and movingItem are not set by the constructor and start null.
	 */
	SkillData skill;
	SaveRecord selectedItem;
	SaveRecord movingItem;
	SaveRecord[] heads;
	DictionaryEntry[] entries;
	Checkpoint tables;
	Camera hotkey;
	Effects scrollBar;
	Sound list;
	ConfigStore dialog;
	Cursor stateCursor;
	Rect[] channelsA;
	Rect[] channelsB;
	Rect[] channelsC;
	Rect[] channelsD;

	CodecState() {
		this.indices = new int[114];
		this.tab = new KeyEvent(0);
		this.cursors = new KeyEvent[48];
		this.subCursors = new KeyEvent[48];
		this.tops = new int[48];
		this.buffersC = new KeyEvent[48];
		this.heads = new SaveRecord[4];
		// entries gets 114 slots, like indices, but no loop below fills it, so its elements start
		// null.
		this.entries = new DictionaryEntry[114];
		this.tables = new Checkpoint();
		this.hotkey = new Camera();
		this.scrollBar = new Effects();
		this.list = new Sound();
		this.dialog = new ConfigStore();
		this.stateCursor = new Cursor();
		this.channelsA = new Rect[2];
		this.channelsB = new Rect[10];
		this.channelsC = new Rect[4];
		this.channelsD = new Rect[20];
		for (int index = 0; index < 4; index++) {
			this.heads[index] = new SaveRecord();
		}
		for (int index = 0; index < 2; index++) {
			this.channelsA[index] = new Rect();
		}
		for (int index = 0; index < 10; index++) {
			this.channelsB[index] = new Rect();
		}
		for (int index = 0; index < 4; index++) {
			this.channelsC[index] = new Rect();
		}
		for (int index = 0; index < 20; index++) {
			this.channelsD[index] = new Rect();
		}
		// cursors, subCursors and buffersC each get 48 KeyEvent(0) objects, one for each of the 48
		// ints in tops.
		for (int index = 0; index < 48; index++) {
			this.cursors[index] = new KeyEvent(0);
		}
		for (int index = 0; index < 48; index++) {
			this.subCursors[index] = new KeyEvent(0);
		}
		for (int index = 0; index < 48; index++) {
			this.buffersC[index] = new KeyEvent(0);
		}
	}
}
