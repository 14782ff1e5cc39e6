/**
 * Runs scripted cutscenes on top of the battle map. setPhase keeps calling stepScript while busy
 * or state.skipping is set. stepScript moves the AnimationPlayer's pc past call, return and end
 * records and passes each command's opcode minus 20 to ui.setState, the same numbering the
 * enterStateN, renderStateN and handleKeyStateN aliases follow. A command either leaves busy set,
 * so the next command runs at once, or clears it and sets redrawNeeded, which pauses the script
 * until a key or update handler calls runScript again. render draws the map, the active effect
 * layers, the bands and the floating messages each frame.
 */
final class GameScreen3 {
    //VARIABLES
    public PlayerState state;
    // SceneController's name for state
    public PlayerState status;
    /**
     * Height of the top and bottom bands, indexed by state.zoomLevel
     */
    public byte[] rowOffsets = {0, 18, 25, 38, 45, 52, 60, 62, 75};
    // SceneController's name for rowOffsets
    public byte[] zoomSteps = rowOffsets;

    /**
     * 控制偏移量
     */
    public int introTimer;
    //MANAGMENT INSTANCES
    public GameScreen2 screen;
    /**
     * Script cursor read by every command: pc indexes records, stack and sp hold call return
     * positions, and arg1, arg2, arg3 and textArg give the current command's arguments.
     */
    public AnimationPlayer script;
    /**
     * Shared drawing target. The second argument of setColor is the alpha level that drawSprite
     * cycles through; fades pass state.progress there.
     */
    public Graphics2 canvas;
    /**
     * drawText returns whether the whole text has been shown. Callers store that result in
     * state.textDone, which the key handlers read to choose between finishing the text and moving
     * the script on.
     */
    public TextRenderer font;
    //INTERNAL FLAGS AND VARIABLES
    public boolean busy;
    /**
     * Set together with busy = false by commands that pause the script. The next setPhase call
     * consumes it and steps on from the current pc instead of jumping.
     */
    public boolean redrawNeeded;
    //GAME DATA
    public DialogController inputBuffer;
    public Dice soundPlayer;
    /**
     * Receives each dispatched command's index through setState with sub-kind 7.
     */
    public Renderer ui;
    // GameScreen3's own earlier name for ui
    public Renderer board;
    /**
     * level supplies tileSize, rowHeight, left and the shake offsets. scrollTo is used while
     * blacked out or placing instantly, and panTo is used for a visible pan.
     */
    public HudRenderer viewport;
    /**
     * offsetX and offsetY anchor the sprite effects, the bands and the floating messages. reset is
     * called when the script ends or is cancelled.
     */
    public Engine camera;
    /**
     * player holds the script position (chapter, stageCursor, room), the visitedRooms flags
     * indexed in that order, and frame and resumeIndex, which stepScript and setPhase keep up to
     * date.
     */
    public CombatController gameData;
    /**
     * Places actors on cells, selects and shows them.
     */
    public ActorManager cursor;
    /**
     * Draws the whole frame when no script is active, and sets up battles for refreshView.
     */
    public BattleScene battleMenu;
    public OptionsMenu menuItems;
    /**
     * Dispatches the running command's drawing through dispatchRender with sub-kind 7.
     */
    public SceneController tileMap;
    public SpriteManager effects;
    public MidiSoundPlayer popup;
    public GameData nameTable;
    /**
     * updateSlot takes an actor's slotId and action plus a value; this class passes 0, 1, 3 or the
     * script's speed.
     */
    public EffectDispatcher actions;
    public BossController music;
    /**
     * Cleared, with the level list unloaded, only when refreshView changes chapter.
     */
    public CollisionMap cache;
    /**
     * Finds actors by name, spawns them by id, holds the four name tables, and holds the 128 actor
     * slots that updateState4 counts.
     */
    public EntityLogic levelList;
    // (the fields below are the same objects as the ones above, set next to them in GameScreen2's wiring)
    // SceneController's name for viewport
    public HudRenderer mover;
    // SceneController's name for effects
    public SpriteManager effectPlayer;
    // SceneController's name for canvas
    public Graphics2 screenFx;
    // SceneController's name for cursor
    public ActorManager actors;
    // SceneController's name for inputBuffer
    public DialogController messageBox;
    // SceneController's name for tileMap
    public SceneController controller;
    // SceneController's name for actions
    public EffectDispatcher poseManager;
    // SceneController's name for soundPlayer
    public Dice partyManager;
    // SceneController's name for levelList
    public EntityLogic statusBar;


    //METHODS
    public GameScreen3() {
        //DEFAULT VALUES
        state = new PlayerState();
        // status points at the same PlayerState object, so a change made through either name is
        // seen through both.
        status = state;
        // Read once at construction. If GameScreen2.instance is not yet set at that point, screen
        // stays null.
        screen = GameScreen2.instance;
    }


    /**
     * 绘制-渲染函数
     */
    public final void render(int elapsedMs) {
        // Without an active script, the battle menu draws the frame by itself and none of the
        // cutscene layers below are drawn.
        if (state.scriptActive == false) {
            battleMenu.render(elapsedMs);
            return;
        }
        // The canvas is flushed and cleared before the map is redrawn, so no earlier frame's
        // content stays under it.
        canvas.flush();
        canvas.clear();
        viewport.draw(viewport.level);
        // A running board effect is advanced and drawn between the map and the units, then flushed
        // so the units land on top of it.
        if (board.effect.active == true) {
            board.updateEffect();
            board.drawEffect();
            canvas.flush();
        }
        cursor.draw();
        battleMenu.drawUnitMarkers();
        board.drawUnits();
        //RENDER TOP AND BOTTOM BANDS
        canvas.setColor(0, 0, 16); //BLACK
        // Band height comes from rowOffsets[zoomLevel]. For example, zoomLevel 2 gives 25-pixel
        // black bands at the top and bottom, and zoomLevel 0 gives zero-height fills. zoomLevel
        // must stay within 0 to 8.
        canvas.fillRect(0, 0, GameScreen2.screenWidth, rowOffsets[state.zoomLevel]);
        canvas.fillRect(0, GameScreen2.screenHeight - rowOffsets[state.zoomLevel], GameScreen2.screenWidth, rowOffsets[state.zoomLevel]);
        // Blackout clears everything drawn so far and skips the four effect layers. The banner,
        // the command's own drawing and the messages are still drawn afterwards.
        if (state.blackout) {
            canvas.clear();
        } else {
            // Layers are drawn in this order (overlay, animation, tint, flash), so a later layer
            // covers an earlier one.
            if (state.overlayActive) {
                drawOverlay();
            }
            if (state.animActive) {
                drawAnimation();
            }
            if (state.tintActive) {
                applyTint();
            }
            if (state.flashActive) {
                drawSprite();
            }
        }
        if (state.bannerVisible) {
            drawDialog();
        }
        canvas.flush();
        // The running command draws its own part here, after the banner and before the floating
        // messages, passing the speaker icon's value and the elapsed time.
        tileMap.dispatchRender(7, state.speakerIcon.value, elapsedMs);
        //绘制底部对话内容
        for (int i = 0; i < 4; i++) {
            // Only active slots among the four are drawn. The white text colour and a wrap width
            // of screenWidth - 30 are set for each slot.
            if (state.messages[i].active == true) {
                String msg = state.messages[i].text;
                short sx = state.messages[i].x;
                font.setColor(Graphics2.rgb(255, 255, 255));
                font.setWrapWidth(GameScreen2.screenWidth - 30);
                // A left-anchored message treats x as its right edge: the box spans from 0 to x +
                // 10, and the text is placed so that it ends at x.
                if (state.messages[i].fromRight == false) {
                    canvas.setColor(Graphics2.rgb(104, 104, 89), 16, 16);
                    canvas.fillRect(0, state.messages[i].y, state.messages[i].x + 10, state.messages[i].height);
                    font.drawText(msg, sx - font.stringWidth(msg), state.messages[i].y + 6, null, 0);
                } else {
                    canvas.setColor(Graphics2.rgb(104, 104, 89), 16, 16);
                    canvas.fillRect(sx - 10, state.messages[i].y, GameScreen2.screenWidth - sx + 10, state.messages[i].height);
                    font.drawText(msg, sx, state.messages[i].y + 6, null, 0);
                }
            }
        }
    }

