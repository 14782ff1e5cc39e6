final class CodecState {
	boolean ready;
	byte mode;
	byte shift;
	byte sign;
	int[] samples;
	int sampleCount;
	KeyEvent current;
	KeyEvent[] buffersA;
	KeyEvent[] buffersB;
	int[] indices;
	KeyEvent[] buffersC;
	SkillData stream;
	SaveRecord headA;
	SaveRecord headB;
	SaveRecord[] heads;
	DictionaryEntry[] entries;
	Checkpoint tables;
	Camera windows;
	Effects scaler;
	Sound filterA;
	ConfigStore filterB;
	Cursor packer;
	Rect[] channelsA;
	Rect[] channelsB;
	Rect[] channelsC;
	Rect[] channelsD;

	CodecState() {
		this.samples = new int[114];
		this.current = new KeyEvent(0);
		this.buffersA = new KeyEvent[48];
		this.buffersB = new KeyEvent[48];
		this.indices = new int[48];
		this.buffersC = new KeyEvent[48];
		this.heads = new SaveRecord[4];
		this.entries = new DictionaryEntry[114];
		this.tables = new Checkpoint();
		this.windows = new Camera();
		this.scaler = new Effects();
		this.filterA = new Sound();
		this.filterB = new ConfigStore();
		this.packer = new Cursor();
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
		for (int index = 0; index < 48; index++) {
			this.buffersA[index] = new KeyEvent(0);
		}
		for (int index = 0; index < 48; index++) {
			this.buffersB[index] = new KeyEvent(0);
		}
		for (int index = 0; index < 48; index++) {
			this.buffersC[index] = new KeyEvent(0);
		}
	}
}
