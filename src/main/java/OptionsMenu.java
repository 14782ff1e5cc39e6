/**
 * Draws and edits three options, volume, a sound toggle and game speed, held in settings.slots,
 * with settings.spare as the highlighted row. handleKey moves the row, or steps the highlighted
 * value through Renderer.moveCursor up to a per-row limit and then applies the values to the
 * engine rate and the sound player. saveSettings writes the three values to record store 0.
 */
public final class OptionsMenu {
    public EventBuffer settings = new EventBuffer();
    /**
     * Indexed by the sound option's value; after any change handleKey moves that value off 0, so
     * changes land on entries 1 and 2.
     */
    private String[] toggleLabels = {"关闭", "打开", "关闭"};
    private String[] optionLabels = {"音量", "声音", "游戏速度", "画面效果", "振动", "视线移动", "保存游戏"};
    public GameScreen2 mode;
    public Renderer layout;
    public MidiSoundPlayer sound;
    public Engine engine;
    public Graphics2 canvas;
    public TextRenderer painter;
    public CollisionMap input;
    public ResourceLoader resources;
    /**
     * Per-row limits for moveCursor, indexed by the highlighted row; drawing and saving use only
     * rows 0..2.
     */
    private byte[] maxLevels;

    public OptionsMenu() {
        this.mode = GameScreen2.instance;
        this.maxLevels = new byte[]{5, 3, 4, 2, 2, 2, 1};
    }

    public final void open() {
        this.settings.spare.value = 0;
    }

    public final void drawOptions() {
        // Rows are drawn from i = 2 down to 0, rising 19 pixels each time, so row 2 sits at
        // offsetY+16, row 1 at offsetY-3 and row 0 at offsetY-22.
        int startY = this.engine.offsetY + 16;
        // A colored one-pixel line above a black one marks the panel top at offsetY-58 and
        // offsetY-57; the same pair is drawn 126 pixels lower at the end.
        this.canvas.setColorMode(Graphics2.rgb(72, 76, 149), 0, 16);
        this.canvas.fillRect(this.engine.offsetX - 71, (this.engine.offsetY - 64) + 6, 142, 1);
        this.canvas.setColorMode(0, 0, 16);
        this.canvas.fillRect(this.engine.offsetX - 71, (this.engine.offsetY - 63) + 6, 142, 1);

        for (int i = 2; i >= 0; i--) {
            int currentX = this.engine.offsetX - 69;
            int currentY = startY + 0;
            Renderer r = this.layout;
            int bgColor = (i == this.settings.spare.value) ? 0 : 1;

            r.drawButton(currentX, currentY, 138, 17, bgColor, (i == this.settings.spare.value));

            this.painter.setColor(Graphics2.rgb(0, 0, 0));
            this.painter.drawString(currentX + 28, startY + 3, this.optionLabels[i], 1, 0);

            // The highlighted row uses image 1239 and other rows 1240; a second copy goes 45
            // pixels to the right after a mode change.
            if (i == this.settings.spare.value) {
                r.drawImage(currentX + 68, startY + 4, 0, 0, this.input.getImage(1239), 0, 0, 2);
                this.canvas.setColorMode(0, 0, 2048);
                r.drawImage(currentX + 68 + 45, startY + 4, 0, 0, this.input.getImage(1239), 0, 0, 0);
            } else {
                r.drawImage(currentX + 68, startY + 4, 0, 0, this.input.getImage(1240), 0, 0, 2);
                this.canvas.setColorMode(0, 0, 2048);
                r.drawImage(currentX + 68 + 45, startY + 4, 0, 0, this.input.getImage(1240), 0, 0, 0);
            }
            this.canvas.resetMode();

            int fillImg;
            if (i == 0) {
                // Volume draws 4 pips 9 pixels apart, filled while j < value, so value 2 fills two
                // and leaves two as image 1242. Filled pips use 1241 on the highlighted row and
                // 1256 elsewhere.
                for (int j = 0; j < 4; j++) {
                    if (this.settings.slots[i].value > j) {
                        fillImg = 1241;
                        if (this.settings.spare.value != i) {
                            fillImg = 1256;
                        }
                    } else {
                        fillImg = 1242;
                    }
                    r.drawImage(currentX + 68 + 7, startY + 3, 0, 0, this.input.getImage(fillImg), 0, 0, 0);
                    currentX += 9;
                }
            } else if (i == 1) {
                if (this.settings.spare.value == i) {
                    this.painter.setColor(Graphics2.rgb(0, 182, 255));
                } else {
                    this.painter.setColor(Graphics2.rgb(62, 115, 186));
                }
                // The toggle's text comes from toggleLabels at the option's value and is brighter
                // blue when the row is highlighted.
                this.painter.drawString(currentX + 68 + 22, startY + 3, this.toggleLabels[this.settings.slots[i].value], 1, 1);
            } else if (i == 2) {
                for (int j = 0; j < 4; j++) {
                    // Speed fills value + 1 pips, so value 0 still shows one and value 3 fills all
                    // four.
                    if (this.settings.slots[i].value + 1 > j) {
                        fillImg = 1241;
                        if (this.settings.spare.value != i) {
                            fillImg = 1256;
                        }
                    } else {
                        fillImg = 1242;
                    }
                    r.drawImage(currentX + 68 + 7, startY + 3, 0, 0, this.input.getImage(fillImg), 0, 0, 0);
                    currentX += 9;
                }
            }
            this.canvas.resetMode();
            startY -= 19;
        }

        this.canvas.setColorMode(Graphics2.rgb(72, 76, 149), 0, 16);
        this.canvas.fillRect(this.engine.offsetX - 71, (this.engine.offsetY - 64) + 132, 142, 1);
        this.canvas.setColorMode(0, 0, 16);
        this.canvas.fillRect(this.engine.offsetX - 71, (this.engine.offsetY - 63) + 132, 142, 1);
        this.canvas.resetMode();
    }