    /**
     * Draws the message box at the bottom of the screen with the speaker label and the skip hint.
     */
    public final void drawBottomBar() {
        // The box is 64 pixels high at the bottom, drawn as three nested fills. With a screen 240
        // wide, that gives a 240x64 black fill, a 234x54 fill inset by 3 and a 230x50 fill inset
        // by 5.
        int cx = 0;
        int cy = GameScreen2.screenHeight - 64;
        String msg = state.messageText;
        // The speaker tab sits 13 pixels above the box and is 16 pixels high.
        int typeY = GameScreen2.screenHeight - 77;
        canvas.setColor(0, 0, 16);
        canvas.fillRect(cx, cy, GameScreen2.screenWidth, 64);
        canvas.setColor(Graphics2.rgb(73, 73, 85), 0, 16);
        canvas.fillRect(cx + 3, cy + 3, GameScreen2.screenWidth - 6, 64 - 10);
        canvas.setColor(Graphics2.rgb(104, 104, 89), 0, 16);
        canvas.fillRect(cx + 5, cy + 5, GameScreen2.screenWidth - 6 - 4, 64 - 10 - 4);
        //MENSAJO DE TIPO
        canvas.setColor(Graphics2.rgb(73, 73, 85), 0, 16);
        font.setColor(Graphics2.rgb(255, 255, 255));
        // An actor of kind 0 gets a fixed label. Any other kind gets its name from nameTable by
        // nameId, and the tab's width follows that text plus 7.
        if (state.selected.kind == 0) {
            canvas.fillRect(7, typeY, font.stringWidth("卡迪") + 7, 16);
            font.drawString(7 + 3 + 1, typeY + 2, "卡迪", 0, 3);
        } else {
            canvas.fillRect(7, typeY, font.stringWidth(nameTable.get(state.selected.nameId)) + 7, 16);
            font.drawString(7 + 3 + 1, typeY + 2, nameTable.get(state.selected.nameId), 0, 3);
        }
        // The message starts 14 pixels from the left and 10 below the box's top.
        cx = 14;
        cy += 10;
        font.setWrapWidth(GameScreen2.screenWidth - 30);
        // state.progress is passed as the reveal counter. onKeyEvent raises it to finish the text
        // and uses the textDone result to decide what a key press does.
        state.textDone = font.drawText(msg, cx, cy, state.progress, 0);
        //MENSAJO DE SALTO DE TURNO
        final String skipMsg = "#:跳过";
        font.setColor(Graphics2.rgb(128, 128, 128));
        // The skip hint is drawn from screenWidth - 3 in grey. The bounds below subtract its width
        // from that x, so its tap area ends at the same point.
        font.drawString(GameScreen2.screenWidth - 3, GameScreen2.screenHeight - 75, skipMsg, 2, 3);
        // The skip button's bounds are set only while its width is still 0, so they are computed
        // once from the hint's measured width and a height of 20.
        if (state.skipButton.width == 0) {
            Dice.setBounds(state.skipButton, GameScreen2.screenWidth - 3 - font.stringWidth(skipMsg), GameScreen2.screenHeight - 75, font.stringWidth(skipMsg), 20);
        }
    }

    /**
     * on keyboard event (content box)
     *
     * @param ke
     * @return boolean
     */
    public final boolean onKeyEvent(KeyEvent ke) {
        // A value of 0 means no pending key; nothing changes and the method returns false.
        if (ke.value == 0) {
            return false;
        }
        // Once the text is fully shown, key 35 aborts the rest of the script and any other key
        // clears progress and textDone and resumes from the paused command.
        if (state.textDone) {
            if (ke.value == 35) {
                this.abortScript();
            } else {
                state.progress.value = 0;
                state.textDone = false;
                this.runScript(0);
            }
        } else {
            // While the text is still appearing, progress is pushed past the text length so the
            // next drawText call shows it all.
            String msg = state.messageText;
            state.progress.value = msg.length() + 1;
        }
        // The key is consumed by zeroing it. The return value is false on every path.
        ke.value = 0;
        return false;
    }

    /**
     * Moves the camera to the cell given by the script arguments.
     */
    public final void onTouch() {
        // Cells become pixels by scaling: arg1 by tileSize and arg2 by rowHeight. For example,
        // arg1 3 with tileSize 24 gives x 72.
        int x = script.arg1() * viewport.level.tileSize;
        int y = script.arg2() * viewport.level.rowHeight;
        // During blackout, the view is moved with scrollTo and busy is left set, so setPhase goes
        // straight on to the next command.
        if (state.blackout) {
            viewport.scrollTo(viewport.level, x, y);
            return;
        }
        // Outside blackout, the pan is started and the script pauses until runScript is called
        // again.
        viewport.panTo(viewport.level, x, y);
        //ENABLE INPUT
        this.busy = false;
        redrawNeeded = true;
    }

    /**
     * Selects the actor named by the script and focuses it.
     */
    public final void openItem() {
        // The actor looked up by the script's text becomes both the selection and the target,
        // whatever it is.
        Actor item = levelList.find(script.textArg().text);
        state.selected = item;
        state.target = state.selected;
        // With holdCamera set, only the selection changes: no cursor, no scroll and no pause.
        if (state.holdCamera == true) {
            return;
        }
        if (state.blackout == false) {
            cursor.select(state.selected);
            //ENABLE INPUT
            this.busy = false;
            redrawNeeded = true;
        } else {
            //VIEWPORT
            int itemCenterX = state.selected.posX + (state.selected.width / 2);
            viewport.scrollTo(viewport.level, itemCenterX, state.selected.posY);
        }
    }

