/**
 * Runs a modal text pop-up. start opens it and clears its counters, and advanceCounter, called
 * each update, counts revealed text and a short delay. handleConfirm accepts a confirm key only
 * after that delay: the first press shows the whole text at once, and a later press closes the
 * pop-up. For ids 4 and 5, closing also sets a scene stage and an event flag and runs script 0.
 */
public final class DialogController {
    public DialogState state;
    public GameScreen2 mode;
    public CombatController font;
    public Graphics2 graphics;
    public GameData menu;
    public TextRenderer text;
    public Engine engine;
    public GameScreen3 camera;

    public DialogController() {
        this.state = new DialogState();
        this.mode = GameScreen2.instance;
    }

    /** Opens tutorial pop-up id (a tutorial.pak row); BattleScene draws it and OK closes it. */
    public final void start(int id) {
        this.state.open = true;
        this.state.dialogId = id;
        this.state.ticks = 0;
        this.state.progress.value = 0;
        this.state.style = 3;
    }

    /**
     * Returns true while open so the caller can treat the update as used; ticks stops at 3, while
     * progress keeps growing each call.
     */
    public final boolean advanceCounter() {
        if (this.state.open) {
            this.state.progress.value++;
            this.state.ticks++;
            if (this.state.ticks > 3) {
                this.state.ticks = 3;
            }
            return true;
        }
        return false;
    }

    public final boolean handleConfirm(KeyEvent keyEvent) {
        // Only keys 53 and -5 confirm, and ticks must have reached 3, so presses in the first
        // three updates after start are ignored.
        if (this.state.open && this.state.ticks >= 3 && (keyEvent.value == 53 || keyEvent.value == -5)) {
            String dialogText = this.menu.getTutorialText(this.state.dialogId);
            // progress counts revealed characters; for a 40-character text at progress 12, one
            // press jumps to 40 and the next press closes.
            if (this.state.progress.value >= dialogText.length()) {
                this.state.open = false;
                this.state.ticks = 0;
                this.state.progress.value = 0;

                // Id 5 sets stage 5 and event flag 73, and id 4 sets stage 0 and flag 64; both
                // then run script 0, while other ids just close.
                if (this.state.dialogId == 5) {
                    this.font.scene.stage = 5;
                    this.font.scene.eventFlags.values[73] = 1;
                    this.camera.runScript(0);
                } else if (this.state.dialogId == 4) {
                    this.font.scene.stage = 0;
                    this.font.scene.eventFlags.values[64] = 1;
                    this.camera.runScript(0);
                }
            } else {
                this.state.progress.value = dialogText.length();
            }
            // The key value is zeroed so handlers that run later see no key, and the engine's
            // counters and flags are cleared.
            keyEvent.value = 0;
            this.engine.reset();
            return true;
        }
        return false;
    }

    // SceneController's name for advanceCounter
    public final boolean update() {
        return advanceCounter();
    }

    // SceneController's name for handleConfirm
    public final boolean handleKey(KeyEvent keyEvent) {
        return handleConfirm(keyEvent);
    }
}