    public final boolean handleKey(KeyEvent keyEvent) {
        // Returns false for every key and leaves keyEvent.value unchanged.
        if (keyEvent.value != 0) {
            switch (keyEvent.value) {
                case -5:
                case 53:
                    applySettings();
                    break;
                case -4:
                case 54:
                    // Keys -4/54 step the highlighted value forward and -3/52 step it back, then
                    // apply at once. The sound row skips 0, landing on 1 going forward and 2 going
                    // back.
                    Renderer.moveCursor(this.settings.slots[this.settings.spare.value], this.maxLevels[this.settings.spare.value], true);
                    if (this.settings.spare.value == 1 && this.settings.slots[this.settings.spare.value].value == 0) {
                        this.settings.slots[this.settings.spare.value].value = 1;
                    }
                    applySettings();
                    break;
                case -3:
                case 52:
                    Renderer.moveCursor(this.settings.slots[this.settings.spare.value], this.maxLevels[this.settings.spare.value], false);
                    if (this.settings.spare.value == 1 && this.settings.slots[this.settings.spare.value].value == 0) {
                        this.settings.slots[this.settings.spare.value].value = 2;
                    }
                    applySettings();
                    break;
                case -2:
                case 56:
                    // Keys -2/56 and -1/50 move the highlighted row within a limit of 3 and apply
                    // nothing.
                    Renderer.moveCursor(this.settings.spare, 3, true);
                    break;
                case -1:
                case 50:
                    Renderer.moveCursor(this.settings.spare, 3, false);
                    break;
            }
        }
        return false;
    }

    public final boolean saveSettings() {
        // The 12 bytes hold the three option values in row order; saveRecord adds an 8-byte time
        // header before storing them in store 0.
        byte[] optionsData = new byte[12];
        int cursor = 0;
        for (int i = 0; i < 3; i++) {
            cursor = ResourceLoader.writeInt(optionsData, cursor, this.settings.slots[i].value);
        }
        this.resources.saveRecord(0, optionsData);
        return true;
    }

    public final void applySpeed(int speedVal) {
        // Speeds 0, 1 and 2 give rates 100, 75 and 50; any other value, including 3 or a negative,
        // gives 20.
        switch (speedVal) {
            case 0:
                this.engine.rate = 100;
                return;
            case 1:
                this.engine.rate = 75;
                return;
            case 2:
                this.engine.rate = 50;
                return;
            default:
                this.engine.rate = 20;
                return;
        }
    }

    public final int getOption(int index) {
        return this.settings.slots[index].value;
    }

    public final void applySettings() {
        // Slot 0 goes to playback.volumeLevel and slot 1 goes directly into playback.state.
        applySpeed(this.settings.slots[2].value);

        int musicVol = this.settings.slots[0].value;
        this.sound.playback.volumeLevel = musicVol;

        int sfxVol = this.settings.slots[1].value;
        this.sound.playback.state = sfxVol;
    }
}