    /**
     * Ends the script and returns control to the game.
     */
    public final void resumeGame() {
        // arg1 is kept in progress, where updateState4 later reads it as the count to wait for.
        state.progress.value = script.arg1();
        actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 0);
        // Marks the script inactive and stops skipping and busy, which ends the setPhase loop
        // without reaching stepScript's end handling.
        state.scriptActive = false;
        state.skipping = false;
        busy = false;
        redrawNeeded = true;
    }

    /**
     * Continues the script once the number of matching actors drops to the stored value.
     */
    public final void updateState4() {
        // Counts the filled slots among the 128 actor slots that can collide with the leader.
        EntityLogic li = levelList;
        int counter = 0;
        for (int i = 0; i < 128; i++) {
            Actor item = li.sprites.actors[i];
            if (item != null && li.sprites.canCollide(li.player.gameState.leader, item)) {
                counter++;
            }
        }
        // Resumes once the count is at or below the value stored by resumeGame. With a stored 0,
        // it waits until no such actor is left. Effects and selection are cleared before
        // runScript, and the leader's slot is updated and track 2 played after it.
        if (counter <= state.progress.value) {
            state.progress.value = 0;
            board.clearEffects();
            cursor.clearSelection();
            this.runScript(0);
            actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 1);
            music.play(music.track(2));
        }
    }

    /**
     * on keyboard event (widescreen)
     *
     * @param ke
     * @return boolean
     */
    public static boolean consumeKey(KeyEvent ke) {
        // Swallows any pending key by zeroing it; nothing else happens.
        if (ke.value == 0) {
            return false;
        }
        ke.value = 0;
        return false;
    }

    /**
     * Loads the map encoded in the script argument.
     */
    public final void refreshView() {
        // The argument packs three digits. For example, 317 gives mapType 3, mapId 1 and
        // modification 7.
        int map = this.script.arg1();
        int mapType = map / 100;
        int mapId = (map % 100) / 10;
        int modification = (map % 100) % 10;
        //COMPROBAR PARA VER SI ARCHIVOS DE MAPA SON DIFERENTES
        if (gameData.player.chapter != mapType) {
            cache.clear();
            levelList.unload();
            gameData.load();
        }
        battleMenu.startBattle(mapType, mapId, modification, 0);
        battleMenu.resetCombo();
        battleMenu.handleDefaultKey(10, modification);
        // A skip stops here: skipping is cleared and redrawNeeded is set, so the nested runScript
        // steps on from the current pc instead of jumping.
        if (state.skipping == true) {
            state.skipping = false;
            redrawNeeded = true;
            runScript(0);
        }
        state.holdCamera = false;
    }

    /**
     * Moves the selected actor towards the column given by the script.
     */
    public final void onSelect() {
        // While skipping, the actor is placed at column arg1 on its current row at once, and busy
        // stays set.
        int id = script.arg1();
        if (state.skipping) {
            cursor.placeAt(state.selected, (short) id, state.selected.cellY);
            return;
        }
        // facingLeft becomes true when cellX is less than the target column and false when it is
        // greater. It is left unchanged when they are equal.
        state.selected.targetX = (short) id;
        if (state.selected.cellX < state.selected.targetX) {
            state.selected.facingLeft = true;
        } else if (state.selected.cellX > state.selected.targetX) {
            state.selected.facingLeft = false;
        }
        // The target column travels in a new KeyEvent to board.moveTo in mode 3, and the script
        // then pauses.
        KeyEvent srk = new KeyEvent(id);
        board.moveTo(null, state.selected, 3, srk);
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    /**
     * Toggles the top and bottom bands.
     */
    public final void toggleBands() {
        // Screens shorter than 320 pixels use level 2 (25-pixel bands); taller ones use level 7
        // (62-pixel bands).
        int bandLevel = 0;
        if (GameScreen2.screenHeight < 320) {
            bandLevel = 2;
        } else {
            bandLevel = 7;
        }
        //TOGGLE ON/OFF
        state.bandsHidden = !state.bandsHidden;
        state.progress.value = 0;
        state.blackout = false;
        state.skipping = false;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
        if (state.bandsHidden) {
            state.zoomLevel = 0;
        } else {
            state.zoomLevel = (byte) bandLevel;
        }
    }

    /**
     * 加载当前选中的角色信息
     */
    public final void loadSelection() {
        // arg1 and arg2 give the cell, arg3 == 0 makes the actor face left, and the text argument
        // gives the name.
        int x = this.script.arg1();
        int y = this.script.arg2();
        int playerT = this.script.arg3();
        PlayerState st = state;
        EntityLogic li = levelList;
        EntityLogic itemLibrary = levelList;
        String itemName = this.script.textArg().text;
        // look the name up in the four name tables; each table has its own id offset
        int selectedItem = -1;
        // The labeled block lets the first match leave all four loops. For example, the third npc
        // name (i = 2) gives 1002. With no match, -1 is passed to spawn.
        search:
        {
            for (int i = 0; i < 248; i++) {
                if (itemName.compareTo(itemLibrary.names.unitName(i)) == 0) {
                    selectedItem = i;
                    break search;
                }
            }
            for (int i = 0; i < 570; i++) {
                if (itemName.compareTo(itemLibrary.names.npcName(i)) == 0) {
                    selectedItem = i + 1000;
                    break search;
                }
            }
            for (int i = 0; i < 151; i++) {
                if (itemName.compareTo(itemLibrary.names.enemyName(i)) == 0) {
                    selectedItem = i + 2000;
                    break search;
                }
            }
            for (int i = 0; i < 267; i++) {
                if (itemName.compareTo(itemLibrary.names.objectName(i)) == 0) {
                    selectedItem = i + 3000;
                    break search;
                }
            }
        }
        // The spawned actor becomes both the selection and the target before the null check below.
        st.selected = li.spawn(selectedItem, x, y);
        st.target = st.selected;
        // A null spawn, or an actor of kind 12, is left unplaced, and no slot update is made for
        // it.
        if (state.selected == null) {
            return;
        }
        if (state.selected.kind == 12) {
            return;
        }
        cursor.placeAt(state.selected, x, y);
        state.selected.facingLeft = (playerT == 0);
        // The new actor's animation slot is updated with the value 3.
        actions.updateSlot(state.selected.slotId, state.selected.action, 3);
    }

    /**
     * Shows the info of the actor named by the script.
     */
    public final void openMenu() {
        // The found actor is passed straight to showInfo; no pause follows.
        Actor item = levelList.find(script.textArg().text);
        ActorManager.showInfo(item);
    }

    /**
     * Places the selected actor at the script's position and facing.
     */
    public final void onRelease() {
        int kx = script.arg1();
        int ky = script.arg2();
        int facing = script.arg3();
        // The selected actor is placed at (arg1, arg2), and arg3 == 0 makes it face left.
        cursor.placeAt(state.selected, (short) kx, (short) ky);
        state.selected.facingLeft = (facing == 0);
        // Unless holdCamera is set, the view scrolls to the actor's horizontal centre and top.
        // busy stays set.
        if (state.holdCamera == false) {
            int cx = state.selected.posX + (state.selected.width / 2);
            viewport.scrollTo(viewport.level, cx, state.selected.posY);
        }
    }

    /**
     * level data clear
     */
    public final void clearLevels() {
        levelList.reset();
    }

    /**
     * on the cancel/back key event
     */
    public final void onCancel() {
        // Stops both busy and skipping, so the setPhase loop ends, then resets the camera and
        // updates the battle menu.
        busy = false;
        state.skipping = false;
        camera.reset();
        battleMenu.update();
    }

    /**
     * Sets the facing of the selected actor.
     */
    public final void applyDirection() {
        // Skipped entirely while skipping. Only facing values below 8 enable the facing effect and
        // restart its animation with that kind.
        if (state.skipping == false) {
            EffectSystem td = state.selected.facingEffect;
            byte facing = (byte) script.arg1();
            if (facing < 8) {
                td.enabled = true;
                td.direction = facing;
                SpriteManager.reset(td.anim);
                td.anim.kind = facing;
            }
        }
    }

    /**
     * 取消当前选中人物信息框
     */
    public final void clearPending() {
        state.holdCamera = false;
    }

    /**
     * Plays the sound given by the script.
     */
    public final void showPopup() {
        // Plays the sound given by arg1 with a flag from arg2 (any nonzero value is true), unless
        // the script is skipping.
        if (state.skipping == false) {
            popup.play(script.arg1(), (script.arg2() != 0));
        }
    }


    public final void onPause() {
        // While skipping, blackout is set and busy stays set. Otherwise the script pauses.
        // fadeStep then starts a fade at level 32.
        state.progress.value = 0;
        if (state.skipping == true) {
            state.blackout = true;
        } else {
            busy = false;
            redrawNeeded = true;
        }
        fadeStep();
    }

    /**
     * Resets the step counter and the introTimer read by drawBackdrop, ends blackout, and pauses
     * the script.
     */
    public final void resetTimer() {
        state.introStep = 0;
        state.blackout = false;
        introTimer = 0;
        busy = false;
        redrawNeeded = true;
    }

    /**
     * background draw
     */
    public final void drawBackdrop() {
        // Leaves an opening of introTimer pixels centred on offsetY + 40 between the bands. For
        // example, a 25-pixel band, offsetY 80 and introTimer 40 give a top fill from y 25 that is
        // 75 high, and a bottom fill from y 140.
        int mapY = camera.offsetY + 40;
        canvas.setColor(0, 0, 16); //BLACK
        canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, mapY - introTimer / 2 - rowOffsets[state.zoomLevel]);
        canvas.fillRect(0, mapY + introTimer / 2, GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel] - mapY - introTimer / 2);
    }

    public final void clearFlags() {
        state.progress.value = 0;
        state.blackout = false;
    }

    /**
     * 图案边框
     */
    public final void drawFrame() {
        // Leaves a 42-pixel strip centred on offsetY + 40 uncovered, with fills above and below
        // it.
        int cx = 0;
        int mapY = camera.offsetY + 40;
        canvas.setColor(0, 0, 16); //BLACK
        canvas.fillRect(cx, 0, GameScreen2.screenWidth, mapY - 21);
        canvas.fillRect(cx, mapY + 21, GameScreen2.screenWidth, mapY - 21);
    }

    public final void clearScore() {
        state.progress.value = 0;
    }

    /**
     * Does the same as drawFrame, but the strip is centred on offsetY itself.
     */
    public final void drawBands() {
        canvas.setColor(0, 0, 16); //BLACK
        canvas.fillRect(0, 0, GameScreen2.screenWidth, camera.offsetY - 21);
        canvas.fillRect(0, camera.offsetY + 21, GameScreen2.screenWidth, camera.offsetY - 21);
    }


    /**
     * 设置颜色
     */
    public final void setColor() {
        // flashActive is set for any id. An id outside 0 to 4 leaves fadeColor as it was, and id 0
        // sets it to 0.
        int id = script.arg1();
        state.flashActive = true;
        switch (id) {
            case 0:
                state.fadeColor = 0x00000000;
                break;
            case 1:
                state.fadeColor = Graphics2.rgb(255, 0, 0); //RED
                break;
            case 2:
                state.fadeColor = Graphics2.rgb(255, 255, 255);
                break;//WHITE
            case 3:
                state.fadeColor = Graphics2.rgb(0, 255, 255);
                break;//CYAN
            case 4:
                state.fadeColor = Graphics2.rgb(255, 255, 0);
                break;//YELLOW
        }
    }

    public final void updateState24() {
        // drawSprite picks the flash's alpha level from this counter modulo 3.
        state.flashFrame++;
    }

    /**
     * Flashes the screen colour, cycling through three alpha levels.
     */
    public final void drawSprite() {
        // Remainder 0 draws at level 24, remainder 1 at level 16 and remainder 2 at level 0, so
        // the flash steps through three levels on successive frames. Each level is drawn from the
        // top band down to the screen bottom.
        if (this.state.flashFrame % 3 == 0) {
            canvas.setColor(state.fadeColor, 24, 16);
            canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
        } else if (this.state.flashFrame % 3 == 1) {
            canvas.setColor(state.fadeColor, 16, 16);
            canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
        } else if (this.state.flashFrame % 3 == 2) {
            canvas.setColor(state.fadeColor, 0, 16);
            canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
        }

    }

    /**
     * 隐藏颜色
     */
    public final void dismissPanel() {
        state.flashActive = false;
    }

    public final void pickCell() {
        // Spawns and places the actor through loadSelection first, then sets its waitTime.
        loadSelection();
        // While skipping, waitTime is set to 0 and busy stays set. Otherwise waitTime and progress
        // are both set to 32 and the script pauses.
        if (state.skipping == true) {
            state.selected.waitTime = (short) 0;
            return;
        }
        state.progress.value = 32;
        state.selected.waitTime = (short) state.progress.value;
        this.busy = false;
        redrawNeeded = true;
    }

    public final void selectCell() {
        // Only a found actor replaces the selection; when none is found, the previous selection
        // and target are kept.
        Actor it = levelList.find(script.textArg().text);
        if (it != null) {
            state.selected = it;
            state.target = state.selected;
        }
        state.progress.value = 0;
        // While skipping, the selection's info is shown at once and the script goes on. Otherwise
        // the script pauses.
        if (state.skipping == true) {
            ActorManager.showInfo(state.selected);
            return;
        }
        this.busy = false;
        redrawNeeded = true;
    }

    public final void startAnimation() {
        // The effect animation is reset before action 4 is set, so it starts from its beginning.
        // render draws it while animActive is set, and updateState28 advances it.
        state.effectTime = 0;
        state.animActive = true;
        SpriteManager.reset(state.effectAnim);
        SpriteManager.setAction(state.sprite, state.effectAnim, 4);
    }

    public final void updateState28() {
        effects.update(state.sprite, state.effectAnim, true);
    }

    public final void drawAnimation() {
        // The canvas is flushed first so the sprite is drawn over the layers already queued, at
        // the camera's offset.
        canvas.flush();
        effects.drawSprite(state.sprite, state.effectAnim, camera.offsetX, camera.offsetY, false);
    }

    public final void stopAnimation() {
        // The effect animation is reset again and switched to action 5, animActive is cleared so
        // render stops drawing it, and the script pauses.
        state.effectTime = 0;
        state.animActive = false;
        SpriteManager.reset(state.effectAnim);
        SpriteManager.setAction(state.sprite, state.effectAnim, 5);
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void noop() {
    }

    /**
     * Puts the script's text into the first free message slot.
     */
    public final void queueMessage() {
        // While skipping, no message is queued and busy stays set.
        if (state.skipping == true) {
            return;
        }
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
        String msg = this.script.textArg().text;
        boolean b1, p2;
        // Bit 0 of the alignment picks the side and bit 1 the row: 0 is right and upper, 1 is left
        // and upper, 2 is right and lower, and 3 or any other value is left and lower.
        int align = (byte) this.script.arg1();
        switch (align) {
            case 0:
                p2 = true;
                b1 = true;
                break;
            case 1:
                p2 = false;
                b1 = true;
                break;
            case 2:
                p2 = true;
                b1 = false;
                break;
            case 3:
                p2 = false;
                b1 = false;
                break;
            default:
                b1 = false;
                p2 = false;
                break;
        }
        // The message goes into the first inactive slot of the four. When all four are active, it
        // is dropped, though the script still pauses.
        for (int i = 0; i < 4; i++) {
            if (state.messages[i].active == false) {
                state.messages[i].text = msg;
                state.messages[i].fromRight = p2;
                state.messages[i].active = true;
                state.messages[i].age = 0;
                //CALCULA EL TAMAÑO DE LA CASILLA
                state.messages[i].width = (short) (20 + font.stringWidth(msg));
                boolean needLB = false;
                for (int j = 0; j < msg.length(); j++) {
                    char ch = msg.charAt(j);
                    if (ch == '\n' || ch == '/') {
                        needLB = true;
                        break;
                    }
                }
                // Text containing a newline or a slash gets a 40-pixel box; other text gets a
                // 24-pixel box.
                if (needLB) {
                    state.messages[i].height = 40;
                } else {
                    state.messages[i].height = 24;
                }
                // Upper messages sit 50 pixels above offsetY; lower ones sit at offsetY.
                if (b1) {
                    state.messages[i].y = (short) (camera.offsetY - 50);
                } else {
                    state.messages[i].y = (short) camera.offsetY;
                }
                // Right-anchored messages start at the screen width, left-anchored ones at 0,
                // which is how render places the box and text.
                if (p2) {
                    state.messages[i].x = (short) GameScreen2.screenWidth;
                } else {
                    state.messages[i].x = 0;
                }
                return;
            }
        }
    }

    public final void enableInput() {
        state.inputEnabled = true;
    }


    public final void disableInput() {
        state.inputEnabled = false;
    }

    public final void setSpeed() {
        // While skipping, nothing changes and busy stays set. Otherwise the speed goes into
        // progress and the selected actor's slot, and the script pauses.
        int speedrate = script.arg1();
        if (state.skipping == false) {
            state.progress.value = speedrate;
            actions.updateSlot(state.selected.slotId, state.selected.action, speedrate);
            //ENABLE INPUT
            busy = false;
            redrawNeeded = true;
        }
    }

    /**
     * Opens the centre banner with the script's text.
     */
    public final void startDialog() {
        // The banner starts opening from step 0 with the script's text. It is not shown while
        // skipping, and busy stays set either way.
        if (state.skipping == false) {
            state.bannerVisible = true;
            state.bannerStep = 0;
            state.bannerOpening = true;
            state.bannerText = this.script.textArg().text;
        }
    }

    /**
     * Advances the banner open/close steps.
     */
    public final void updateState35() {
        // Opening counts up from 0. When the step passes 20, it drops to 4 and closing begins,
        // counting down 3, 2, 1, 0; the banner hides once the step reaches 0 or below.
        if (state.bannerOpening) {
            state.bannerStep++;
            if (state.bannerStep > 20) {
                state.bannerStep = 4;
                state.bannerOpening = false;
            }
        } else {
            state.bannerStep--;
            if (state.bannerStep <= 0) {
                state.bannerVisible = false;
            }
        }
    }

    /**
     * Draws the centre banner for the current step.
     */
    public final void drawDialog() {
        // Step 0 draws a 40x28 box at the centre, step 1 an 8-pixel strip, step 2 a 55-pixel band,
        // and any higher step the full 70-pixel band with text.
        int cx = GameScreen2.screenWidth >> 1;
        int cy = GameScreen2.screenHeight >> 1;
        String msg = state.bannerText;
        int tx = GameScreen2.screenWidth;
        canvas.setColor(Graphics2.rgb(67, 37, 108), 16, 16);
        switch (state.bannerStep) {
            case 0:
                canvas.fillRect(cx - 20, cy - 14, 40, 28);
                return;
            case 1:
                canvas.fillRect(viewport.level.left, cy - 4, tx, 8);
                return;
            case 2:
                canvas.fillRect(viewport.level.left, cy - 27, tx, 55);
                return;
            default:
                canvas.fillRect(viewport.level.left, cy - 35, tx, 70);
                canvas.setColor(0, 0, 16);
                canvas.drawHLine(0, cy + 35, tx);
                canvas.drawHLine(0, cy - 36, tx);
                font.setColor(Graphics2.rgb(255, 255, 255));
                font.setWrapWidth(tx - 30);
                state.textDone = font.drawText(msg, cx, cy, null, 4);
        }
    }

    public final boolean consumeEscape(KeyEvent ke) {
        // Key 35 aborts the rest of the script. The key value is not cleared here, and the method
        // returns false.
        if (ke.value == 0) {
            return false;
        }
        if (ke.value == 35) {//cancel
            this.abortScript();
        }
        return false;
    }

    public final void resetState() {
        // Clears progress, blackout and the fade colour, then pauses. drawFade then draws at level
        // 0.
        state.progress.value = 0;
        state.blackout = false;
        state.fadeColor = 0;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawFade() {
        // Covers the whole screen, bands included, with fadeColor at the level held in progress.
        canvas.setColor(state.fadeColor, state.progress.value, 16);
        canvas.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
    }

    public final void fadeStep() {
        // A fade starts at level 32 in black. While skipping, the screen goes to blackout and busy
        // stays set; otherwise the script pauses.
        state.progress.value = 32;
        state.fadeColor = 0;
        if (state.skipping == true) {
            state.blackout = true;
        } else {
            //ENABLE INPUT
            busy = false;
            redrawNeeded = true;
        }
    }

    public final void updateState20() {
        // The level falls by 4 each update. Starting at 32, it goes 28, 24, and on to 0; on the
        // ninth update it reaches -4, which sets blackout, clamps progress to 0 and resumes the
        // script.
        state.progress.value -= 4;
        if (state.progress.value < 0) {
            state.blackout = true;
            state.progress.value = 0;
            this.runScript(0);
        }
    }

    public final void setBackground() {
        // Covers the screen from the top band down to the screen bottom with fadeColor at the
        // level held in progress.
        canvas.setColor(state.fadeColor, state.progress.value, 16);
        canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
    }

    /**
     * color background
     */
    public final void drawBackground() {
        // tintActive is set for any value. A value outside 0 to 2 leaves tintColor at 0.
        int color = this.script.arg1();
        state.tintActive = true;
        state.tintColor = 0;
        switch (color) {
            case 0:
                state.tintColor = Graphics2.rgb(128, 128, 128); //GRAY
                break;
            case 1:
                state.tintColor = Graphics2.rgb(255, 0, 0);
                break;//RED
            case 2:
                state.tintColor = Graphics2.rgb(0, 0, 255); //BLUE
                break;
        }
    }

    /**
     * Applies the tint colour; gray uses a different blend mode.
     */
    public final void applyTint() {
        // The check compares against the same grey value that drawBackground sets for 0, so only
        // that tint takes the 256 path.
        if (state.tintColor == Graphics2.rgb(128, 128, 128)) {
            canvas.setColor(state.tintColor, 16, 256);
            canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
            return;
        }
        canvas.setColor(state.tintColor, 16, 16);
        canvas.fillRect(0, rowOffsets[state.zoomLevel], GameScreen2.screenWidth, GameScreen2.screenHeight - rowOffsets[state.zoomLevel]);
    }

    public final void hideBackground() {
        state.tintActive = false;
    }

    public final void readText() {
        // Stores the text, resets the reveal counter and pauses. drawInputBox shows the text, and
        // consumeTextKey handles keys for it.
        state.progress.value = 0;
        state.messageText = this.script.textArg().text;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawInputBox() {
        // Uses the same three-layer box as drawBottomBar, but with a fixed label tab and no skip
        // hint.
        int cx = 0;
        int cy = GameScreen2.screenHeight - 64;
        String msg = state.messageText;
        int typeY = GameScreen2.screenHeight - 77;
        canvas.setColor(0, 0, 16);
        canvas.fillRect(cx, cy, GameScreen2.screenWidth, 64);
        canvas.setColor(Graphics2.rgb(73, 73, 85), 0, 16);
        canvas.fillRect(cx + 3, cy + 3, GameScreen2.screenWidth - 6, 64 - 10);
        canvas.setColor(Graphics2.rgb(104, 104, 89), 0, 16);
        canvas.fillRect(cx + 5, cy + 5, GameScreen2.screenWidth - 6 - 4, 64 - 10 - 4);
        //MENSAJO DE TIPO
        canvas.setColor(Graphics2.rgb(73, 73, 85), 0, 16);
        final String typeStr = "????";
        final int typeW = font.stringWidth(typeStr);
        canvas.fillRect(7, typeY, typeW + 7, 16);
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.drawString(7 + 3 + 1, typeY + 2, typeStr, 0, 3);
        //MENSAJO
        cx = 14;
        cy += 10;
        font.setWrapWidth(GameScreen2.screenWidth - 30);
        // The reveal counter and the textDone result work as in drawBottomBar.
        state.textDone = font.drawText(msg, cx, cy, state.progress, 0);
    }

    public final boolean consumeTextKey(KeyEvent ke) {
        if (ke.value == 0) {
            return false;
        }
        // Behaves like onKeyEvent, except that an unfinished text is revealed by setting progress
        // to exactly its length.
        if (state.textDone) {
            if (ke.value == 35) {
                this.abortScript();
            } else {
                state.progress.value = 0;
                state.textDone = false;
                this.runScript(0);
            }
        } else {
            String msg = state.messageText;
            state.progress.value = msg.length();
        }
        ke.value = 0;
        return false;
    }

    public final void startLevel() {
        // arg1 becomes levelValue, except at chapter 5, room 3, stage 9 and at chapter 0, room 1,
        // stage 6, where it is replaced by 20000.
        state.levelValue = script.arg1();
        if (gameData.player.chapter == 5 && gameData.player.room == 3 && gameData.player.stageCursor.value == 9) {
            state.levelValue = 20000;
        }
        if (gameData.player.chapter == 0 && gameData.player.room == 1 && gameData.player.stageCursor.value == 6) {
            state.levelValue = 20000;
        }
        state.sceneIndex = (byte) gameData.player.room;
        // The leader's slot is updated with 0 before the script state is ended, and with 1 at the
        // end of the method.
        actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 0);
        state.scriptActive = false;
        state.skipping = false;
        busy = false;//ENABLE INPUT
        redrawNeeded = true;
        state.holdCamera = false;
        state.blackout = false;
        // visitedRooms is indexed [chapter][stageCursor][room]. Visiting chapter 2, stage 1, room
        // 2 also marks room 1 of that stage as visited.
        if (gameData.player.visitedRooms[2][1][2]) {
            gameData.player.visitedRooms[2][1][1] = true;
        }
        actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 1);
    }

    public final void hideDialog() {
        // The overlay is turned off and its animation is reset to action 0 before the script
        // pauses; hitTime is set to 32.
        state.overlayActive = false;
        state.hitTime = 32;
        SpriteManager.reset(state.overlayAnim);
        SpriteManager.setAction(state.sprite, state.overlayAnim, 0);//ANIMATION 0
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void showPanel() {
        // The overlay is turned on, blackout ends, the canvas is filled with 0, and action 1 is
        // set without resetting the animation.
        state.overlayActive = true;
        state.blackout = false;
        canvas.fill(0);
        SpriteManager.setAction(state.sprite, state.overlayAnim, 1);
    }

    public final void stopPanel() {
        // hitTime is cleared, the overlay is turned off, its animation is reset to action 2, and
        // the script pauses.
        state.hitTime = 0;
        state.overlayActive = false;
        SpriteManager.reset(state.overlayAnim);
        SpriteManager.setAction(state.sprite, state.overlayAnim, 2);//ANIMACIÓN 2
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawPanel() {
        canvas.clear();
        effects.drawSprite(state.sprite, state.overlayAnim, camera.offsetX, camera.offsetY, false);
    }

    public final void openPanel() {
        // After the reset to action 3, the overlay animation is advanced twice at once, so its
        // first drawn frame is already two updates in.
        state.overlayActive = true;
        SpriteManager.reset(state.overlayAnim);
        SpriteManager.setAction(state.sprite, state.overlayAnim, 3);//ANIMACIÓN 3
        effects.update(state.sprite, state.overlayAnim, true);
        effects.update(state.sprite, state.overlayAnim, true);
    }

    public final void updateState45() {
        effects.update(state.sprite, state.overlayAnim, true);
    }

    public final void drawOverlay() {
        // The canvas is cleared and flushed before the overlay sprite is drawn, then flushed again
        // after it.
        canvas.clear();
        canvas.flush();
        effects.drawSprite(state.sprite, state.overlayAnim, camera.offsetX, camera.offsetY, false);
        canvas.flush();
    }

    public final void clearLock() {
        state.overlayActive = false;
    }

    public final void readName() {
        // Stores the text, resets the reveal counter and pauses. drawNameBox shows it, and
        // consumeNameKey handles keys for it.
        state.progress.value = 0;
        state.messageText = this.script.textArg().text;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawNameBox() {
        String msg = state.messageText;
        canvas.clear();
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.setWrapWidth(GameScreen2.screenWidth - 30);
        // The text is drawn at the screen centre, shifted by the level's shake offsets, using the
        // same anchor value 4 as the other centred texts.
        state.textDone = font.drawText(msg, (GameScreen2.screenWidth / 2) + viewport.level.shakeX, (GameScreen2.screenHeight / 2) + viewport.level.shakeY, state.progress, 4);
    }

    public final boolean consumeNameKey(KeyEvent ke) {
        // Behaves like consumeTextKey, but the key value is left as it is.
        if (ke.value == 0) {
            return false;
        }
        if (state.textDone) {
            if (ke.value == 35) {
                this.abortScript();
            } else {
                state.progress.value = 0;
                state.textDone = false;
                this.runScript(0);
            }
        } else {
            String msg = state.messageText;
            state.progress.value = msg.length();
        }
        return false;
    }

    public final void finishLevel() {
        // Ends the script without stepping it, releases the camera hold, and updates the leader's
        // slot with 1.
        state.scriptActive = false;
        state.skipping = false;
        busy = false;//ENABLE INPUT
        redrawNeeded = true;
        state.holdCamera = false;
        actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 1);
    }

    public final void enableLevel() {
        // Marks a script as active and pauses, so render draws the cutscene layers from the next
        // frame.
        state.scriptActive = true;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void readCode() {
        state.progress.value = 0;
        state.messageText = this.script.textArg().text;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawCodeBox() {
        // The text is centred horizontally, 54 pixels above the bottom, plus the shake offsets.
        // For example, a height of 320 gives y 266.
        int cx = GameScreen2.screenWidth / 2;
        int cy = GameScreen2.screenHeight - 77 + 9 + 14;
        String msg = state.messageText;
        //MENSAJO
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.setWrapWidth(GameScreen2.screenWidth - 30);
        state.textDone = font.drawText(msg, cx + viewport.level.shakeX, cy + viewport.level.shakeY, state.progress, 4);
    }

    public final boolean consumeCodeKey(KeyEvent ks) {
        if (ks.value == 0) {
            return false;
        }
        if (state.textDone) {
            if (ks.value == 35) {
                this.abortScript();
            } else {
                state.progress.value = 0;
                state.textDone = false;
                this.runScript(0);
            }
        } else {
            String msg = state.messageText;
            state.progress.value = msg.length();
        }
        return false;
    }

    /**
     * Stores the text, resets the reveal counter and pauses. drawLabelBox shows it, and
     * consumeLabelKey handles keys for it.
     */
    public final void readLabel() {
        state.progress.value = 0;
        state.messageText = this.script.textArg().text;
        //ENABLE INPUT
        busy = false;
        redrawNeeded = true;
    }

    public final void drawLabelBox() {
        // The red band is 32 pixels high, centred 30 pixels above the screen centre. For example,
        // a height of 320 gives cy 130 and a band from 114 to 146.
        int cx = GameScreen2.screenWidth >> 1;
        int cy = GameScreen2.screenHeight >> 1;
        cy -= 30;
        String msg = state.messageText;
        canvas.setColor(Graphics2.rgb(219, 0, 0), 16, 16);
        canvas.fillRect(viewport.level.left, cy - 16, GameScreen2.screenWidth, 32);
        canvas.setColor(0, 0, 16);
        canvas.drawHLine(0, cy + 15, GameScreen2.screenWidth);
        canvas.drawHLine(0, cy - 16, GameScreen2.screenWidth);
        canvas.flush();
        //MENSAJO
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.setWrapWidth(GameScreen2.screenWidth - 30);
        state.textDone = font.drawText(msg, cx, cy, state.progress, 4);
    }

    /**
     * Behaves like consumeCodeKey; the key value is not cleared.
     */
    public final boolean consumeLabelKey(KeyEvent ks) {
        if (ks.value == 0) {
            return false;
        }
        if (state.textDone) {
            if (ks.value == 35) {
                this.abortScript();
            } else {
                state.progress.value = 0;
                state.textDone = false;
                this.runScript(0);
            }
        } else {
            String msg = state.messageText;
            state.progress.value = msg.length();
        }
        return false;
    }

    /**
     * Marks the current event as seen and restarts the script at the encoded map position.
     */
    public final void completeCell() {
        // The argument packs chapter, stage and room as digits. For example, 241 gives chapter 2,
        // stage 4 and room 1.
        int bp = this.script.arg1();
        // The old position is marked as visited before it is overwritten by the new one.
        gameData.player.visitedRooms[gameData.player.chapter][gameData.player.stageCursor.value][gameData.player.room] = true;
        gameData.player.chapter = (short) (bp / 100);
        gameData.player.stageCursor.value = (bp % 100) / 10;
        gameData.player.room = (short) ((bp % 100) % 10);
        // The script is reset, its flags are cleared (which sets blackout), and the script for bp
        // is loaded before runScript starts it.
        this.script.reset();
        state.skipping = false;
        resetFlags();
        script.load(bp);
        runScript(0);
    }

    /**
     * core
     * RUN SCRIPT
     */
    // GameScreen3's and DialogController's earlier name for setPhase
    public final void runScript(int number) {
        // The number is forwarded unchanged to setPhase.
        setPhase(number);
    }

    public final void setPhase(int number) {
        // A pending redrawNeeded lets the script step on from the current pc. Without one,
        // jumpTo(number + 1) must succeed; for example, runScript(0) jumps to 1. If neither holds,
        // nothing runs.
        boolean step = false;
        if (redrawNeeded) {
            step = true;
            redrawNeeded = false;
        }
        if (step || this.script.jumpTo(number + 1)) {
            this.busy = true;
            // Each pass stores pc in resumeIndex before stepping. The loop stops once a command
            // clears busy while not skipping, or when stepScript's end handling clears both.
            while (this.busy || state.skipping) {
                gameData.player.resumeIndex = script.pc;
                stepScript();
            }
        }
    }

    /**
     * Advances the script to the next command, or ends it when none is left.
     */
    public final void stepScript() {
        //VARIABLES
        ItemRecord nt;
        AnimationPlayer ld = this.script;
        boolean next;
        while (true) {
            // pc is moved forward before it is checked. Records with opcode 10 are passed over.
            ld.pc += 1;
            if (ld.pc >= ld.length) {
                ld.sp = -1;
                next = false;
                break;
            }
            nt = ld.records[ld.pc];
            if (nt == null) {
                next = false;
                break;
            }
            if (nt.opcode == 10) {
                continue;
            }
            // Opcode 8 calls its operand. A failed call ends the script; a successful one
            // dispatches the record at whatever pc the call leaves.
            if (nt.opcode == 8) {
                if (ld.call(nt.operand) == false) {
                    ld.sp = -1;
                    next = false;
                    break;
                }
            } else if (nt.opcode == 9) {
                ld.sp = -1;
                next = false;
                break;
            } else if (nt.opcode == 5) {
                if (ld.sp >= 0) {
                    // return: pop the position of the call and go on after it
                    ld.pc = ld.stack[ld.sp];
                    ld.sp -= 1;
                    nt = ld.records[ld.pc];
                    if (nt.opcode == 8) {
                        continue;
                    }
                    next = true;
                    break;
                }
                ld.sp = -1;
                next = false;
                break;
            } else if (ld.pc >= ld.length) {
                ld.sp = -1;
                next = false;
                break;
            }
            next = true;
            break;
        }
        // End of script: the opcode and resumeIndex are cleared, frame is advanced, the position
        // is marked as visited, all run flags are dropped, the leader's slot is updated with 1,
        // and the camera is reset.
        if (next == false) {// END
            state.currentOpcode = 0;
            gameData.player.frame += 1;
            gameData.player.resumeIndex = 0;
            gameData.player.visitedRooms[gameData.player.chapter][gameData.player.stageCursor.value][gameData.player.room] = true;
            this.busy = false;
            state.scriptActive = false;
            state.skipping = false;
            actions.updateSlot(gameData.gameState.leader.slotId, gameData.gameState.leader.action, 1);
            camera.reset();
            return;
        }
        // Dispatch: frame takes the pc, and the index given to ui is the opcode minus 20. For
        // example, opcode 60 gives 40, the number shared by readText, drawInputBox and
        // consumeTextKey.
        state.scriptActive = true;
        nt = ld.records[ld.pc];
        state.currentOpcode = nt.opcode;
        gameData.player.frame = ld.pc;
        ui.setState(7, state.speakerIcon, nt.opcode - 20);
    }

    /**
     * Skips the rest of the script.
     */
    private void abortScript() {
        // Sets skipping before resetting the flags, so the runScript loop keeps stepping through
        // every remaining command until the end, or until a command such as refreshView or
        // toggleBands clears skipping.
        state.skipping = true;
        resetFlags();
        runScript(0);
    }

    /**
     * reset all the flags
     */
    public final void resetFlags() {
        // Besides clearing the text, tint, flash, banner and camera-hold flags, this sets blackout
        // to true.
        state.textDone = false;
        state.inputEnabled = false;
        state.tintActive = false;
        state.scriptActive = false;
        state.flashActive = false;
        state.blackout = true;
        state.holdCamera = false;
        state.bannerVisible = false;
        state.bannerOpening = false;
    }

    /**
     * Whether a script is currently running.
     */
    public final boolean isLocked() {
        // Set by stepScript on each dispatch, and cleared at the script's end and by commands that
        // end or abort the script.
        return state.scriptActive;
    }

    // SceneController's numbered names (sub-kind 7: enterStateN / renderStateN / handleKeyStateN,
    // N = opcode - 20 of the running script command) for the methods that do that command's work

    // SceneController's name for onTouch
    public final void enterState1() {
        // Index 1 has no renderState or handleKeyState alias, so this command draws nothing of its
        // own.
        onTouch();
    }

    // SceneController's name for openItem
    public final void enterState2() {
        openItem();
    }

    // SceneController's name for resumeGame
    public final void enterState4() {
        resumeGame();
    }

    // SceneController's name for refreshView
    public final void enterState5() {
        refreshView();
    }

    // SceneController's name for onSelect
    public final void enterState6() {
        onSelect();
    }

    // SceneController's name for toggleBands
    public final void enterState9() {
        toggleBands();
    }

    // SceneController's name for loadSelection
    public final void enterState10() {
        loadSelection();
    }

    // SceneController's name for openMenu
    public final void enterState11() {
        openMenu();
    }

    // SceneController's name for onRelease
    public final void enterState12() {
        onRelease();
    }

    // SceneController's name for clearLevels
    public final void enterState13() {
        clearLevels();
    }

    // SceneController's name for onCancel
    public final void enterState14() {
        onCancel();
    }

    // SceneController's name for applyDirection
    public final void enterState15() {
        applyDirection();
    }

    // SceneController's name for clearPending
    public final void enterState17() {
        clearPending();
    }

    // SceneController's name for showPopup
    public final void enterState18() {
        showPopup();
    }

    // SceneController's name for onPause
    public final void enterState20() {
        onPause();
    }

    // SceneController's name for resetTimer
    public final void enterState21() {
        resetTimer();
    }

    // SceneController's name for clearFlags
    public final void enterState22() {
        clearFlags();
    }

    // SceneController's name for clearScore
    public final void enterState23() {
        clearScore();
    }

    // SceneController's name for setColor
    public final void enterState24() {
        setColor();
    }

    // SceneController's name for dismissPanel
    public final void enterState25() {
        dismissPanel();
    }

    // SceneController's name for pickCell
    public final void enterState26() {
        pickCell();
    }

    // SceneController's name for selectCell
    public final void enterState27() {
        selectCell();
    }

    // SceneController's name for startAnimation
    public final void enterState28() {
        startAnimation();
    }

    // SceneController's name for stopAnimation
    public final void enterState29() {
        stopAnimation();
    }

    // SceneController's name for noop
    public final void enterState30() {
        noop();
    }

    // SceneController's name for queueMessage
    public final void enterState31() {
        queueMessage();
    }

    // SceneController's name for enableInput
    public final void enterState32() {
        enableInput();
    }

    // SceneController's name for disableInput
    public final void enterState33() {
        disableInput();
    }

    // SceneController's name for setSpeed
    public final void enterState34() {
        setSpeed();
    }

    // SceneController's name for startDialog
    public final void enterState35() {
        startDialog();
    }

    // SceneController's name for resetState
    public final void enterState36() {
        resetState();
    }

    // SceneController's name for fadeStep
    public final void enterState37() {
        fadeStep();
    }

    // SceneController's name for drawBackground
    public final void enterState38() {
        drawBackground();
    }

    // SceneController's name for hideBackground
    public final void enterState39() {
        hideBackground();
    }

    // SceneController's name for readText
    public final void enterState40() {
        // Index 40 is the only text command with an enter, render and key alias under one number
        // alongside 47, 50 and 51.
        readText();
    }

    // SceneController's name for startLevel
    public final void enterState41() {
        startLevel();
    }

    // SceneController's name for hideDialog
    public final void enterState42() {
        hideDialog();
    }

    // SceneController's name for showPanel
    public final void enterState43() {
        showPanel();
    }

    // SceneController's name for stopPanel
    public final void enterState44() {
        stopPanel();
    }

    // SceneController's name for openPanel
    public final void enterState45() {
        openPanel();
    }

    // SceneController's name for clearLock
    public final void enterState46() {
        clearLock();
    }

    // SceneController's name for readName
    public final void enterState47() {
        readName();
    }

    // SceneController's name for finishLevel
    public final void enterState48() {
        finishLevel();
    }

    // SceneController's name for enableLevel
    public final void enterState49() {
        enableLevel();
    }

    // SceneController's name for readCode
    public final void enterState50() {
        readCode();
    }

    // SceneController's name for readLabel
    public final void enterState51() {
        readLabel();
    }

    // SceneController's name for completeCell
    public final void enterState52() {
        completeCell();
    }

    // SceneController's name for drawBottomBar
    public final void renderState0() {
        // Index 0 has render and key aliases but no enterState0.
        drawBottomBar();
    }

    // SceneController's name for setBackground
    public final void renderState20() {
        setBackground();
    }

    // SceneController's name for drawBackdrop
    public final void renderState21() {
        drawBackdrop();
    }

    // SceneController's name for drawFrame
    public final void renderState22() {
        drawFrame();
    }

    // SceneController's name for drawBands
    public final void renderState23() {
        drawBands();
    }

    // SceneController's name for drawSprite
    public final void renderState24() {
        drawSprite();
    }

    // SceneController's name for drawAnimation
    public final void renderState28() {
        drawAnimation();
    }

    // SceneController's name for drawDialog
    public final void renderState35() {
        drawDialog();
    }

    // SceneController's name for drawFade
    public final void renderState36() {
        drawFade();
    }

    // SceneController's name for applyTint
    public final void renderState38() {
        applyTint();
    }

    // SceneController's name for drawInputBox
    public final void renderState40() {
        drawInputBox();
    }

    // SceneController's name for drawPanel
    public final void renderState44() {
        drawPanel();
    }

    // SceneController's name for drawOverlay
    public final void renderState45() {
        drawOverlay();
    }

    // SceneController's name for drawNameBox
    public final void renderState47() {
        drawNameBox();
    }

    // SceneController's name for drawCodeBox
    public final void renderState50() {
        drawCodeBox();
    }

    // SceneController's name for drawLabelBox
    public final void renderState51() {
        drawLabelBox();
    }

    // SceneController's name for onKeyEvent
    public final boolean handleKeyState0(KeyEvent ke) {
        return onKeyEvent(ke);
    }

    // SceneController's name for consumeKey
    public static boolean handleKeyState4(KeyEvent ke) {
        // Static, like consumeKey; it needs no instance state.
        return consumeKey(ke);
    }

    // SceneController's name for consumeEscape
    public final boolean handleKeyState35(KeyEvent ke) {
        // Pairs with startDialog and drawDialog under index 35.
        return consumeEscape(ke);
    }

    // SceneController's name for consumeTextKey
    public final boolean handleKeyState40(KeyEvent ke) {
        return consumeTextKey(ke);
    }

    // SceneController's name for consumeNameKey
    public final boolean handleKeyState47(KeyEvent ke) {
        return consumeNameKey(ke);
    }

    // SceneController's name for consumeCodeKey
    public final boolean handleKeyState50(KeyEvent ke) {
        return consumeCodeKey(ke);
    }

    // SceneController's name for consumeLabelKey
    public final boolean handleKeyState51(KeyEvent ke) {
        return consumeLabelKey(ke);
    }

    // SceneController's name for resetFlags
    public final void prepareEvent() {
        // Resets the flags without touching the script position or skipping.
        resetFlags();
    }

    // SceneController's name for stepScript
    public final void runEvent() {
        // Steps exactly once, without the busy loop of setPhase.
        stepScript();
    }

}
