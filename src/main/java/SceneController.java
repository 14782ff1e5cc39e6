/**
 * Routes screen lifecycle calls to the screen objects held by the shared GameScreen2 instance:
 * entering a state, releasing it, key input, per-frame update, drawing, hiding and resetting.
 * Every public method takes a kind and a state number. Kind 0 selects a whole screen (0 to 9), and
 * kinds 2 to 10 select a sub-state of one screen, which the screens request themselves through
 * calls such as ui.setState(kind, cursor, state). Many cases forward to numbered methods on the
 * screen, while others set cursors, dialogs, fades and counters inline. bindScreens must run
 * first, since every branch dereferences the references it copies, and kind 1 has no branch in any
 * method.
 */
public final class SceneController {
    // Per-screen sub-state slots; entries are reset to -1 when a screen is entered.
    public static int[][] stateTable = {new int[10], new int[4], new int[49], new int[6], new int[11], new int[13],
            new int[20], new int[54], new int[40], new int[11], new int[13]};

    /**
     * Read from the static GameScreen2.instance when this object is constructed, so that instance
     * has to exist before a SceneController is built. Otherwise host is null and bindScreens fails
     * on its first read.
     */
    private GameScreen2 host = GameScreen2.instance;
    /**
     * The screen references below stay null until bindScreens fills them. None of the dispatch
     * methods checks for null, so any call made before binding throws a NullPointerException on
     * the first field it touches.
     */
    private GameScreen gameScreen;
    private BattleScene battleScene;
    private CursorSet cursorSet;
    private ShopScreen shopScreen;
    private StageScreen stageScreen;
    private CraftingMenu craftingMenu;
    private GameScreen3 gameScreen3;
    private OptionsMenu optionsMenu;
    private MenuScreen menuScreen;
    private MainScreen mainScreen;
    /**
     * Used only by releaseResource, which drops its currentImage whenever a whole screen (kind 0)
     * is released.
     */
    private Graphics2 graphics;

    /**
     * Copies the screen objects out of host into typed fields. The host field names differ from
     * the types they are stored as (for example the shop field feeds gameScreen), so this mapping
     * is the one place that ties them together, and it must change whenever the host's fields do.
     * The copies are not refreshed on their own, so call this again if the host replaces any of
     * these objects.
     */
    public final void bindScreens() {
        gameScreen = host.shop;
        battleScene = host.dialog;
        cursorSet = host.weapons;
        shopScreen = host.transition;
        stageScreen = host.stats;
        craftingMenu = host.music;
        gameScreen3 = host.renderer;
        optionsMenu = host.aiController;
        menuScreen = host.collisions;
        mainScreen = host.achievements;
        graphics = host.camera;
    }

    /**
     * Runs the setup for a state as it becomes current. Kind 0 sets up a whole screen and usually
     * finishes by starting that screen's own sub-state kind through setState. The other kinds set
     * up one sub-state: either inline (cursor resets, dialogs, fade values) or by calling the
     * screen's matching enterStateN or init method. Pairs that no case lists do nothing.
     */
    public final void enterState(int nkind, int n) {
        // Kind numbers match the first argument each screen passes to setState and pushState: 2
        // for cursorSet, 3 for battleScene, 4 for menuScreen, 5 for gameScreen, 6 for mainScreen,
        // 7 for gameScreen3, 8 for craftingMenu, 9 for stageScreen and 10 for shopScreen.
        switch (nkind) {
            case 0:
                switch (n) {
                    // Screen 0 entry. It resets the progress counter and centres the canvas, loads
                    // animation resource 103 into logoAnim and shows frame 0 of it. It then zeroes
                    // the state cursor and starts kind 5 at sub-state 0.
                    case 0: {
                        GameScreen screen = gameScreen;
                        screen.data.progress = 0;
                        // Shifting right by one halves the screen size, so a 240 by 320 screen
                        // puts the offsets at 120 and 160. Later drawing centres dialogs and
                        // sprites on these offsets.
                        screen.canvas.offsetX = GameScreen2.screenWidth >> 1;
                        screen.canvas.offsetY = GameScreen2.screenHeight >> 1;
                        screen.canvas.rate = 100;
                        // The animation must be loaded before setSpriteFrame picks a frame from
                        // it.
                        screen.animator.load(103, screen.data.logoAnim);
                        SpriteManager.setSpriteFrame(screen.data.logoAnim, screen.data.logoAction, 0);
                        // The cursor is cleared before setState receives it, so the screen's state
                        // stack starts from a known value.
                        screen.data.stateCursor.value = 0;
                        screen.ui.setState(5, screen.data.stateCursor, 0);
                        return;
                    }
                    // Screen 1 entry: a long reset of the session before play resumes. The panel
                    // cursor starts kind 3 at state 0, all six kind 3 slots of stateTable are
                    // cleared, and the clock is centred. Shake, popup and scroll state are zeroed,
                    // the map and area for the player's chapter, position and room are loaded, and
                    // the leader actor is created and placed.
                    case 1: {
                        BattleScene scene = battleScene;
                        scene.session.panel.value = 0;
                        scene.uiRenderer.setState(3, scene.session.panel, 0);
                        // Clears every one of the six kind 3 slots (stateTable[3] has exactly six
                        // entries).
                        for (int idx = 0; idx < 6; idx++) {
                            stateTable[3][idx] = -1;
                        }
                        scene.clock.offsetX = GameScreen2.screenWidth >> 1;
                        scene.clock.offsetY = GameScreen2.screenHeight >> 1;
                        // The game data is prepared before any of the view, map or actor setup
                        // below reads from it.
                        scene.game.prepare();
                        // A zero-size rectangle, so the view clip starts empty until something
                        // sets real bounds.
                        Dice.setBounds(scene.session.viewRect, 0, 0, 0, 0);
                        // Turns off any screen shake carried over from a previous session. Active
                        // flag, amount and time are all zeroed so no partial shake resumes.
                        scene.ui.shake.active = false;
                        scene.ui.shake.amount = 0;
                        scene.ui.shake.time = 0;
                        // Resource 16 feeds the panel animation and 15 (further down) the cursor
                        // animation. Both are cleared again when releaseResource handles kind 0
                        // state 1.
                        scene.uiRenderer.network.load(16, scene.uiRenderer.panel.anim);
                        scene.uiRenderer.reset();
                        // Resets the scroll items and then puts offset and target at 0, so the
                        // list scrolls neither from nor toward an old position.
                        AppCanvas.resetAll(scene.ui.panel.scroll.items);
                        scene.ui.panel.scroll.offset = 0;
                        scene.ui.panel.scroll.target = 0;
                        scene.uiRenderer.network.load(15, scene.uiRenderer.cursorAnim);
                        scene.resetCombo();
                        BattleHud hud = scene.hud;
                        // Clears all 14 menu flags one by one, so no menu option keeps a state
                        // from a previous session.
                        for (int idx = 0; idx < 14; idx++) {
                            hud.menu.state.flags[idx] = false;
                        }
                        hud.popup.active = false;
                        hud.popup.offset = 0;
                        hud.popup.timer = 0;
                        hud.popup.cursor.value = 0;
                        // The map view is loaded for the player's saved chapter, position and
                        // room, so play resumes where the save left off.
                        scene.mapView.load(scene.game.player.chapter, scene.game.player.position.value,
                                scene.game.player.room, scene.mapView.level);
                        // The leader actor comes from the encounter manager with fixed arguments
                        // 11, 0, 0 and 4. Its appearance is then copied from the player's lives
                        // value before placeActor puts it on the map.
                        scene.game.gameState.leader = scene.encounter.create(11, 0, 0, 4);
                        scene.game.gameState.leader.appearance = scene.game.player.lives;
                        // the player's actor is the workspace's (MenuScreen reads it as hero) and
                        // comes in at the entry point play goes on from
                        scene.game.placeActor(scene.game.gameState.leader, true);
                        // Triggers whatever unit sits at the player's stored x, after the leader
                        // has been placed.
                        scene.triggerUnitAt(scene.game.player.playerX);
                        // Phase 0 and zero kills give the session its starting counters before the
                        // area and clock are set up.
                        scene.setPhase(0);
                        scene.game.player.kills = 0;
                        // Loads the area for the same chapter and position used for the map view
                        // above.
                        scene.uiRenderer.loadArea(scene.game.player.chapter, scene.game.player.position.value);
                        scene.clock.reset();
                        scene.session.timer = 0;
                        scene.session.step = 0;
                        // Sends a default key 10 with the current room, after the clock and
                        // session counters were reset.
                        scene.handleDefaultKey(10, scene.game.player.room);
                        // The byte cast keeps only the low eight bits of clock.current, so a value
                        // of 200 would be stored as -56. It is read after clock.reset and
                        // handleDefaultKey have run.
                        scene.game.player.difficulty = (byte) scene.clock.current;
                        // Resource 99 goes into the session marker sprite. releaseResource clears
                        // this sprite again for kind 0 state 1.
                        scene.spriteRenderer.load(99, scene.session.markerSprite);
                        scene.game.player.isReady = false;
                        scene.game.player.isDirty = false;
                        // Moves the clock to 6 as the last step, once every other part of the
                        // session is ready.
                        scene.clock.moveTo(6);
                        return;
                    }
                    // Screen 2 entry. It closes the detail view, centres the game offsets, empties
                    // both channel rectangles, zeroes 48 cursors, sub-cursors and list tops, and
                    // starts kind 2 at the tab's state.
                    case 2: {
                        CursorSet set = cursorSet;
                        set.data.detailOpen = false;
                        set.game.offsetX = GameScreen2.screenWidth >> 1;
                        set.game.offsetY = GameScreen2.screenHeight >> 1;
                        // Both channel rectangles get zero size, so neither clips anything until
                        // set again.
                        Dice.setBounds(set.data.channelsA[0], 0, 0, 0, 0);
                        Dice.setBounds(set.data.channelsA[1], 0, 0, 0, 0);
                        // Index idx serves the same tab or sub-state in cursors, subCursors and
                        // tops. Zeroing all three keeps them in step.
                        for (int idx = 0; idx < 48; idx++) {
                            set.data.cursors[idx].value = 0;
                            set.data.subCursors[idx].value = 0;
                            set.data.tops[idx] = 0;
                        }
                        set.data.tab.value = 0;
                        set.data.stateCursor.value = 0;
                        // tab.value was just set to 0, so kind 2 starts at sub-state 0. The tab
                        // number doubles as a sub-state number when tabs are switched by key.
                        set.ui.setState(2, set.data.stateCursor, set.data.tab.value);
                        for (int idx = 0; idx < 48; idx++) {
                            stateTable[2][idx] = -1;
                        }
                        return;
                    }
                    // Screen 3 entry: zeroes the state cursor and starts kind 10 at sub-state 0.
                    case 3: {
                        ShopScreen shop = shopScreen;
                        shop.data.stateCursor.value = 0;
                        shop.ui.setState(10, shop.data.stateCursor, 0);
                        return;
                    }
                    // Screen 4 entry. It prepares the area selection, loads animation 98 into
                    // mapAnim and starts kind 9 at state 0. When the data is dirty, it also opens
                    // a dialog and pushes state 10 on top.
                    case 4: {
                        StageScreen stage = stageScreen;
                        // Chapter 2 is turned into chapter 0 before the area cursor copies it. A
                        // player in chapter 2 therefore starts on area 0, while chapter 5 starts
                        // on area 5.
                        if (stage.gameData.player.chapter == 2) {
                            stage.gameData.player.chapter = 0;
                        }
                        // The area cursor starts on the player's chapter, after the remap above.
                        stage.data.areaCursor.value = stage.gameData.player.chapter;
                        for (int idx = 0; idx < 11; idx++) {
                            stateTable[9][idx] = -1;
                        }
                        // Load the map animation before setState so the kind 9 states can draw it
                        // from their first frame.
                        stage.animator.load(98, stage.data.mapAnim);
                        stage.data.stateCursor.value = 0;
                        stage.ui.setState(9, stage.data.stateCursor, 0);
                        // prepare runs before the dirty check, so the dialog below sees prepared
                        // data.
                        stage.gameData.prepare();
                        // The dirty flag shows the text dialog and then pushes state 10 over state
                        // 0, so state 10 is current and state 0 stays beneath it.
                        if (stage.data.dirty) {
                            // Throughout this class a showDialog call whose last argument is 1 is
                            // paired with sizing the whole buttons array, and one with 0 with
                            // sizing buttons[0] alone. The call here is of the second sort.
                            stage.ui.showDialog(stage.data.dialog, false, 148, 170, "\u6253\u5f00\u5730\u56fe",
                                    stage.data.text, 0);
                            UiManager.setButtonSize(stage.data.dialog.buttons[0], 47, 19);
                            // The push comes after the dialog is built, so state 10 opens onto a
                            // ready dialog.
                            stage.ui.pushState(9, stage.data.stateCursor, 10);
                            stage.openMapDialog();
                        }
                        return;
                    }
                    // Screen 5 entry. state.player is this menu's state cursor, the value that
                    // key, update and draw dispatch pass on under kind 8, so zeroing it starts the
                    // menu at state 0.
                    case 5: {
                        CraftingMenu menu = craftingMenu;
                        // Unlike the other screens, no setState call follows here, and the cursor
                        // is only zeroed.
                        menu.state.player.value = 0;
                        // Clears all 40 kind 8 slots of stateTable (it has exactly 40).
                        for (int idx = 0; idx < 40; idx++) {
                            stateTable[8][idx] = -1;
                        }
                        menu.state.textures[0].value = 0;
                        return;
                    }
                    // Screen 6 entry. It either starts a script event for the current room or,
                    // when none applies, marks the room visited and resets the field's timers,
                    // camera and status bar.
                    case 6: {
                        GameScreen3 game = gameScreen3;
                        // Gives the status clip rectangle zero size.
                        Dice.setBounds(game.status.clipRect, 0, 0, 0, 0);
                        // These two rooms are marked visited on every entry, whatever the player's
                        // position, so the event check below never fires for them.
                        game.gameData.player.visitedRooms[6][1][0] = true;
                        game.gameData.player.visitedRooms[0][6][2] = true;
                        // An event runs only when the room is not cleared, not yet visited, and
                        // the script has an event under the id chapter*100 + position*10 + room.
                        // Chapter 3, position 2, room 1 gives id 321. These ids stay distinct only
                        // while position and room are below 10.
                        if (!game.gameData.player.clearedRooms[game.gameData.player.chapter][game.gameData.player.position.value]
                                && !game.gameData.player.visitedRooms[game.gameData.player.chapter][game.gameData.player.position.value][game.gameData.player.room]
                                && game.script.hasEvent(game.gameData.player.chapter * 100
                                        + game.gameData.player.position.value * 10 + game.gameData.player.room)) {
                            game.status.bandsHidden = false;
                            // Prepares the event and loads effect animation 102 before the script
                            // runs, so the first event step can use it.
                            game.prepareEvent();
                            game.ui.network.load(102, game.ui.effectAnim);
                            // A nonzero resumeIndex means the event continues partway. The script
                            // restarts, and steps are replayed with skipping set until the script
                            // counter reaches resumeIndex + 1.
                            if (game.gameData.player.resumeIndex != 0) {
                                if (game.script.start(1)) {
                                    // Each pass sets skipping and runs one step. With resumeIndex
                                    // 4 the loop stops once pc equals 5, and it depends on
                                    // runEvent moving pc to exactly that value. Kind 7 state 3
                                    // reads skipping so it does not request redraws while
                                    // replaying.
                                    do {
                                        game.status.skipping = true;
                                        game.runEvent();
                                    } while (game.gameData.player.resumeIndex + 1 != game.script.pc);
                                    return;
                                }
                            } else {
                                // A fresh event starts at phase 0. If resumeIndex is nonzero but
                                // script.start(1) fails, the method returns without setting a
                                // phase.
                                game.setPhase(0);
                            }
                            return;
                        }
                        // The room is marked visited only on this no-event path. The event path
                        // above leaves the flag alone.
                        game.gameData.player.visitedRooms[game.gameData.player.chapter][game.gameData.player.position.value][game.gameData.player.room] = true;
                        game.status.turnTimer = 0;
                        game.status.scriptActive = false;
                        game.camera.reset();
                        game.statusBar.reset();
                        return;
                    }
                    // Screen 7 entry. It clears kind 6 slots and three clip rectangles, loads
                    // three settings from stored record 0 or writes the defaults, applies them,
                    // centres the canvas, loads animation 104 and starts kind 6 at state 0.
                    case 7: {
                        MainScreen main = mainScreen;
                        main.gameState.paused = false;
                        for (int idx = 0; idx < 20; idx++) {
                            stateTable[6][idx] = -1;
                        }
                        // The three clip rectangles are zeroed here. Kind 6 state 1 drawing later
                        // gives them real bounds.
                        Dice.setBounds(main.gameState.clips[0], 0, 0, 0, 0);
                        Dice.setBounds(main.gameState.clips[1], 0, 0, 0, 0);
                        Dice.setBounds(main.gameState.clips[2], 0, 0, 0, 0);
                        OptionsMenu options = main.options;
                        byte[] saved;
                        boolean loaded;
                        // A record that exists is read as three 4-byte unsigned values, from byte
                        // offsets 0, 4 and 8, into settings slots 0, 1 and 2.
                        if ((saved = ResourceLoader.loadRecord(0)) != null) {
                            int offset = 0;
                            for (int idx = 0; idx < 3; idx++) {
                                options.settings.slots[idx].value = ResourceLoader.readUnsigned(saved, offset, 4);
                                offset += 4;
                            }
                            loaded = true;
                        } else {
                            loaded = false;
                        }
                        // With no record, the slots get 3, 1 and 3 and saveSettings writes them,
                        // so the next entry finds a record. options and defaults both refer to
                        // main.options.
                        if (!loaded) {
                            OptionsMenu defaults = main.options;
                            defaults.settings.slots[0].value = 3;
                            defaults.settings.slots[1].value = 1;
                            defaults.settings.slots[2].value = 3;
                            main.options.saveSettings();
                        }
                        // Applied on both paths, so the loaded or default values take effect
                        // before the menu appears.
                        main.options.applySettings();
                        main.gameCanvas.offsetX = GameScreen2.screenWidth >> 1;
                        main.gameCanvas.offsetY = GameScreen2.screenHeight >> 1;
                        // Animation 104 fills menuState, which the kind 0 state 7 update and draw
                        // step and show.
                        main.textRenderer.load(104, main.gameState.menuState);
                        main.gameState.menuContext.value = 0;
                        main.canvasInput.setState(6, main.gameState.menuContext, 0);
                        return;
                    }
                    // Screen 8 entry only opens the options menu.
                    case 8:
                        optionsMenu.open();
                        return;
                    // Screen 9 entry: starts kind 4 at state 0, plays music track 2 with the
                    // second argument true, and marks the player silent.
                    case 9: {
                        MenuScreen menu = menuScreen;
                        menu.data.stateCursor.value = 0;
                        menu.ui.setState(4, menu.data.stateCursor, 0);
                        menu.music.play(2, true);
                        menu.gameData.player.isSilent = true;
                        return;
                    }
                    default:
                        return;
                }
            // Kind 2 sub-state entries for the cursorSet screen. Several cases share one dialog
            // object, so each dialog state rebuilds its text, buttons and cursor on entry.
            case 2:
                switch (n) {
                    case 0: {
                        CursorSet set = cursorSet;
                        // Shows frame 0 of the tables sprite, using the first entry of the game
                        // state's state array. Update state 0 then steps it.
                        SpriteManager.setSpriteFrame(set.gameData.gameState.state[0], set.data.tables, 0);
                        return;
                    }
                    // State 1 builds the bag list and scroll bar. It restores the position saved
                    // in slot 8 of cursors and tops, and selects the item at that position in the
                    // bag chosen by cursors[1].
                    case 1: {
                        CursorSet set = cursorSet;
                        UiManager.initList(set.data.list, 5, 4, false);
                        Renderer.initScrollBar(set.data.scrollBar, 4, 3, 111, false);
                        // The scroll bar cursor is copied from the list cursor so both show the
                        // same row.
                        set.data.list.cursor.value = set.data.cursors[8].value;
                        set.data.list.top = set.data.tops[8];
                        set.data.scrollBar.cursor.value = set.data.list.cursor.value;
                        // selectedItem refers to the bag's item entry itself. Later item changes
                        // through selectedItem therefore change that bag slot.
                        set.data.selectedItem = set.gameData.player.bags[set.data.cursors[1].value].items[set.data.cursors[8].value];
                        return;
                    }
                    case 2:
                        cursorSet.enterState2();
                        return;
                    // State 3 lists only the entries of the selected group whose entryLevel is not
                    // negative. It does nothing when no group is selected (-1).
                    case 3: {
                        CursorSet set = cursorSet;
                        if (set.gameData.player.selectedGroup != -1) {
                            // indices maps list rows to entry numbers. For a group of 5 with
                            // levels -1, 2, 0, -1, 3 it becomes [1, 2, 4] and found is 3.
                            int size = set.catalog.groupSize(set.gameData.player.selectedGroup);
                            short found = 0;
                            for (int idx = 0; idx < size; idx++) {
                                if (set.catalog.entryLevel(set.gameData.player.selectedGroup, idx) >= 0) {
                                    set.data.indices[found] = idx;
                                    found++;
                                }
                            }
                            // The list and scroll bar are sized by found, so hidden entries never
                            // appear as rows.
                            UiManager.initList(set.data.list, 5, found, false);
                            Renderer.initScrollBar(set.data.scrollBar, found, 3, 111, false);
                            // Restores the row saved in slot 3. The key handler for state 3 writes
                            // this slot back after every list move.
                            set.data.list.cursor.value = set.data.cursors[3].value;
                            set.data.list.top = set.data.tops[3];
                            set.data.scrollBar.cursor.value = set.data.list.cursor.value;
                            // The skill shown is the one for the entry the current row maps to
                            // through indices.
                            set.data.skill = set.catalog.getSkillEntry(set.gameData.player.selectedGroup,
                                    set.data.indices[set.data.list.cursor.value]);
                        }
                        return;
                    }
                    // State 4 resets a fixed-size list and its scroll bar to the first row. Key
                    // handling in state 4 moves cursor and top together inside these limits.
                    case 4: {
                        CursorSet set = cursorSet;
                        UiManager.initList(set.data.list, 4, 10, false);
                        Renderer.initScrollBar(set.data.scrollBar, 7, 3, 122, false);
                        set.data.list.cursor.value = 0;
                        set.data.list.top = 0;
                        set.data.scrollBar.cursor.value = 0;
                        return;
                    }
                    case 5:
                        cursorSet.enterState5();
                        return;
                    // Each of these states owns the cursor slot with its own number and starts it
                    // at 0. States 31 and 34 are among them.
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 20:
                    case 31:
                    case 34:
                        cursorSet.data.cursors[n].value = 0;
                        return;
                    // State 19 builds a question from two fixed text fragments around the selected
                    // item's name. It opens a two-button dialog with cursor 1 preselected.
                    case 19: {
                        CursorSet set = cursorSet;
                        String text = new StringBuffer("\u8981\u4e22\u5f03").append(set.ui.getItemName(set.data.selectedItem.value))
                                .append("\u5417\uff1f").toString();
                        set.ui.showDialog(set.data.dialog, false, 148, 120, "", text, 1);
                        UiManager.setButtonsSize(set.data.dialog.buttons, 47, 19);
                        set.data.dialog.cursor.value = 1;
                        return;
                    }
                    // Both states restart progress at 0. Their updates count it up and act on the
                    // 11th frame, when it first exceeds 10.
                    case 24:
                    case 25:
                        cursorSet.data.progress = 0;
                        return;
                    case 26:
                        cursorSet.enterState26();
                        return;
                    // Clears the last recorded key when state 27 begins.
                    case 27:
                        cursorSet.gameData.player.lastKey = 0;
                        return;
                    // State 28 opens a two-button dialog with the first button preselected.
                    case 28: {
                        CursorSet set = cursorSet;
                        set.ui.showDialog(set.data.dialog, false, 148, 180, "",
                                "\u4f7f\u7528300\u4e2a\u6e38\u620f\u5e01\u8fdb\u884c\u9ad8\u7ea7\u5408\u6210\u5417\uff1f\u6210\u529f\u540e\u83b7\u5f97\u7279\u6548\u7cbe\u7075\u77f3\uff01",
                                1);
                        UiManager.setButtonsSize(set.data.dialog.buttons, 47, 19);
                        set.data.dialog.cursor.value = 0;
                        // Stores the dialog's cursor object itself in slot 28. From now on
                        // cursors[28] and the dialog cursor are the same object, and a change
                        // through either shows in both.
                        set.data.cursors[28] = set.data.dialog.cursor;
                        return;
                    }
                    case 29: {
                        CursorSet set = cursorSet;
                        // A one-button dialog showing infoText, with the button sized 40 by 19.
                        set.ui.showDialog(set.data.dialog, false, 148, 160, "", set.infoText, 0);
                        UiManager.setButtonSize(set.data.dialog.buttons[0], 40, 19);
                        return;
                    }
                    // Same pattern as state 28: confirmText dialog with cursor 1, and the dialog
                    // cursor object shared into slot 30.
                    case 30: {
                        CursorSet set = cursorSet;
                        set.ui.showDialog(set.data.dialog, false, 148, 160, "", set.confirmText, 1);
                        UiManager.setButtonsSize(set.data.dialog.buttons, 47, 19);
                        set.data.dialog.cursor.value = 1;
                        set.data.cursors[30] = set.data.dialog.cursor;
                        return;
                    }
                    case 33:
                        cursorSet.enterState33();
                        return;
                    // warningText dialog with two buttons and the first one preselected.
                    case 36: {
                        CursorSet set = cursorSet;
                        set.ui.showDialog(set.data.dialog, false, 148, 120, "", set.warningText, 1);
                        UiManager.setButtonsSize(set.data.dialog.buttons, 47, 19);
                        set.data.dialog.cursor.value = 0;
                        return;
                    }
                    // Opens the save dialog at index 0 and shows it. Kind 6 state 16 does the same
                    // for mainScreen.
                    case 37: {
                        CursorSet set = cursorSet;
                        set.saveDialog.open(0);
                        set.saveDialog.show();
                        return;
                    }
                    case 38:
                        cursorSet.aiController.open();
                        return;
                    // Chapters 9 and 2 get the first exit text and every other chapter the second.
                    // Both dialogs preselect button 1.
                    case 39: {
                        CursorSet set = cursorSet;
                        if (set.gameData.player.chapter != 9 && set.gameData.player.chapter != 2) {
                            set.ui.showDialog(set.data.dialog, false, 148, 120, "", set.exitTexts[1], 1);
                        } else {
                            set.ui.showDialog(set.data.dialog, false, 148, 120, "", set.exitTexts[0], 1);
                        }
                        UiManager.setButtonsSize(set.data.dialog.buttons, 47, 19);
                        set.data.dialog.cursor.value = 1;
                        return;
                    }
                    // Slot 40 restarts at 0 and a buttonless dialog (-1) is shown with empty title
                    // and text.
                    case 40: {
                        CursorSet set = cursorSet;
                        set.data.cursors[40].value = 0;
                        set.ui.showDialog(set.data.dialog, false, 148, 120, "", "", -1);
                        return;
                    }
                    // States 42 and 48 share one setup. The key and render dispatch also route
                    // both to the 42 handlers.
                    case 42:
                    case 48:
                        cursorSet.enterState42();
                        return;
                    default:
                        return;
                }
            // Kind 3 has one entry action: state 1 runs the battle scene's stage-clear handling.
            case 3:
                if (n == 1) {
                    battleScene.onStageClear();
                }
                return;
            // Kind 4 sub-state entries for menuScreen: a revive fade, and a set of dialogs that
            // share menu.data.dialog.
            case 4:
                switch (n) {
                    // State 0 sets up the revive fade. It starts at the leader's screen position,
                    // so the update can pull it toward the view centre.
                    case 0: {
                        MenuScreen menu = menuScreen;
                        Actor player = menu.gameData.gameState.leader;
                        // Screen x = leader centre minus the level's scroll (tileX * tileSize +
                        // offsetX) plus the level's left edge. posX 300, width 20, tileX 10,
                        // tileSize 16, offsetX 4, left 8 give 300 + 10 - 160 - 4 + 8 = 154. The
                        // short cast wraps values beyond ±32767.
                        menu.data.fade.startX = (short) (player.posX + player.width / 2
                                - menu.player.level.tileX * menu.player.level.tileSize - menu.player.level.offsetX + menu.player.level.left);
                        // y uses the leader's bottom edge (posY + height) and the level's
                        // rowHeight and top, in the same way as x.
                        menu.data.fade.startY = (short) (player.posY + player.height
                                - menu.player.level.tileY * menu.player.level.rowHeight - menu.player.level.offsetY + menu.player.level.top);
                        menu.data.fade.curX = menu.data.fade.startX;
                        menu.data.fade.curY = menu.data.fade.startY;
                        // step 4, alpha 32 and phase 0 are the starting values the kind 4 state 0
                        // update counts down from.
                        menu.data.fade.step = 4;
                        menu.data.fade.alpha = 32;
                        menu.data.fade.phase = 0;
                        // The revive action is cleared before frame 1 is set, so the animation
                        // starts fresh rather than from leftover data.
                        SpriteManager.clearSpriteData(menu.data.reviveAction);
                        SpriteManager.setSpriteFrame(menu.data.reviveAnim, menu.data.reviveAction, 1);
                        Renderer.refresh(menu.gameData.gameState.leader);
                        menu.overlay.reset();
                        return;
                    }
                    // One-button dialog with a fixed message. Its cursor object is shared into
                    // slot 2 as in the cursorSet dialogs.
                    case 2: {
                        MenuScreen menu = menuScreen;
                        menu.ui.showDialog(menu.data.dialog, false, 148, 160, "",
                                "\u7528\u795e\u5947\u7684\u529b\u91cf\u590d\u6d3b\u6210\u529f\u4e86\u3002\u751f\u547d\u503c\uff0c\u9b54\u6cd5\u503c\u6062\u5168\u90e8\u590d\u5230\u4e86100%\u3002\u7ee7\u7eed\u52aa\u529b\u5427\uff01",
                                0);
                        UiManager.setButtonSize(menu.data.dialog.buttons[0], 40, 19);
                        menu.data.dialog.cursor.value = 0;
                        // Slot 2 and the dialog cursor become the same object.
                        menu.data.cursors[2] = menu.data.dialog.cursor;
                        return;
                    }
                    case 4: {
                        MenuScreen menu = menuScreen;
                        // Here the buttons are sized before showDialog, and cursor 1 is
                        // preselected with the cursor object shared into slot 4.
                        UiManager.setButtonsSize(menu.data.dialog.buttons, 47, 19);
                        menu.ui.showDialog(menu.data.dialog, false, 148, 160, "", "", 1);
                        menu.data.dialog.cursor.value = 1;
                        menu.data.cursors[4] = menu.data.dialog.cursor;
                        return;
                    }
                    // Buttonless dialog. The kind 4 state 5 update cycles progress, and the draw
                    // shows it as a bar under the dialog.
                    case 5: {
                        MenuScreen menu = menuScreen;
                        menu.ui.showDialog(menu.data.dialog, false, 148, 160, "", "", -1);
                        return;
                    }
                    case 6:
                        UiManager.setButtonSize(menuScreen.data.dialog.buttons[0], 40, 19);
                        return;
                    // Two-button dialog with a fixed question and the first button preselected.
                    // The cursor object is shared into slot 7, and the draw for states 7 and 8
                    // adds the player's coin count under it.
                    case 7: {
                        MenuScreen menu = menuScreen;
                        menu.ui.showDialog(menu.data.dialog, false, 148, 160, "",
                                "\u4f7f\u7528100\u4e2a\u6e38\u620f\u5e01\u590d\u6d3b\u5417\uff1f", 1);
                        UiManager.setButtonsSize(menu.data.dialog.buttons, 47, 19);
                        menu.data.dialog.cursor.value = 0;
                        menu.data.cursors[7] = menu.data.dialog.cursor;
                        return;
                    }
                    // One-button dialog with a fixed message, drawn together with the coin count.
                    case 8: {
                        MenuScreen menu = menuScreen;
                        menu.ui.showDialog(menu.data.dialog, false, 148, 160, "",
                                "\u4f7f\u7528100\u4e2a\u6e38\u620f\u5e01\u590d\u6d3b\u4e86\u3002", 0);
                        UiManager.setButtonSize(menu.data.dialog.buttons[0], 40, 19);
                        return;
                    }
                    // Restarts the fade at alpha 32, phase 0 before showing the dialog. The state
                    // 9 draw shows a darkening background while phase is 0 and the dialog once
                    // phase moves on.
                    case 9: {
                        MenuScreen menu = menuScreen;
                        menu.data.fade.alpha = 32;
                        menu.data.fade.phase = 0;
                        menu.ui.showDialog(menu.data.dialog, false, 150, 170, "\u4e3b\u7ebf\u4efb\u52a1\u5931\u8d25",
                                "/\u4e3b\u7ebf\u4efb\u52a1\u5931\u8d25\u3002\u91cd\u65b0\u5f00\u59cb\u3002", 0);
                        UiManager.setButtonSize(menu.data.dialog.buttons[0], 40, 19);
                        return;
                    }
                    // One-button dialog with a fixed message.
                    case 10: {
                        MenuScreen menu = menuScreen;
                        menu.ui.showDialog(menu.data.dialog, false, 150, 170, "", "\u4e0d\u652f\u6301\u8be5\u529f\u80fd\u3002", 0);
                        UiManager.setButtonSize(menu.data.dialog.buttons[0], 40, 19);
                        return;
                    }
                    default:
                        return;
                }
            // Kind 5 sub-state entries for gameScreen. Dialog states build the shared dialog, and
            // states 8, 10 and 11 pick the logo frame that the matching update plays through.
            case 5:
                switch (n) {
                    case 0:
                        gameScreen.enterState0();
                        return;
                    // Records when the dialog appeared. The state 1 update sets timedOut once
                    // canvas.currentTime is more than 3000 past this value.
                    case 1: {
                        GameScreen screen = gameScreen;
                        screen.data.shownAt = screen.canvas.currentTime;
                        screen.data.timedOut = false;
                        screen.ui.showDialog(screen.data.dialog, false, 148, 175, "", "", -1);
                        UiManager.setButtonSize(screen.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    // States 2 and 7 share one two-button dialog setup.
                    case 2:
                    case 7: {
                        GameScreen screen = gameScreen;
                        screen.ui.showDialog(screen.data.dialog, false, 148, 175, "", "", 1);
                        UiManager.setButtonsSize(screen.data.dialog.buttons, 47, 19);
                        return;
                    }
                    // Progress restarts at 0. The state 3 update cycles it from 0 to 10, and the
                    // state 9 update switches screens once it passes 10.
                    case 3:
                    case 9:
                        gameScreen.data.progress = 0;
                        return;
                    case 4:
                        UiManager.setButtonSize(gameScreen.data.dialog.buttons[0], 47, 19);
                        return;
                    // Starts the timer and resizes the single button. No new dialog is built, so
                    // the one already in place is reused.
                    case 5: {
                        GameScreen screen = gameScreen;
                        screen.timer.play();
                        UiManager.setButtonSize(screen.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    case 6: {
                        GameScreen screen = gameScreen;
                        screen.ui.showDialog(screen.data.dialog, false, 148, 175, "", "", 0);
                        UiManager.setButtonSize(screen.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    // Logo frames 0, 1 and 4 are set on entry to states 8, 10 and 11. Each update
                    // moves on when the animation finishes: 10 to 11, 11 to 8, and 8 to 9.
                    case 8:
                        SpriteManager.setSpriteFrame(gameScreen.data.logoAnim, gameScreen.data.logoAction, 0);
                        return;
                    case 10:
                        SpriteManager.setSpriteFrame(gameScreen.data.logoAnim, gameScreen.data.logoAction, 1);
                        return;
                    case 11:
                        SpriteManager.setSpriteFrame(gameScreen.data.logoAnim, gameScreen.data.logoAction, 4);
                        return;
                    case 12: {
                        GameScreen screen = gameScreen;
                        screen.ui.showDialog(screen.data.dialog, false, 148, 175, "", "", -1);
                        UiManager.setButtonSize(screen.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    default:
                        return;
                }
            // Kind 6 sub-state entries for mainScreen.
            case 6:
                switch (n) {
                    case 0:
                        mainScreen.enterState0();
                        return;
                    case 1:
                        mainScreen.enterState1();
                        return;
                    // Outside hard mode, slot 2 starts at 0 when save data exists and at 1
                    // otherwise. In hard mode the slot keeps its value.
                    case 2: {
                        MainScreen main = mainScreen;
                        if (!main.gameRecords.player.isHardMode) {
                            if (main.gameRecords.hasSaveData()) {
                                main.data.cursors[2].value = 0;
                                return;
                            }
                            main.data.cursors[2].value = 1;
                        }
                        return;
                    }
                    // States 3 and 4 are two-button questions with fixed text. State 3 preselects
                    // button 0 and state 4 button 1.
                    case 3: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 150, "",
                                "\u6ca1\u6709\u4fdd\u5b58\u7684\u6e38\u620f\u3002\u8981\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", 1);
                        UiManager.setButtonsSize(main.data.dialog.buttons, 47, 19);
                        main.data.dialog.cursor.value = 0;
                        return;
                    }
                    case 4: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 150, "",
                                "\u5220\u9664\u5df2\u4fdd\u5b58\u7684\u6e38\u620f\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", 1);
                        UiManager.setButtonsSize(main.data.dialog.buttons, 47, 19);
                        main.data.dialog.cursor.value = 1;
                        return;
                    }
                    // State 5 turns on hard mode before anything else, whatever dialog follows,
                    // and asks for a redraw.
                    case 5: {
                        MainScreen main = mainScreen;
                        main.gameState.redraw = true;
                        main.gameRecords.player.isHardMode = true;
                        // A nonzero projectileCount gives a two-choice dialog with labelled
                        // 55-wide buttons. Zero gives a single-button notice.
                        if (main.gameRecords.player.projectileCount != 0) {
                            main.ui.showDialog(main.data.dialog, false, 148, 170, "",
                                    "\u7528\u5730\u72f1\u6a21\u5f0f\u5f00\u59cb\u6e38\u620f\u3002\u6e38\u620f\u4efb\u52a1\u5931\u8d25\u65f6\u4fdd\u5b58\u7684\u6e38\u620f\u4f1a\u6d88\u5931\u3002\u8981\u6311\u6218\u6a21\u5f0f\u5417\uff1f",
                                    1);
                            UiManager.setButtonLabel(main.data.dialog.buttons[0], 55, 19, "\u91cd\u65b0\u5f00\u59cb");
                            UiManager.setButtonLabel(main.data.dialog.buttons[1], 55, 19, "\u7ee7\u7eed\u6e38\u620f");
                        } else {
                            main.ui.showDialog(main.data.dialog, false, 148, 170, "",
                                    "\u8981\u5148\u6253\u901a\u4e00\u822c\u6a21\u5f0f\u3002", 0);
                            UiManager.setButtonSize(main.data.dialog.buttons[0], 47, 19);
                        }
                        // The preselected button depends only on whether save data exists: 1 with
                        // a save, 0 without.
                        if (main.gameRecords.hasSaveData()) {
                            main.data.dialog.cursor.value = 1;
                            return;
                        }
                        main.data.dialog.cursor.value = 0;
                        return;
                    }
                    case 6:
                        mainScreen.enterState6();
                        return;
                    // Two-button dialog whose buttons get empty labels at width 50.
                    case 7: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 160, "", "", 1);
                        UiManager.setButtonLabel(main.data.dialog.buttons[0], 50, 19, "");
                        UiManager.setButtonLabel(main.data.dialog.buttons[1], 50, 19, "");
                        return;
                    }
                    // Cursor restarts at 0. The state 8 and 12 updates cycle it from 0 to 10.
                    case 8: {
                        MainScreen main = mainScreen;
                        main.gameState.cursor = 0;
                        main.ui.showDialog(main.data.dialog, false, 148, 160, "", "", -1);
                        return;
                    }
                    case 9: {
                        MainScreen main = mainScreen;
                        // Sets up the list and scroll bar for state 9 and pauses the game state
                        // until another state clears the flag.
                        Renderer.initList(main.gameState.listView, 7, 11, false);
                        Renderer.initScrollBar(main.gameState.scrollBar, 11, 3, 132, false);
                        Sound list = main.gameState.listView;
                        list.cursor.value = main.data.cursors[9].value;
                        if (list.cursor.value >= list.total) {
                            list.cursor.value = list.total - 1;
                        }
                        if (list.cursor.value < 0) {
                            list.cursor.value = 0;
                        }
                        if (list.cursor.value > list.total - list.visible - 1) {
                            list.top = list.total - list.visible;
                        } else {
                            list.top = list.cursor.value;
                        }
                        if (list.top < 0) {
                            list.top = 0;
                        }
                        main.gameState.listView.cursor.value = main.gameState.selections[9].value;
                        main.gameState.listView.top = main.gameState.selectionOffsets[9];
                        main.gameState.scrollBar.cursor.value = main.gameState.listView.cursor.value;
                        main.gameState.paused = true;
                        return;
                    }
                    case 10:
                    case 14:
                        UiManager.setButtonSize(mainScreen.data.dialog.buttons[0], 47, 19);
                        return;
                    // One-button dialog with a wide 90-pixel button. It restores the list cursor
                    // and top saved for state 11, and the scroll bar follows the list cursor.
                    case 11: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 170, "", "", 0);
                        UiManager.setButtonLabel(main.data.dialog.buttons[0], 90, 19, "");
                        main.gameState.listView.cursor.value = main.gameState.selections[11].value;
                        main.gameState.listView.top = main.gameState.selectionOffsets[11];
                        main.gameState.scrollBar.cursor.value = main.gameState.listView.cursor.value;
                        return;
                    }
                    // State 12 only restarts the cycling cursor, which its update shares with
                    // state 8.
                    case 12:
                        mainScreen.gameState.cursor = 0;
                        return;
                    case 13: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 150, "", "", 0);
                        UiManager.setButtonSize(main.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    // State 15 opens the options menu, and state 16 opens and shows the save
                    // dialog at index 0.
                    case 15:
                        mainScreen.options.open();
                        return;
                    case 16: {
                        MainScreen main = mainScreen;
                        main.saveDialog.open(0);
                        main.saveDialog.show();
                        return;
                    }
                    // States 17 and 18 are fixed-text dialogs: 17 has two buttons and 18 one.
                    case 17: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 150, "", "\u7ed3\u675f\u6e38\u620f", 1);
                        UiManager.setButtonsSize(main.data.dialog.buttons, 47, 19);
                        return;
                    }
                    case 18: {
                        MainScreen main = mainScreen;
                        main.ui.showDialog(main.data.dialog, false, 148, 150, "", "\u4e0d\u652f\u6301\u8be5\u529f\u80fd\u3002", 0);
                        UiManager.setButtonSize(main.data.dialog.buttons[0], 47, 19);
                        return;
                    }
                    case 19:
                        mainScreen.enterState19();
                        return;
                    default:
                        return;
                }
            // Kind 7 sub-state entries for gameScreen3, the script-driven field. Most forward to
            // numbered methods, and the inline ones reset counters or set flags that the per-state
            // update reads.
            case 7:
                switch (n) {
                    // State 0 shows the text of the script's current command. busy is cleared and
                    // redrawNeeded set so the message appears on the next draw.
                    case 0: {
                        GameScreen3 game = gameScreen3;
                        game.status.counter.value = 0;
                        game.status.messageText = game.script.current().text;
                        game.busy = false;
                        game.redrawNeeded = true;
                        return;
                    }
                    case 1:
                        gameScreen3.enterState1();
                        return;
                    case 2:
                        gameScreen3.enterState2();
                        return;
                    // State 3 is a timed wait. The counter restarts at 0 and waitFrames comes from
                    // the script, and the state 3 update calls setPhase(0) once the counter
                    // reaches it.
                    case 3: {
                        GameScreen3 game = gameScreen3;
                        game.status.counter.value = 0;
                        game.status.waitFrames = game.script.waitTime();
                        // While a resumed event is being replayed (skipping set), the wait leaves
                        // busy and redrawNeeded alone, so skipped steps produce no redraw.
                        if (!game.status.skipping) {
                            game.busy = false;
                            game.redrawNeeded = true;
                        }
                        return;
                    }
                    case 4:
                        gameScreen3.enterState4();
                        return;
                    case 5:
                        gameScreen3.enterState5();
                        return;
                    case 6:
                        gameScreen3.enterState6();
                        return;
                    // States 7 and 8 set the leader's fade to 32 and 0.
                    case 7:
                        gameScreen3.gameData.gameState.leader.fade = (short) 32;
                        return;
                    case 8:
                        gameScreen3.gameData.gameState.leader.fade = (short) 0;
                        return;
                    case 9:
                        gameScreen3.enterState9();
                        return;
                    case 10:
                        gameScreen3.enterState10();
                        return;
                    case 11:
                        gameScreen3.enterState11();
                        return;
                    case 12:
                        gameScreen3.enterState12();
                        return;
                    case 13:
                        gameScreen3.enterState13();
                        return;
                    case 14:
                        gameScreen3.enterState14();
                        return;
                    case 15:
                        gameScreen3.enterState15();
                        return;
                    // Makes later camera and actor updates keep looking at the subject's target.
                    // The kind 7 states 2 and 6 updates also read this flag.
                    case 16:
                        gameScreen3.status.holdCamera = true;
                        return;
                    case 17:
                        gameScreen3.enterState17();
                        return;
                    case 18:
                        gameScreen3.enterState18();
                        return;
                    case 20:
                        gameScreen3.enterState20();
                        return;
                    case 21:
                        gameScreen3.enterState21();
                        return;
                    case 22:
                        gameScreen3.enterState22();
                        return;
                    case 23:
                        gameScreen3.enterState23();
                        return;
                    case 24:
                        gameScreen3.enterState24();
                        return;
                    case 25:
                        gameScreen3.enterState25();
                        return;
                    case 26:
                        gameScreen3.enterState26();
                        return;
                    case 27:
                        gameScreen3.enterState27();
                        return;
                    case 28:
                        gameScreen3.enterState28();
                        return;
                    case 29:
                        gameScreen3.enterState29();
                        return;
                    case 30:
                        gameScreen3.enterState30();
                        return;
                    case 31:
                        gameScreen3.enterState31();
                        return;
                    case 32:
                        gameScreen3.enterState32();
                        return;
                    case 33:
                        gameScreen3.enterState33();
                        return;
                    case 34:
                        gameScreen3.enterState34();
                        return;
                    case 35:
                        gameScreen3.enterState35();
                        return;
                    case 36:
                        gameScreen3.enterState36();
                        return;
                    case 37:
                        gameScreen3.enterState37();
                        return;
                    case 38:
                        gameScreen3.enterState38();
                        return;
                    case 39:
                        gameScreen3.enterState39();
                        return;
                    case 40:
                        gameScreen3.enterState40();
                        return;
                    case 41:
                        gameScreen3.enterState41();
                        return;
                    case 42:
                        gameScreen3.enterState42();
                        return;
                    case 43:
                        gameScreen3.enterState43();
                        return;
                    case 44:
                        gameScreen3.enterState44();
                        return;
                    case 45:
                        gameScreen3.enterState45();
                        return;
                    case 46:
                        gameScreen3.enterState46();
                        return;
                    case 47:
                        gameScreen3.enterState47();
                        return;
                    case 48:
                        gameScreen3.enterState48();
                        return;
                    case 49:
                        gameScreen3.enterState49();
                        return;
                    case 50:
                        gameScreen3.enterState50();
                        return;
                    case 51:
                        gameScreen3.enterState51();
                        return;
                    case 52:
                        gameScreen3.enterState52();
                        return;
                    default:
                        return;
                }
            // Kind 8 entries forward to the crafting menu's init methods. States without an init
            // method (5, 6, 7, 12, 14, 15, 19, 20, 28) do nothing on entry.
            case 8:
                switch (n) {
                    case 0:
                        craftingMenu.initMainMenu();
                        return;
                    case 1:
                        craftingMenu.initShopMenu();
                        return;
                    case 2:
                        craftingMenu.onItemsChanged();
                        return;
                    case 3:
                        craftingMenu.initBuyOptions();
                        return;
                    case 4:
                        craftingMenu.initBuyQuantity();
                        return;
                    case 8:
                        craftingMenu.initSellOptions();
                        return;
                    case 9:
                        craftingMenu.initSellQuantity();
                        return;
                    case 10:
                        craftingMenu.initCoinShopList();
                        return;
                    case 11:
                        craftingMenu.initCraftMenu();
                        return;
                    case 13:
                        craftingMenu.initAchievementList();
                        return;
                    case 16:
                        craftingMenu.initCrafting();
                        return;
                    case 17:
                        craftingMenu.initAdvancedCrafting();
                        return;
                    case 18:
                        craftingMenu.initCraftSuccess();
                        return;
                    case 21:
                        craftingMenu.initAdvancedConfirm();
                        return;
                    case 22:
                        craftingMenu.initAdvancedPaid();
                        return;
                    case 23:
                        craftingMenu.initNoCoins();
                        return;
                    case 24:
                        craftingMenu.initCoinPurchase();
                        return;
                    case 25:
                        craftingMenu.initCoinPurchaseDone();
                        return;
                    case 26:
                        craftingMenu.initPurchaseRewards();
                        return;
                    case 27:
                        craftingMenu.initBag();
                        return;
                    case 29:
                        craftingMenu.initBagOptions();
                        return;
                    case 30:
                        craftingMenu.initDropConfirm();
                        return;
                    case 31:
                        craftingMenu.initItemOptions();
                        return;
                    case 32:
                        craftingMenu.initSkillBookOptions();
                        return;
                    case 33:
                        craftingMenu.initWeaponOptions();
                        return;
                    case 34:
                        craftingMenu.initMaterialOptions();
                        return;
                    case 35:
                        craftingMenu.initAchievementItemOptions();
                        return;
                    case 36:
                        craftingMenu.initPackageOptions();
                        return;
                    case 37:
                        craftingMenu.initUnwrap();
                        return;
                    case 38:
                        craftingMenu.initShortcut();
                        return;
                    case 39:
                        craftingMenu.initUnsupported();
                        return;
                    default:
                        return;
                }
            // Kind 9 entries for stageScreen. States 1, 2, 6 and 10 have no entry action.
            case 9:
                switch (n) {
                    case 0:
                        stageScreen.showStageEntry();
                        return;
                    case 3:
                        stageScreen.clearCursor();
                        return;
                    case 4:
                        stageScreen.showChapterBanner();
                        return;
                    case 5:
                        stageScreen.startStageOpen();
                        return;
                    case 7:
                        stageScreen.openPopup();
                        return;
                    case 8:
                        stageScreen.updateSubMenu();
                        return;
                    case 9:
                        stageScreen.showExitConfirm();
                        return;
                    default:
                        return;
                }
            // Kind 10 entries forward each state 0 to 12 to the shop screen's method with the same
            // number.
            case 10:
                switch (n) {
                    case 0:
                        shopScreen.enterState0();
                        return;
                    case 1:
                        shopScreen.enterState1();
                        return;
                    case 2:
                        shopScreen.enterState2();
                        return;
                    case 3:
                        shopScreen.enterState3();
                        return;
                    case 4:
                        shopScreen.enterState4();
                        return;
                    case 5:
                        shopScreen.enterState5();
                        return;
                    case 6:
                        shopScreen.enterState6();
                        return;
                    case 7:
                        shopScreen.enterState7();
                        return;
                    case 8:
                        shopScreen.enterState8();
                        return;
                    case 9:
                        shopScreen.enterState9();
                        return;
                    case 10:
                        shopScreen.enterState10();
                        return;
                    case 11:
                        shopScreen.enterState11();
                        return;
                    case 12:
                        shopScreen.enterState12();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Undoes what a state set up when it is left. It unloads animations, stops sounds, destroys
     * actors or hands items back. After any kind 0 release, the shared graphics image and host
     * pixel buffer are also dropped.
     */
    public final void releaseResource(int nkind, int n) {
        switch (nkind) {
            case 0:
                switch (n) {
                    // Screen 0 only needs its logo animation data cleared.
                    case 0:
                        SpriteManager.clearSpriteData(gameScreen.data.logoAnim);
                        break;
                    // Screen 1 unloads particles, stops and releases hints, and clears the three
                    // sprites loaded on entry. It then destroys every active actor and resets the
                    // toast.
                    case 1: {
                        BattleScene scene = battleScene;
                        scene.particles.unload();
                        scene.hints.stop();
                        scene.hints.release();
                        SpriteManager.clearSpriteData(scene.uiRenderer.panel.anim);
                        SpriteManager.clearSpriteData(scene.uiRenderer.cursorAnim);
                        SpriteManager.clearSpriteData(scene.session.markerSprite);
                        ActorManager actors = scene.encounter;
                        // Walks all 128 actor slots and destroys only those still active.
                        for (int idx = 0; idx < 128; idx++) {
                            if (actors.actors[idx].active) {
                                actors.destroyActor(actors.actors[idx]);
                            }
                        }
                        // Every toast field is reset, so a toast pending at exit does not appear
                        // on the next entry.
                        scene.ui.toast.timer = 0;
                        scene.ui.toast.visible = false;
                        scene.ui.toast.offset = 0;
                        scene.ui.toast.alpha = 0;
                        scene.ui.toast.pending = false;
                        break;
                    }
                    // Screen 2 stops its music, resets the scroll items and clears the game data's
                    // temporary state.
                    case 2: {
                        CursorSet set = cursorSet;
                        set.music.stop();
                        set.music.stop();
                        AppCanvas.resetAll(set.ui.panel.scroll.items);
                        set.gameData.clearTemp();
                        break;
                    }
                    // Screen 4 clears the sprite sheet, stops the loader and empties the image
                    // cache, which the screen 4 draw fills by image id.
                    case 4: {
                        StageScreen stage = stageScreen;
                        SpriteManager.clearSpriteData(stage.state.spriteSheet);
                        stage.loader.stop();
                        stage.images.clear();
                        break;
                    }
                    // Screen 6 releases the script and deactivates every active actor of the
                    // field's sprite set. It then clears the effect animation, resets the ui, and
                    // finally looks up the leader's partner again.
                    case 6: {
                        GameScreen3 game = gameScreen3;
                        game.script.release();
                        // Same 128-slot walk as for screen 1, but through ActorManager.deactivate
                        // rather than destroyActor.
                        for (int idx = 0; idx < 128; idx++) {
                            Actor actor = game.ui.sprites.actors[idx];
                            if (actor.active) {
                                ActorManager.deactivate(actor);
                            }
                        }
                        SpriteManager.clearSpriteData(game.ui.effectAnim);
                        game.ui.reset();
                        // The partner is looked up after the actors and ui are reset and stored on
                        // the player. Kind 2 state 2 key handling ignores keys while this is null.
                        game.gameData.player.partner.actor = game.partyManager.findPartner(game.gameData.gameState.leader);
                        break;
                    }
                    // Screen 7 stops the menu and clears the menuState animation loaded on entry.
                    case 7: {
                        MainScreen main = mainScreen;
                        main.gameScreenMenu.stop();
                        main.gameScreenMenu.stop();
                        main.gameScreenMenu.stop();
                        SpriteManager.clearSpriteData(main.gameState.menuState);
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Releases for kind 2: state 1 sets slotType to 1, and state 22 clears the equip slot.
            case 2:
                switch (n) {
                    case 1:
                        // Key handling in state 0 sets slotType to 0 before pushing state 1, and
                        // handleBagKey checks it for 22 and 2 to choose its rules.
                        cursorSet.data.slotType = 1;
                        break;
                    case 22:
                        cursorSet.clearEquipSlot();
                        break;
                    default:
                        break;
                }
                break;
            // Leaving kind 4 state 0 stops the menu music.
            case 4:
                if (n == 0) {
                    menuScreen.music.stop();
                }
                break;
            // Leaving crafting state 14 returns the three items placed in the item slots to the
            // player, one of each, and marks each slot empty with -1.
            case 8:
                if (n == 14) {
                    CraftingMenu menu = craftingMenu;
                    for (int idx = 0; idx < 3; idx++) {
                        menu.player.addItem(menu.state.itemSlots[idx].value, 1);
                        menu.state.itemSlots[idx].value = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Runs after every kind 0 release, including screens 3, 5, 8 and 9 that have no case
        // above, so the current image and the host's pixel buffer are dropped on any screen
        // change.
        if (nkind == 0) {
            graphics.currentImage = null;
            this.host.pixelBuffer = null;
        }
    }

    /**
     * Hands one key to the handler for a kind and state and returns its result, or false for any
     * pair no case lists. key.value carries the key code and 0 means no key, which most inline
     * branches treat as nothing to do. KeyEvent also serves as the mutable int behind every cursor
     * here, so writing key.value = 0 consumes the key for anyone reading the same object.
     */
    public final boolean dispatchKeyEvent(int nkind, int n, KeyEvent key) {
        switch (nkind) {
            case 0:
                switch (n) {
                    // Whole-screen keys mostly go to the screen's own controller under its
                    // sub-state kind and current state cursor, so the kind 5 to 10 handlers
                    // further down end up receiving them.
                    case 0: {
                        GameScreen screen = gameScreen;
                        return screen.controller.dispatchKeyEvent(5, screen.data.stateCursor.value, key);
                    }
                    case 1:
                        return battleScene.handleKey(key);
                    case 2: {
                        CursorSet set = cursorSet;
                        // The cursorSet screen checks, in order: no key, a timed key that opens
                        // state 44, a back key with nothing left to return to, and two tab keys.
                        // Every other key goes to the controller for the current kind 2 state.
                        if (key.value == 0) {
                            return false;
                        }
                        // Key -10 opens state 44 only when more than 5000 has passed since
                        // pressTime in getTimestamp's units, and only from states below 43, so
                        // states 43 to 48 never open it.
                        if (key.value == -10 && set.game.getTimestamp() - set.game.pressTime > 5000L
                                && set.data.stateCursor.value < 43) {
                            set.ui.pushState(2, set.data.stateCursor, 44);
                            return true;
                        }
                        switch (key.value) {
                            // Key -7 leaves the whole screen through popCurrent when the state
                            // stack has no previous state. Otherwise the current state handles it.
                            case -7:
                                if (Renderer.getPreviousState(2, set.data.stateCursor) == -1) {
                                    set.game.popCurrent();
                                    return true;
                                }
                                return set.controller.dispatchKeyEvent(2, set.data.stateCursor.value, key);
                            // Keys 49 and 51 step the tab back or forward within 8 tabs. Before
                            // leaving tab 2 the equip slot is cleared, and the new tab's cursor,
                            // sub-cursor and top start at 0.
                            case 49:
                                if (set.data.tab.value == 2) {
                                    set.clearEquipSlot();
                                }
                                UiManager.moveCursor(set.data.tab, 8, false);
                                set.data.subCursors[set.data.tab.value].value = 0;
                                set.data.tops[set.data.tab.value] = 0;
                                set.data.cursors[set.data.tab.value].value = 0;
                                // The tab number becomes the kind 2 state number, so tabs 0 to 7
                                // are states 0 to 7. textScroll is reset so text scrolling starts
                                // over on the new tab.
                                set.ui.setState(2, set.data.stateCursor, set.data.tab.value);
                                UiManager.textScroll = 0;
                                break;
                            case 51:
                                if (set.data.tab.value == 2) {
                                    set.clearEquipSlot();
                                }
                                UiManager.moveCursor(set.data.tab, 8, true);
                                set.data.subCursors[set.data.tab.value].value = 0;
                                set.data.tops[set.data.tab.value] = 0;
                                set.data.cursors[set.data.tab.value].value = 0;
                                set.ui.setState(2, set.data.stateCursor, set.data.tab.value);
                                UiManager.textScroll = 0;
                                break;
                            default:
                                return set.controller.dispatchKeyEvent(2, set.data.stateCursor.value, key);
                        }
                        // A tab switch consumes the key by zeroing it and returns false rather
                        // than true.
                        key.value = 0;
                        return false;
                    }
                    // The shop screen leaves through popCurrent on key -7 when no earlier state
                    // remains, and otherwise forwards to its kind 10 controller.
                    case 3: {
                        ShopScreen shop = shopScreen;
                        if (key.value == 0) {
                            return false;
                        }
                        if (key.value == -7 && Renderer.getPreviousState(10, shop.data.stateCursor) == -1) {
                            shop.canvas.popCurrent();
                            return true;
                        }
                        return shop.controller.dispatchKeyEvent(10, shop.data.stateCursor.value, key);
                    }
                    case 4: {
                        StageScreen stage = stageScreen;
                        if (key.value == 0) {
                            return false;
                        }
                        return stage.controller.dispatchKeyEvent(9, stage.data.stateCursor.value, key);
                    }
                    // The crafting menu routes keys through its sound object's dispatcher under
                    // kind 8, with state.player as the current state.
                    case 5: {
                        CraftingMenu menu = craftingMenu;
                        if (key.value == 0) {
                            return false;
                        }
                        return menu.sound.dispatchKeyEvent(8, menu.state.player.value, key);
                    }
                    // The field tries handlers in priority order: message box, then ui (only while
                    // not locked), then the script controller when a script is active, or the
                    // battle menu when not.
                    case 6: {
                        GameScreen3 game = gameScreen3;
                        if (key.value == 0) {
                            return false;
                        }
                        // When the message box or the ui takes the key, the method returns false
                        // rather than true, so callers cannot tell a consumed key from an ignored
                        // one by the result.
                        if (game.messageBox.handleKey(key)) {
                            return false;
                        }
                        if (!game.isLocked() && game.ui.handleKey(key)) {
                            return false;
                        }
                        if (game.status.scriptActive) {
                            return game.controller.dispatchKeyEvent(7, game.status.stateCursor.value, key);
                        }
                        return game.battleMenu.handleKey(key);
                    }
                    // Main menu keys go to the painter's dispatcher under kind 6 with the menu
                    // context as state.
                    case 7: {
                        MainScreen main = mainScreen;
                        return main.painter.dispatchKeyEvent(6, main.gameState.menuContext.value, key);
                    }
                    case 8:
                        return optionsMenu.handleKey(key);
                    case 9: {
                        MenuScreen menu = menuScreen;
                        return menu.controller.dispatchKeyEvent(4, menu.data.stateCursor.value, key);
                    }
                    default:
                        return false;
                }
            // Kind 2 keys go through dispatchCursorSetKey, which handles some states inline and
            // forwards the rest.
            case 2:
                return dispatchCursorSetKey(n, key);
            // Kind 3 forwards states 0 to 4 to the battle scene's key handlers.
            case 3:
                switch (n) {
                    case 0:
                        return battleScene.handleBattleKey(key);
                    case 1:
                        return battleScene.handleResultKey(key);
                    case 2:
                        return battleScene.handleMenuKey(key);
                    case 3:
                        return battleScene.handleMapSelectKey(key);
                    case 4:
                        return battleScene.handleConfirmKey(key);
                    default:
                        return false;
                }
            case 4:
                switch (n) {
                    case 0:
                        return menuScreen.handleKeyState0(key);
                    case 1:
                        return menuScreen.handleKeyState1(key);
                    case 2:
                        return menuScreen.handleKeyState2(key);
                    case 3:
                        return menuScreen.handleKeyState3(key);
                    case 4:
                        return menuScreen.handleKeyState4(key);
                    case 6:
                        return menuScreen.handleKeyState6(key);
                    case 7:
                        return menuScreen.handleKeyState7(key);
                    case 8:
                        return menuScreen.handleKeyState8(key);
                    case 9:
                        return menuScreen.handleKeyState9(key);
                    case 10:
                        return menuScreen.handleKeyState10(key);
                    default:
                        return false;
                }
            case 5:
                switch (n) {
                    case 0:
                        return gameScreen.handleKeyState0(key);
                    case 1:
                        return gameScreen.handleKeyState1(key);
                    case 2:
                        return gameScreen.handleKeyState2(key);
                    case 4:
                        return gameScreen.handleKeyState4(key);
                    case 5:
                        return gameScreen.handleKeyState5(key);
                    case 6:
                        return gameScreen.handleKeyState6(key);
                    case 7:
                        return gameScreen.handleKeyState7(key);
                    // State 8 ignores the key and always moves the logo sequence to state 9,
                    // returning false.
                    case 8: {
                        GameScreen screen = gameScreen;
                        screen.ui.setState(5, screen.data.stateCursor, 9);
                        return false;
                    }
                    // State 10 switches the canvas to screen 7 and reports the key as handled.
                    case 10:
                        gameScreen.canvas.setCurrent(7);
                        return true;
                    case 11:
                        return gameScreen.handleKeyState11();
                    case 12:
                        return gameScreen.handleKeyState12();
                    default:
                        return false;
                }
            case 6:
                switch (n) {
                    case 0:
                        return mainScreen.handleKeyState0(key);
                    case 1:
                        return mainScreen.handleKeyState1(key);
                    case 2:
                        return mainScreen.handleKeyState2(key);
                    case 3:
                        return mainScreen.handleKeyState3(key);
                    case 4:
                        return mainScreen.handleKeyState4(key);
                    case 5:
                        return mainScreen.handleKeyState5(key);
                    case 6:
                        return mainScreen.handleKeyState6(key);
                    case 7:
                        return mainScreen.handleKeyState7(key);
                    case 9:
                        return mainScreen.handleKeyState9(key);
                    case 10:
                        return mainScreen.handleKeyState10(key);
                    case 11:
                        return mainScreen.handleKeyState11(key);
                    case 13:
                        return mainScreen.handleKeyState13(key);
                    case 14:
                        return mainScreen.handleKeyState14(key);
                    case 15:
                        return mainScreen.handleKeyState15(key);
                    case 16:
                        return mainScreen.handleKeyState16(key);
                    case 17:
                        return mainScreen.handleKeyState17(key);
                    case 18:
                        return mainScreen.handleKeyState18(key);
                    case 19:
                        return mainScreen.handleKeyState19(key);
                    default:
                        return false;
                }
            // Kind 7 has key handlers only for states 0, 4, 35, 40, 47, 50 and 51, and the rest
            // return false.
            case 7:
                switch (n) {
                    case 0:
                        return gameScreen3.handleKeyState0(key);
                    case 4:
                        // State 4 calls a static method on GameScreen3 rather than on the bound
                        // instance.
                        return GameScreen3.handleKeyState4(key);
                    case 35:
                        return gameScreen3.handleKeyState35(key);
                    case 40:
                        return gameScreen3.handleKeyState40(key);
                    case 47:
                        return gameScreen3.handleKeyState47(key);
                    case 50:
                        return gameScreen3.handleKeyState50(key);
                    case 51:
                        return gameScreen3.handleKeyState51(key);
                    default:
                        return false;
                }
            // Kind 8 forwards each crafting state to its handler. States 16 and 17 are missing
            // because their updates move on by themselves.
            case 8:
                switch (n) {
                    case 0:
                        return craftingMenu.handleMainMenu(key);
                    case 1:
                        return craftingMenu.handleShopMenu(key);
                    case 2:
                        return craftingMenu.handleBuyList(key);
                    case 3:
                        return craftingMenu.handleBuyOptions(key);
                    case 4:
                        return craftingMenu.handleBuyQuantity(key);
                    case 5:
                        return craftingMenu.handleItemInfo(key);
                    case 6:
                        return craftingMenu.handleSellBags(key);
                    case 7:
                        return craftingMenu.handleSellItems(key);
                    case 8:
                        return craftingMenu.handleSellOptions(key);
                    case 9:
                        return craftingMenu.handleSellQuantity(key);
                    case 10:
                        return craftingMenu.handleCoinShopList(key);
                    case 11:
                        return craftingMenu.handleCraftMenu(key);
                    case 12:
                        return craftingMenu.handleCategoryTitle(key);
                    case 13:
                        return craftingMenu.handleAchievementList(key);
                    case 14:
                        return craftingMenu.handleRecipe(key);
                    case 15:
                        return craftingMenu.handleCraftChoice(key);
                    case 18:
                        return craftingMenu.handleCraftSuccess(key);
                    case 19:
                        return craftingMenu.handleCraftFailure(key);
                    case 20:
                        return craftingMenu.handleMessage(key);
                    case 21:
                        return craftingMenu.handleAdvancedConfirm(key);
                    case 22:
                        return craftingMenu.handleAdvancedPaid(key);
                    case 23:
                        return craftingMenu.handleNoCoins(key);
                    case 24:
                        return craftingMenu.handleCoinPurchase(key);
                    case 25:
                        return craftingMenu.handleCoinPurchaseDone(key);
                    case 26:
                        return craftingMenu.handlePurchaseRewards(key);
                    case 27:
                        return craftingMenu.handleBag(key);
                    case 28:
                        return craftingMenu.handleBagItems(key);
                    case 29:
                        return craftingMenu.handleBagOptions(key);
                    case 30:
                        return craftingMenu.handleDropConfirm(key);
                    case 31:
                        return craftingMenu.handleItemOptions(key);
                    case 32:
                        return craftingMenu.handleSkillBookOptions(key);
                    case 33:
                        return craftingMenu.handleWeaponOptions(key);
                    case 34:
                        return craftingMenu.handleMaterialOptions(key);
                    case 35:
                        return craftingMenu.handleAchievementItemOptions(key);
                    case 36:
                        return craftingMenu.handlePackageOptions(key);
                    case 37:
                        return craftingMenu.handleUnwrap(key);
                    case 38:
                        return craftingMenu.handleShortcut(key);
                    case 39:
                        return craftingMenu.handleUnsupported(key);
                    default:
                        return false;
                }
            // Kind 9 forwards stage states. State 10 is the state pushed by the screen 4 entry
            // when the data is dirty.
            case 9:
                switch (n) {
                    case 0:
                        return stageScreen.handleStageKey(key);
                    case 3:
                        return stageScreen.handleChapterKey(key);
                    case 4:
                        return stageScreen.handleLevelKey(key);
                    case 5:
                        return stageScreen.handlePopupKey(key);
                    case 6:
                        return stageScreen.handleMenuKey(key);
                    case 7:
                        return stageScreen.handleSubMenuKey(key);
                    case 8:
                        return stageScreen.handleSaveKey(key);
                    case 9:
                        return stageScreen.handleExitKey(key);
                    case 10:
                        return stageScreen.handleSaveKey2(key);
                    default:
                        return false;
                }
            // Kind 10 forwards shop states. States 3 and 10 have no key handler, and their updates
            // only cycle a blink counter.
            case 10:
                switch (n) {
                    case 0:
                        return shopScreen.handleKeyState0(key);
                    case 1:
                        return shopScreen.handleKeyState1(key);
                    case 2:
                        return shopScreen.handleKeyState2(key);
                    case 4:
                        return shopScreen.handleKeyState4(key);
                    case 5:
                        return shopScreen.handleKeyState5(key);
                    case 6:
                        return shopScreen.handleKeyState6(key);
                    case 7:
                        return shopScreen.handleKeyState7(key);
                    case 8:
                        return shopScreen.handleKeyState8(key);
                    case 9:
                        return shopScreen.handleKeyState9(key);
                    case 11:
                        return shopScreen.handleKeyState11(key);
                    case 12:
                        return shopScreen.handleKeyState12(key);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    // Key handling for the inventory screen (kind 2).
    private boolean dispatchCursorSetKey(int n, KeyEvent key) {
        // Every inline branch here returns false, except a successful pop in state 1, which
        // returns true. Key pairs such as -5 and 53 (the character code of '5') are treated alike
        // throughout.
        CursorSet set = cursorSet;
        switch (n) {
            // State 0 moves a cursor over 4 places: the -4/-3 pair moves one step and the -2/-1
            // pair two. The select key sets slotType to 0 and pushes the bag list state 1.
            case 0:
                if (key.value != 0) {
                    switch (key.value) {
                        case -5:
                        case 53:
                            set.data.slotType = 0;
                            set.ui.pushState(2, set.data.stateCursor, 1);
                            break;
                        case -4:
                        case 54:
                            UiManager.moveCursor(set.data.cursors[0], 4, true);
                            break;
                        case -3:
                        case 52:
                            UiManager.moveCursor(set.data.cursors[0], 4, false);
                            break;
                        case -2:
                        case 56:
                            UiManager.moveCursor(set.data.cursors[0], 4, true);
                            UiManager.moveCursor(set.data.cursors[0], 4, true);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[0], 4, false);
                            UiManager.moveCursor(set.data.cursors[0], 4, false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            // State 1 picks a bag from 4. Key -7 first closes an open detail view and otherwise
            // pops to the previous state, if one exists.
            case 1:
                if (key.value != 0) {
                    switch (key.value) {
                        case -7:
                            if (set.data.detailOpen) {
                                set.data.detailOpen = false;
                                break;
                            }
                            if (Renderer.getPreviousState(2, set.data.stateCursor) != -1) {
                                set.ui.popState(2, set.data.stateCursor);
                                return true;
                            }
                            break;
                        // On select, a disabled bag does nothing. A wrapped bag, with the detail
                        // view closed, goes to state 16. Otherwise the first item of the bag is
                        // selected and state 8 opens.
                        case -5:
                        case 53:
                            if (set.gameData.player.bags[set.data.cursors[1].value].enabled) {
                                if (!set.data.detailOpen && Renderer.isWrapped(set.gameData.player.bags[set.data.cursors[1].value])) {
                                    set.ui.pushState(2, set.data.stateCursor, 16);
                                    break;
                                }
                                set.data.cursors[8].value = 0;
                                set.data.selectedItem = set.gameData.player.bags[set.data.cursors[1].value].items[set.data.cursors[8].value];
                                set.ui.pushState(2, set.data.stateCursor, 8);
                            }
                            break;
                        // The -4/54 pair opens the bag's items the same way as select, but skips
                        // the wrapped check.
                        case -4:
                        case 54:
                            if (set.gameData.player.bags[set.data.cursors[1].value].enabled) {
                                set.data.cursors[8].value = 0;
                                set.data.selectedItem = set.gameData.player.bags[set.data.cursors[1].value].items[set.data.cursors[8].value];
                                set.ui.pushState(2, set.data.stateCursor, 8);
                            }
                            break;
                        case -2:
                        case 56:
                            UiManager.moveCursor(set.data.cursors[1], 4, true);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[1], 4, false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            // State 2 ignores every key while the player has no partner actor.
            case 2: {
                Actor partner = set.gameData.player.partner.actor;
                if (key.value != 0 && partner != null) {
                    switch (key.value) {
                        case -5:
                        case 53:
                            // Select opens state 20 when cursors[2] is 0 and state 22 when it is
                            // 1.
                            if (set.data.cursors[2].value == 0) {
                                set.ui.pushState(2, set.data.stateCursor, 20);
                                break;
                            }
                            if (set.data.cursors[2].value == 1) {
                                set.ui.pushState(2, set.data.stateCursor, 22);
                            }
                            break;
                        case -4:
                        case 54:
                            UiManager.moveCursor(set.data.subCursors[2], 5, true);
                            break;
                        case -3:
                        case 52:
                            UiManager.moveCursor(set.data.subCursors[2], 5, false);
                            break;
                        case -2:
                        case 56:
                            // This pair moves cursors[2] over 2 places, with -2 stepping backward
                            // and -1 forward, the reverse of the direction flags used for the
                            // other cursors here.
                            UiManager.moveCursor(set.data.cursors[2], 2, false);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[2], 2, true);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
            // State 3: key -7 does nothing, select opens state 31 when a group is chosen, and the
            // -4/-3 pair moves the sub-cursor over 2 places and pushes state 33.
            case 3:
                if (key.value != 0) {
                    switch (key.value) {
                        case -7:
                            break;
                        case -5:
                        case 53:
                            if (set.gameData.player.selectedGroup != -1) {
                                set.ui.pushState(2, set.data.stateCursor, 31);
                            }
                            break;
                        case -4:
                        case 54:
                            UiManager.moveCursor(set.data.subCursors[3], 2, true);
                            set.ui.pushState(2, set.data.stateCursor, 33);
                            break;
                        case -3:
                        case 52:
                            UiManager.moveCursor(set.data.subCursors[3], 2, false);
                            set.ui.pushState(2, set.data.stateCursor, 33);
                            break;
                        // Other keys scroll the skill list. The new row and top are saved into
                        // slot 3 for the state 3 entry to restore, and the skill shown follows the
                        // row through indices.
                        default:
                            if (set.gameData.player.selectedGroup != -1) {
                                set.ui.handleListInput(set.data.list, key);
                                set.ui.handleScrollInput(set.data.scrollBar, key);
                                set.data.cursors[3].value = set.data.list.cursor.value;
                                set.data.tops[3] = set.data.list.top;
                                set.data.skill = set.catalog.getSkillEntry(set.gameData.player.selectedGroup,
                                        set.data.indices[set.data.list.cursor.value]);
                            }
                            break;
                    }
                }
                return false;
            // State 4 scrolls cursor and top together by hand. Moving down is undone when the
            // cursor would pass total minus visible, so with 10 total and 7 visible the cursor
            // stops at 3.
            case 4:
                if (key.value == 0) {
                    return false;
                }
                switch (key.value) {
                    case -2:
                    case 56:
                        set.data.list.cursor.value++;
                        set.data.list.top++;
                        if (set.data.list.cursor.value > set.data.list.total - set.data.list.visible) {
                            set.data.list.cursor.value--;
                            set.data.list.top--;
                        }
                        break;
                    // Moving up from row 0 gives -1, which is set back to 0 along with top.
                    case -1:
                    case 50:
                        set.data.list.cursor.value--;
                        set.data.list.top--;
                        if (set.data.list.cursor.value < 0) {
                            set.data.list.cursor.value = 0;
                            set.data.list.top = 0;
                        }
                        break;
                    default:
                        break;
                }
                set.ui.handleScrollInput(set.data.scrollBar, key);
                // Slot 4 is made the list's cursor object itself, so later list moves show in
                // cursors[4] directly.
                set.data.cursors[4] = set.data.list.cursor;
                set.data.tops[4] = set.data.list.top;
                return false;
            // State 5: select opens state 35 and records the current row in selectedIndex.
            case 5:
                if (key.value != 0) {
                    switch (key.value) {
                        case -7:
                            break;
                        case -5:
                        case 53:
                            set.ui.pushState(2, set.data.stateCursor, 35);
                            set.selectedIndex = set.data.list.cursor.value;
                            break;
                        // Changing sub-category resets text scroll and the category's cursor and
                        // top, then rebuilds the list through enterState5, the same method kind 2
                        // state 5 entry calls.
                        case -4:
                        case 54:
                            UiManager.textScroll = 0;
                            UiManager.moveCursor(set.data.subCursors[5], 5, true);
                            set.data.cursors[5].value = 0;
                            set.data.tops[5] = 0;
                            set.enterState5();
                            break;
                        case -3:
                        case 52:
                            UiManager.textScroll = 0;
                            UiManager.moveCursor(set.data.subCursors[5], 5, false);
                            set.data.cursors[5].value = 0;
                            set.data.tops[5] = 0;
                            set.enterState5();
                            break;
                        // Other keys move the list and scroll bar, and slot 5 is made the list's
                        // cursor object, as in state 4.
                        default:
                            set.ui.handleListInput(set.data.list, key);
                            set.ui.handleScrollInput(set.data.scrollBar, key);
                            set.data.cursors[5] = set.data.list.cursor;
                            set.data.tops[5] = set.data.list.top;
                            break;
                    }
                }
                return false;
            // State 7 turns each of the four menu rows into a pushed state: 36, 37, 38 and 39.
            case 7:
                if (key.value != 0) {
                    switch (key.value) {
                        case -5:
                        case 53:
                            switch (set.data.cursors[7].value) {
                                case 0:
                                    set.ui.pushState(2, set.data.stateCursor, 36);
                                    break;
                                case 1:
                                    set.ui.pushState(2, set.data.stateCursor, 37);
                                    break;
                                // Before opening state 38, the music is stopped and Engine.paused
                                // is set.
                                case 2:
                                    set.music.stop();
                                    Engine.paused = true;
                                    set.ui.pushState(2, set.data.stateCursor, 38);
                                    break;
                                case 3:
                                    set.ui.pushState(2, set.data.stateCursor, 39);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            UiManager.moveCursor(set.data.cursors[7], 4, true);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[7], 4, false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            case 8:
                return handleBagKey(set, key);
            // State 9 acts on the selected item with five options. Key -7 pops back. Select pops
            // first, then performs the option in cursors[9].
            case 9:
                if (key.value != 0) {
                    switch (key.value) {
                        case -7:
                            set.ui.popState(2, set.data.stateCursor);
                            break;
                        case -5:
                        case 53:
                            set.ui.popState(2, set.data.stateCursor);
                            switch (set.data.cursors[9].value) {
                                case 0: {
                                    // The message is built before useItem runs, so it still names
                                    // the item even when useItem empties the slot. Catalog lookups
                                    // take the item value less 1000.
                                    String text = new StringBuffer("/c4")
                                            .append(set.catalog.itemName(set.data.selectedItem.value - 1000))
                                            .append("\u4f7f\u7528\u4e86\u3002").toString();
                                    // When useItem reports success, the bag slot is emptied
                                    // through selectedItem: kind -1, value -1, count 0.
                                    if (set.ui.useItem(set.data.selectedItem)) {
                                        set.data.selectedItem.kind = -1;
                                        set.data.selectedItem.value = -1;
                                        set.data.selectedItem.count = 0;
                                    }
                                    set.ui.showDialog(set.data.dialog, false, 148, 120, "", text, 0);
                                    UiManager.setButtonSize(set.data.dialog.buttons[0], 40, 19);
                                    // Pops the option menu and then pushes message state 43, so
                                    // the message replaces the menu rather than stacking on it.
                                    set.ui.pushState(2, set.data.stateCursor, 43);
                                    break;
                                }
                                // Moving an item starts a move and pops once more, so two states
                                // are removed in total.
                                case 1:
                                    set.startMove(set.data.selectedItem);
                                    set.ui.popState(2, set.data.stateCursor);
                                    break;
                                case 2:
                                    set.viewSelected();
                                    break;
                                // A hotkey of type 1 is bound to the item's value before state 42
                                // opens to assign it.
                                case 3:
                                    set.data.hotkey.type = 1;
                                    set.data.hotkey.id = set.data.selectedItem.value;
                                    set.ui.pushState(2, set.data.stateCursor, 42);
                                    break;
                                // Option 4 opens state 19, whose entry builds the drop question
                                // for this item.
                                case 4:
                                    set.ui.pushState(2, set.data.stateCursor, 19);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            UiManager.moveCursor(set.data.cursors[9], 5, true);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[9], 5, false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            // State 10 has three options for a skill item: learn, move and view.
            case 10:
                if (key.value != 0) {
                    switch (key.value) {
                        case -7:
                            set.ui.popState(2, set.data.stateCursor);
                            break;
                        case -5:
                        case 53:
                            set.ui.popState(2, set.data.stateCursor);
                            switch (set.data.cursors[10].value) {
                                case 0: {
                                    String text;
                                    // Learning is refused when the skill at
                                    // catalog.skillIndex(value - 1000, 0) already has a nonzero
                                    // count. Only the message is shown, and the item is kept.
                                    if (set.gameData.player.skills[set.catalog.skillIndex(set.data.selectedItem.value - 1000, 0)].count > 0) {
                                        text = "\u5df2\u7ecf\u5b66\u8fc7\u4e86\u3002";
                                    } else {
                                        text = new StringBuffer("\u88c5\u5907\u526f\u6b66\u5668 ")
                                                .append(set.subWeaponNames[set.catalog.getItemValue(set.data.selectedItem.value - 1000, 0)])
                                                .append("\u88c5\u5907\u526f\u6b66\u5668 ").toString();
                                        // Learning raises the skill count, registers the item, and
                                        // uses one from the stack.
                                        set.gameData.player.skills[set.catalog.skillIndex(set.data.selectedItem.value - 1000, 0)].count++;
                                        set.gameData.registerItem(set.data.selectedItem.value - 1000);
                                        set.data.selectedItem.count--;
                                        // An empty stack sets count to 0 and value to -1. Unlike
                                        // option 0 of state 9, kind keeps its old value.
                                        if (set.data.selectedItem.count <= 0) {
                                            set.data.selectedItem.count = 0;
                                            set.data.selectedItem.value = -1;
                                        }
                                    }
                                    set.ui.showDialog(set.data.dialog, false, 148, 120, "", text, 0);
                                    UiManager.setButtonSize(set.data.dialog.buttons[0], 40, 19);
                                    set.ui.pushState(2, set.data.stateCursor, 43);
                                    break;
                                }
                                case 1:
                                    set.startMove(set.data.selectedItem);
                                    set.ui.popState(2, set.data.stateCursor);
                                    break;
                                case 2:
                                    set.viewSelected();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            UiManager.moveCursor(set.data.cursors[10], 3, true);
                            break;
                        case -1:
                        case 50:
                            UiManager.moveCursor(set.data.cursors[10], 3, false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            // States 11 to 46 are forwarded to the set's own handlers. States 21, 24 and 25 have
            // no key handler.
            case 11:
                return set.handleKeyState11(key);
            case 12:
                return set.handleKeyState12(key);
            case 13:
                return set.handleKeyState13(key);
            case 14:
                return set.handleKeyState14(key);
            case 15:
                return set.handleKeyState15(key);
            case 16:
                return set.handleKeyState16(key);
            case 17:
                return set.handleKeyState17(key);
            case 18:
                return set.handleKeyState18(key);
            case 19:
                return set.handleKeyState19(key);
            case 20:
                return set.handleKeyState20(key);
            case 22:
                return set.handleKeyState22(key);
            case 23:
                return set.handleKeyState23(key);
            case 26:
                return set.handleKeyState26(key);
            case 27:
                return set.handleKeyState27(key);
            case 28:
                return set.handleKeyState28(key);
            case 29:
                return set.handleKeyState29(key);
            case 30:
                return set.handleKeyState30(key);
            case 31:
                return set.handleKeyState31(key);
            case 32:
                return set.handleKeyState32(key);
            case 33:
                return set.handleKeyState33(key);
            case 34:
                return set.handleKeyState34(key);
            case 35:
                return set.handleKeyState35(key);
            case 36:
                return set.handleKeyState36(key);
            case 37:
                return set.handleKeyState37(key);
            case 38:
                return set.handleKeyState38(key);
            case 39:
                return set.handleKeyState39(key);
            case 40:
                return set.handleKeyState40(key);
            case 41:
                return set.handleKeyState41(key);
            // States 42 and 48 share one handler, matching their shared entry and draw.
            case 42:
            case 48:
                return set.handleKeyState42(key);
            case 43:
                return set.handleKeyState43(key);
            case 44:
                return set.handleKeyState44(key);
            case 45:
                return set.handleKeyState45(key);
            case 46:
                return set.handleKeyState46(key);
            default:
                return false;
        }
    }

    // Bag item selection (inventory state 8).
    private boolean handleBagKey(CursorSet set, KeyEvent key) {
        // Handles keys in the bag's item grid. The detail view here is a move in progress: select
        // drops the moving item onto the selected slot.
        if (key.value == 0) {
            return false;
        }
        switch (key.value) {
            // Key -7 first cancels an open move, and only pops the state when no move is open.
            case -7:
                if (set.data.detailOpen) {
                    set.data.detailOpen = false;
                    break;
                }
                set.ui.popState(2, set.data.stateCursor);
                break;
            case -5:
            case 53:
                // With a move open, select keeps the move open until moveItem reports success.
                if (set.data.detailOpen) {
                    if (set.gameData.moveItem(set.data.movingItem, set.data.selectedItem)) {
                        set.data.detailOpen = false;
                    }
                    break;
                }
                // Empty slots (value below 0) ignore select.
                if (set.data.selectedItem.value >= 0) {
                    // slotType 22 (an equip choice) with cursors[22] at 0 accepts only a disabled
                    // kind 3 item whose id is 1320 or 1511, and opens state 14. Any other item
                    // shows a warning and message state 43.
                    if (set.data.slotType == 22) {
                        if (set.data.cursors[22].value == 0) {
                            if (Renderer.isItem(set.data.selectedItem.value) && set.data.selectedItem.kind == 3
                                    && !set.data.selectedItem.enabled
                                    && (set.data.selectedItem.value == 1320 || set.data.selectedItem.value == 1511)) {
                                set.ui.pushState(2, set.data.stateCursor, 14);
                                break;
                            }
                            set.ui.showDialog(set.data.dialog, false, 120, 120, "\u8b66\u544a",
                                    "\u53ea\u80fd\u88c5\u5907\u7cbe\u7075\u77f3\u3002.", 0);
                            UiManager.setButtonSize(set.data.dialog.buttons[0], 40, 19);
                            set.ui.pushState(2, set.data.stateCursor, 43);
                            break;
                        }
                        // With cursors[22] not 0, any disabled item that isItem accepts opens
                        // state 14, with no kind or id check.
                        if (Renderer.isItem(set.data.selectedItem.value) && !set.data.selectedItem.enabled) {
                            set.ui.pushState(2, set.data.stateCursor, 14);
                        }
                        break;
                    }
                    // slotType 2 is the reverse of the rule above: a disabled kind 3 item opens
                    // state 14 only when its id is neither 1320 nor 1511. 1511 is also the item
                    // the kind 2 state 25 update hands out when no recipe matches.
                    if (set.data.slotType == 2) {
                        if (Renderer.isItem(set.data.selectedItem.value) && set.data.selectedItem.kind == 3
                                && !set.data.selectedItem.enabled && set.data.selectedItem.value != 1320
                                && set.data.selectedItem.value != 1511) {
                            set.ui.pushState(2, set.data.stateCursor, 14);
                        }
                        break;
                    }
                    // Anything that is neither equip nor sub-equip opens an option state chosen by
                    // item kind: 0 opens 10, 1 opens 9, 5 opens 15, 7 opens 13, and the rest open
                    // 12.
                    if (!Renderer.isEquip(set.data.selectedItem.value) && !Renderer.isSubEquip(set.data.selectedItem.value)) {
                        switch (set.data.selectedItem.kind) {
                            case 0:
                                set.ui.pushState(2, set.data.stateCursor, 10);
                                break;
                            case 1:
                                set.ui.pushState(2, set.data.stateCursor, 9);
                                break;
                            case 5:
                                set.ui.pushState(2, set.data.stateCursor, 15);
                                break;
                            case 7:
                                set.ui.pushState(2, set.data.stateCursor, 13);
                                break;
                            default:
                                set.ui.pushState(2, set.data.stateCursor, 12);
                                break;
                        }
                        break;
                    }
                    // Equip and sub-equip items share option state 11.
                    set.ui.pushState(2, set.data.stateCursor, 11);
                }
                break;
            case -4:
            case 54:
                // Moves one slot within the bag's volume.
                UiManager.moveCursor(set.data.cursors[8], set.gameData.player.bags[set.data.cursors[1].value].volume, true);
                break;
            case -3:
            case 52:
                // The grid is 5 slots wide. Stepping back from column 0 leaves the grid instead of
                // moving, so cursor 10 pops the state while cursor 7 moves to 6.
                if (set.data.cursors[8].value % 5 == 0) {
                    set.ui.popState(2, set.data.stateCursor);
                    break;
                }
                UiManager.moveCursor(set.data.cursors[8], set.gameData.player.bags[set.data.cursors[1].value].volume, false);
                break;
            case -2:
            case 56:
                // Five single steps move a whole row of the 5-wide grid.
                for (int step = 0; step < 5; step++) {
                    UiManager.moveCursor(set.data.cursors[8], set.gameData.player.bags[set.data.cursors[1].value].volume, true);
                }
                break;
            case -1:
            case 50:
                for (int step = 0; step < 5; step++) {
                    UiManager.moveCursor(set.data.cursors[8], set.gameData.player.bags[set.data.cursors[1].value].volume, false);
                }
                break;
            default:
                break;
        }
        // selectedItem is refreshed after every key, even after a pop, so on return it is always
        // the item under cursors[8] in the bag at cursors[1].
        set.data.selectedItem = set.gameData.player.bags[set.data.cursors[1].value].items[set.data.cursors[8].value];
        return false;
    }

    /**
     * Advances the current state by one frame. Counters, fades and animations tick here, and timed
     * states move themselves on with setState, pushState or setPhase once a count is passed.
     */
    public final void dispatchUpdate(int nkind, int n) {
        switch (nkind) {
            case 0:
                switch (n) {
                    case 0: {
                        GameScreen screen = gameScreen;
                        screen.controller.dispatchUpdate(5, screen.data.stateCursor.value);
                        return;
                    }
                    case 1:
                        battleScene.update();
                        return;
                    // Screen 2 runs its state update first and then the ui and its popups.
                    case 2: {
                        CursorSet set = cursorSet;
                        set.controller.dispatchUpdate(2, set.data.stateCursor.value);
                        set.ui.update();
                        set.ui.updatePopups();
                        return;
                    }
                    case 3: {
                        ShopScreen shop = shopScreen;
                        shop.controller.dispatchUpdate(10, shop.data.stateCursor.value);
                        return;
                    }
                    case 4: {
                        StageScreen stage = stageScreen;
                        stage.controller.dispatchUpdate(9, stage.data.stateCursor.value);
                        stage.ui.update();
                        return;
                    }
                    case 5: {
                        CraftingMenu menu = craftingMenu;
                        menu.sound.dispatchUpdate(8, menu.state.player.value);
                        menu.widgets.update();
                        return;
                    }
                    case 6:
                        updateGameScreen3();
                        return;
                    // Screen 7 cycles blink through 0 to 6, then steps the menu animation before
                    // the painter's state update.
                    case 7: {
                        MainScreen main = mainScreen;
                        main.data.blink++;
                        if (main.data.blink > 6) {
                            main.data.blink = 0;
                        }
                        // At context 0, inventory kinds 0 and 3 play once. When stepSprite reports
                        // the end, the frame moves on by one (kind 0 to frame 1, kind 3 to frame
                        // 4). Other kinds, and other contexts, loop.
                        if (main.gameState.menuContext.value == 0) {
                            if (main.gameState.inventory.kind != 0 && main.gameState.inventory.kind != 3) {
                                main.textRenderer.stepSprite(main.gameState.menuState, main.gameState.inventory, true);
                            } else if (main.textRenderer.stepSprite(main.gameState.menuState, main.gameState.inventory, false)) {
                                SpriteManager.setSpriteFrame(main.gameState.menuState, main.gameState.inventory,
                                        main.gameState.inventory.kind + 1);
                            }
                        } else {
                            main.textRenderer.stepSprite(main.gameState.menuState, main.gameState.inventory, true);
                        }
                        main.painter.dispatchUpdate(6, main.gameState.menuContext.value);
                        return;
                    }
                    case 9: {
                        MenuScreen menu = menuScreen;
                        menu.controller.dispatchUpdate(4, menu.data.stateCursor.value);
                        return;
                    }
                    default:
                        return;
                }
            // Kind 2 updates: state 0 loops the tables sprite, states 24 and 25 finish crafting
            // after a short wait, and state 41 cycles blink.
            case 2:
                switch (n) {
                    case 0: {
                        CursorSet set = cursorSet;
                        set.network.stepSprite(set.gameData.gameState.state[0], set.data.tables, true);
                        return;
                    }
                    // State 24 acts on the 11th frame, when progress first exceeds 10. A matching
                    // recipe adds its product and opens state 26. Otherwise a random item is added
                    // and state 27 opens.
                    case 24: {
                        CursorSet set = cursorSet;
                        set.data.progress++;
                        if (set.data.progress > 10) {
                            int recipe;
                            if ((recipe = set.findRecipe()) >= 0) {
                                set.data.selectedItem = set.gameData.addItem(recipe, 1);
                                set.ui.pushState(2, set.data.stateCursor, 26);
                            } else {
                                // The fallback item id is 1321 plus timer.roll(0, 2).
                                set.data.selectedItem = set.gameData.addItem((short) (1321 + set.timer.roll(0, 2)), 1);
                                set.ui.pushState(2, set.data.stateCursor, 27);
                            }
                            // Both outcomes sort and save, so the new item is stored before the
                            // result state shows.
                            set.gameData.sortItems();
                            set.gameData.save();
                        }
                        return;
                    }
                    // State 25 uses the same timing. A recipe gives state 26, while a failure
                    // clears the equip slot, adds item 1511, and stacks message state 43 on a
                    // fresh state 2.
                    case 25: {
                        CursorSet set = cursorSet;
                        set.data.progress++;
                        if (set.data.progress > 10) {
                            int recipe;
                            if ((recipe = set.findRecipe()) >= 0) {
                                set.data.selectedItem = set.gameData.addItem(recipe, 1);
                                set.ui.pushState(2, set.data.stateCursor, 26);
                            } else {
                                set.clearEquipSlot();
                                set.data.selectedItem = set.gameData.addItem(1511, 1);
                                // setState replaces the current state with 2 before the message is
                                // pushed, so closing the message returns to state 2 and not to
                                // state 25.
                                set.ui.setState(2, set.data.stateCursor, 2);
                                set.ui.showDialog(set.data.dialog, false, 148, 120, "",
                                        "\u4e0d\u80fd\u5408\u6210\u7684\u7269\u54c1\u3002    \u5956\u52b1\uff1a\u9ad8\u7ea7\u7cbe\u7075\u77f3",
                                        0);
                                UiManager.setButtonSize(set.data.dialog.buttons[0], 40, 19);
                                set.ui.pushState(2, set.data.stateCursor, 43);
                            }
                            set.gameData.sortItems();
                            set.gameData.save();
                        }
                        return;
                    }
                    // Cycles blink from 0 to 10, wrapping to 0 after 10.
                    case 41: {
                        CursorSet set = cursorSet;
                        set.data.blink++;
                        if (set.data.blink > 10) {
                            set.data.blink = 0;
                        }
                        return;
                    }
                    default:
                        return;
                }
            // Kind 3 states 0 and 2 share updateState0.
            case 3:
                switch (n) {
                    case 0:
                    case 2:
                        battleScene.updateState0();
                        return;
                    case 1: {
                        BattleScene scene = battleScene;
                        scene.ui.update();
                        // Rows of the stage tally appear one at a time. Once no ui popup is
                        // updating, tallyDivisor counts down, and each time it reaches 0 it is set
                        // to 10 and tallyRow grows by one, up to 6.
                        if (!scene.uiRenderer.updatePopups() && scene.session.tallyRow < 6) {
                            scene.session.tallyDivisor--;
                            if (scene.session.tallyDivisor <= 0) {
                                scene.session.tallyDivisor = 10;
                                scene.session.tallyRow++;
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 4:
                switch (n) {
                    // The revive fade has two phases, both started from the values the kind 4
                    // state 0 entry set.
                    case 0: {
                        MenuScreen menu = menuScreen;
                        // Phase 0 lowers alpha by 3 each frame. From 32 it reaches -1 on the 11th
                        // frame, which starts phase 1 with step 4 and alpha 4.
                        if (menu.data.fade.phase == 0) {
                            menu.data.fade.alpha -= 3;
                            if (menu.data.fade.alpha < 0) {
                                menu.data.fade.step = 4;
                                menu.data.fade.alpha = 4;
                                menu.data.fade.phase++;
                                return;
                            }
                        } else {
                            // The target is the centre of the visible view: the view origin plus
                            // half the screen.
                            int centerX = menu.view.info.originX + (GameScreen2.screenWidth >> 1);
                            int centerY = menu.view.info.originY + (GameScreen2.screenHeight >> 1);
                            menu.data.fade.step--;
                            // step counts down from 4, so the first alpha change comes on the 5th
                            // frame of phase 1. After that step stays at 0 and alpha drops by one
                            // every frame.
                            if (menu.data.fade.step < 0) {
                                menu.data.fade.step = 0;
                                menu.data.fade.alpha--;
                                if (menu.data.fade.alpha < 0) {
                                    menu.data.fade.alpha = 0;
                                    // When alpha is used up, the revive animation plays, and done
                                    // is raised once, on the first frame advance reports its end
                                    // while done is still 0.
                                    if (menu.animator.advance(menu.data.reviveAnim, menu.data.reviveAction, true)
                                            && menu.data.fade.done == 0) {
                                        menu.data.fade.done++;
                                        return;
                                    }
                                } else {
                                    // The point moves from the start toward the centre as alpha
                                    // falls. With centre 120 and start 160, alpha 3, 2, 1 and 0
                                    // give 150, 140, 130 and 120. Integer division truncates
                                    // toward zero, so 45/4 gives 11.
                                    menu.data.fade.curX = (short) (centerX
                                            + (menu.data.fade.startX - centerX) * menu.data.fade.alpha / 4);
                                    menu.data.fade.curY = (short) (centerY
                                            + (menu.data.fade.startY - centerY) * menu.data.fade.alpha / 4);
                                }
                            }
                        }
                        return;
                    }
                    // Cycles progress from 0 to 10. The state 5 draw turns it into the bar width.
                    case 5: {
                        MenuScreen menu = menuScreen;
                        menu.data.progress++;
                        if (menu.data.progress > 10) {
                            menu.data.progress = 0;
                        }
                        return;
                    }
                    // Runs phase 0 of the same fade without the revive step. The state 9 draw
                    // shows the darkening background until the phase moves on.
                    case 9: {
                        MenuScreen menu = menuScreen;
                        if (menu.data.fade.phase == 0) {
                            menu.data.fade.alpha -= 3;
                            if (menu.data.fade.alpha < 0) {
                                menu.data.fade.step = 4;
                                menu.data.fade.alpha = 4;
                                menu.data.fade.phase++;
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 5:
                switch (n) {
                    // Sets timedOut once, when more than 3000 has passed since the dialog
                    // appeared. It also resets the dialog's scroll.
                    case 1: {
                        GameScreen screen = gameScreen;
                        if (!screen.data.timedOut && screen.canvas.currentTime - screen.data.shownAt > 3000L) {
                            screen.data.timedOut = true;
                            screen.data.dialog.scroll = 0;
                        }
                        return;
                    }
                    case 3: {
                        GameScreen screen = gameScreen;
                        screen.data.progress++;
                        if (screen.data.progress > 10) {
                            screen.data.progress = 0;
                        }
                        return;
                    }
                    // When the logo animation ends, state 8 moves to 9, state 10 to 11 and state
                    // 11 to 8.
                    case 8: {
                        GameScreen screen = gameScreen;
                        if (screen.animator.advance(screen.data.logoAnim, screen.data.logoAction, false)) {
                            screen.ui.setState(5, screen.data.stateCursor, 9);
                        }
                        return;
                    }
                    // On the 11th frame, when progress first passes 10, the canvas switches to
                    // screen 7.
                    case 9: {
                        GameScreen screen = gameScreen;
                        screen.data.progress++;
                        if (screen.data.progress > 10) {
                            screen.canvas.setCurrent(7);
                        }
                        return;
                    }
                    case 10: {
                        GameScreen screen = gameScreen;
                        if (screen.animator.advance(screen.data.logoAnim, screen.data.logoAction, false)) {
                            screen.ui.setState(5, screen.data.stateCursor, 11);
                        }
                        return;
                    }
                    case 11: {
                        GameScreen screen = gameScreen;
                        if (screen.animator.advance(screen.data.logoAnim, screen.data.logoAction, false)) {
                            screen.ui.setState(5, screen.data.stateCursor, 8);
                        }
                        return;
                    }
                    default:
                        return;
                }
            // Kind 6 states 8 and 12 cycle the shared cursor through 0 to 10.
            case 6:
                switch (n) {
                    case 8:
                    case 12: {
                        MainScreen main = mainScreen;
                        main.gameState.cursor++;
                        if (main.gameState.cursor > 10) {
                            main.gameState.cursor = 0;
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 7:
                updateGameScreen3State(n);
                return;
            // Kind 8 states 16 and 17 wait 11 frames, then resolve a craft, replacing the crafting
            // state with its result state.
            case 8:
                switch (n) {
                    case 16: {
                        CraftingMenu menu = craftingMenu;
                        menu.state.mode++;
                        if (menu.state.mode > 10) {
                            // Ordinary crafting succeeds when random.chance accepts the
                            // ingredient's category less 1000. A category of 1060, for example,
                            // passes 60.
                            if (menu.random.chance(menu.itemDatabase.getItemCategory(menu.state.tileCount) - 1000)) {
                                // tileCount held the ingredient id. On success it is replaced by
                                // the product id from getItemValue, and that product is added to
                                // the player.
                                menu.state.tileCount = (short) menu.itemDatabase.getItemValue(menu.state.tileCount, 0);
                                menu.player.addItem(menu.state.tileCount, 1);
                                // popState then pushState swaps the crafting state for 18
                                // (success) or 19 (failure) rather than stacking on it.
                                menu.widgets.popState(8, menu.state.player);
                                menu.widgets.pushState(8, menu.state.player, 18);
                            } else {
                                menu.widgets.popState(8, menu.state.player);
                                menu.widgets.pushState(8, menu.state.player, 19);
                            }
                            menu.player.sortItems();
                            menu.player.save();
                        }
                        return;
                    }
                    // Advanced crafting has no chance roll and always ends in success state 18.
                    case 17: {
                        CraftingMenu menu = craftingMenu;
                        menu.state.mode++;
                        if (menu.state.mode > 10) {
                            menu.state.tileCount = (short) menu.itemDatabase.getItemValue(menu.state.tileCount, 0);
                            menu.player.addItem(menu.state.tileCount, 1);
                            menu.widgets.popState(8, menu.state.player);
                            menu.widgets.pushState(8, menu.state.player, 18);
                            menu.player.sortItems();
                            menu.player.save();
                        }
                        return;
                    }
                    default:
                        return;
                }
            // Kind 9 updates drive the stage screen's fades and its opening animation.
            case 9:
                switch (n) {
                    case 0:
                        stageScreen.updateCamera();
                        return;
                    // Fade rises by 5 and is capped at 32, so from 0 it takes 7 frames: 5, 10 and
                    // so on to 30, then 32.
                    case 1: {
                        StageScreen stage = stageScreen;
                        stage.data.fade += 5;
                        if (stage.data.fade > 32) {
                            stage.data.fade = 32;
                        }
                        return;
                    }
                    // Fade falls by 5. Once it drops below 0 it is held at 0 and the screen moves
                    // to state 3.
                    case 2: {
                        StageScreen stage = stageScreen;
                        stage.data.fade -= 5;
                        if (stage.data.fade < 0) {
                            stage.data.fade = 0;
                            stage.ui.setState(9, stage.data.stateCursor, 3);
                        }
                        return;
                    }
                    // Loops the map animation and cycles both phase counters through 0 to 5.
                    case 3: {
                        StageScreen stage = stageScreen;
                        stage.animator.advance(stage.data.mapAnim, stage.data.mapAction, true);
                        stage.data.phase++;
                        stage.data.phaseCounter++;
                        if (stage.data.phase > 5) {
                            stage.data.phase = 0;
                        }
                        if (stage.data.phaseCounter > 5) {
                            stage.data.phaseCounter = 0;
                        }
                        return;
                    }
                    case 4: {
                        StageScreen stage = stageScreen;
                        stage.animator.advance(stage.data.mapAnim, stage.data.mapAction, true);
                        return;
                    }
                    // The opening runs in phases: 0 moves straight to 1, 1 widens, 2 heightens, 3
                    // and 4 count up.
                    case 5: {
                        StageScreen stage = stageScreen;
                        if (stage.data.phase == 0) {
                            stage.data.phase++;
                            return;
                        }
                        // Width grows by 2 a frame and is capped at 32. Reaching the cap zeroes
                        // the height and moves to phase 2.
                        if (stage.data.phase == 1) {
                            stage.data.openWidth += 2;
                            if (stage.data.openWidth > 32) {
                                stage.data.openWidth = 32;
                                stage.data.openHeight = 0;
                                stage.data.phase++;
                                return;
                            }
                        } else if (stage.data.phase == 2) {
                            stage.data.openHeight += 2;
                            if (stage.data.openHeight > 32) {
                                stage.data.openHeight = 32;
                                stage.data.phaseCounter = 0;
                                return;
                            }
                        } else if (stage.data.phase == 3) {
                            stage.data.phaseCounter += 2;
                            if (stage.data.phaseCounter > 32) {
                                stage.data.phaseCounter = 0;
                                stage.data.phase++;
                                if (stage.gameData.player.storyStep == 6) {
                                    stage.fader.start(1);
                                    stage.gameData.sortItems();
                                    stage.gameData.save();
                                    return;
                                }
                            }
                        } else if (stage.data.phase == 4) {
                            stage.data.phaseCounter += 2;
                            if (stage.data.phaseCounter > 32) {
                                stage.data.phaseCounter = 32;
                                stage.data.easeStep = 9;
                                stage.ui.popState(9, stage.data.stateCursor);
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            // Kind 10 states 3 and 10 cycle blink through 0 to 10, and state 8 counts ticks
            // without a limit.
            case 10:
                switch (n) {
                    case 3:
                    case 10: {
                        ShopScreen shop = shopScreen;
                        shop.data.blink++;
                        if (shop.data.blink > 10) {
                            shop.data.blink = 0;
                        }
                        return;
                    }
                    case 8:
                        shopScreen.data.ticks++;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    // Per-frame update of the field screen (kind 0, state 6).
    private void updateGameScreen3() {
        // Per-frame field update. Without an active script only the battle menu runs. With one,
        // the camera counters are reset, status effects, popups and the current kind 7 state are
        // advanced, and then actors and ui.
        GameScreen3 game = gameScreen3;
        // The battle menu's update replaces the whole script path when no script is active.
        if (!game.status.scriptActive) {
            game.battleMenu.update();
            return;
        }
        if (game.status.scriptActive) {
            // Camera counters are reset each frame while a script is active.
            game.camera.resetCounters();
        } else if (game.messageBox.update() || game.ui.updatePopups()) {
            return;
        }
        // While input is enabled, the mover's subject is shaken with strength 6 every frame.
        if (game.status.inputEnabled) {
            FxUtil.shake(game.mover.subject, 6);
        }
        if (game.status.scriptActive) {
            // With holdCamera set, the mover keeps the subject looking at its target point.
            if (game.status.holdCamera) {
                game.mover.lookAt(game.mover.subject, game.mover.subject.target.x, game.mover.subject.target.y);
            }
        } else {
            game.actors.updateActor(game.gameData.gameState.leader);
        }
        // Each flag below runs a state's update even when that state is not current, so a flash,
        // banner, overlay or animation keeps going while the script moves on.
        if (game.status.flashActive) {
            game.updateState24();
        }
        if (game.status.bannerVisible) {
            game.updateState35();
        }
        if (game.status.overlayActive) {
            game.updateState45();
        }
        if (game.status.animActive) {
            game.updateState28();
        }
        // The four popup slots age by 2 a frame. While age is at most 8 (frames with age 2, 4, 6
        // and 8) each slides by a quarter of its width, so a 48-wide popup moves 12 four times.
        // fromRight slides left and the others right.
        for (int idx = 0; idx < 4; idx++) {
            if (game.status.popups[idx].active) {
                game.status.popups[idx].age += 2;
                if (!game.status.popups[idx].fromRight) {
                    if (game.status.popups[idx].age <= 8) {
                        game.status.popups[idx].x += game.status.popups[idx].width / 4;
                    }
                } else if (game.status.popups[idx].age <= 8) {
                    game.status.popups[idx].x -= game.status.popups[idx].width / 4;
                }
                // A popup ends once age passes 30, which is the 16th frame from 0. On the frame
                // its age is exactly 20 the field is set to phase 0, which only happens when age
                // started even.
                if (game.status.popups[idx].age > 30) {
                    game.status.popups[idx].active = false;
                } else if (game.status.popups[idx].age == 20) {
                    game.setPhase(0);
                }
            }
        }
        // The kind 7 state update runs after the effects and popups, and the menu, actors and ui
        // follow it.
        game.controller.dispatchUpdate(7, game.status.stateCursor.value);
        game.battleMenu.updateCursor();
        game.actors.update();
        game.ui.updateTexts();
        game.ui.update();
        game.ui.updatePopups();
        game.battleMenu.updateTimers();
    }

    // Per-state update of the field screen (kind 7).
    private void updateGameScreen3State(int n) {
        // Advances one kind 7 state of the field. Most cases end their state with setPhase(0) when
        // a move, wait, fade or animation completes.
        GameScreen3 game = gameScreen3;
        switch (n) {
            // State 1 moves the subject toward its destination at speed 32 and ends when moveTo
            // reports arrival.
            case 1:
                if (game.mover.moveTo(game.mover.subject, game.mover.subject.target.destX, game.mover.subject.target.destY, 32)) {
                    game.setPhase(0);
                }
                return;
            // State 2 ends at once when holdCamera is set, and otherwise when the target's actor
            // update reports it is done.
            case 2:
                if (game.status.holdCamera || game.actors.updateActor(game.status.target)) {
                    game.setPhase(0);
                }
                return;
            // State 3 waits until the counter reaches waitFrames. With 3 it ends on the third
            // frame, and with 0 or less on the first.
            case 3:
                game.status.counter.value++;
                if (game.status.counter.value >= game.status.waitFrames) {
                    game.setPhase(0);
                }
                return;
            case 4:
                game.updateState4();
                return;
            // State 6 walks the target toward tile targetX, updating it unless the camera is held.
            case 6: {
                if (!game.status.holdCamera) {
                    game.actors.updateActor(game.status.target);
                }
                ActorManager actors = game.actors;
                Actor target = game.status.target;
                // The tile's centre is targetX * tileSize + tileSize / 2, so tile 5 at size 16
                // gives 88. The actor's centre is posX + width / 2.
                int tileSize = actors.level.level.tileSize;
                // The walk ends when targetX is negative, or when the actor's centre lies past the
                // tile centre on the side given by facingLeft. The target is then handed to
                // ui.moveTo with 4 and the phase reset.
                if (target.targetX < 0 || target.facingLeft && target.posX + (target.width >> 1) > target.targetX * tileSize + (tileSize >> 1)
                        || !target.facingLeft && target.posX + (target.width >> 1) < target.targetX * tileSize + (tileSize >> 1)) {
                    game.ui.moveTo(null, game.status.target, 4, null);
                    game.setPhase(0);
                }
                return;
            }
            // State 9 zooms. The level may go up to 7, or only 3 on screens shorter than 320.
            case 9: {
                int maxZoom = 7;
                if (GameScreen2.screenHeight < 320) {
                    maxZoom = 3;
                }
                // With bandsHidden the level rises by one a frame, and passing the maximum ends
                // the state. Only levels above 4 change subject.zoom, so on short screens (maximum
                // 3) the zoom value is never touched.
                if (game.status.bandsHidden) {
                    game.status.zoomLevel++;
                    if (game.status.zoomLevel > maxZoom) {
                        game.status.zoomLevel = (byte) maxZoom;
                        game.setPhase(0);
                        return;
                    }
                    // The change is the gap between the zoomSteps entries for this level and the
                    // one below.
                    if (game.status.zoomLevel > 4) {
                        game.mover.subject.zoom -= game.zoomSteps[game.status.zoomLevel] - game.zoomSteps[game.status.zoomLevel - 1];
                        return;
                    }
                } else {
                    // Without bandsHidden the level falls by one a frame. Dropping below 0 stops
                    // the mover and ends the state.
                    game.status.zoomLevel--;
                    if (game.status.zoomLevel < 0) {
                        game.status.zoomLevel = 0;
                        game.mover.stop(game.mover.subject);
                        game.setPhase(0);
                        return;
                    }
                    if (game.status.zoomLevel > 4) {
                        game.mover.subject.zoom += game.zoomSteps[game.status.zoomLevel] - game.zoomSteps[game.status.zoomLevel - 1];
                    }
                }
                return;
            }
            case 20:
            case 37:
                game.updateState20();
                return;
            // State 21 runs an intro as a series of steps. Steps 0 to 5 each take one frame and
            // reset introTimer.
            case 21:
                if (game.status.introStep < 5) {
                    game.status.introStep++;
                    game.introTimer = 0;
                    return;
                }
                // Below step 100, introTimer sets the step. It counts 0, 3, 6, 9 at step 6, then
                // 12 to 37 by 5 at step 7, then 42 to 108 by 6, and once it reaches 114 the step
                // jumps to 100.
                if (game.status.introStep < 100) {
                    if (game.introTimer < 10) {
                        game.status.introStep = 6;
                        game.introTimer += 3;
                        return;
                    }
                    if (game.introTimer < 40) {
                        game.status.introStep = 7;
                        game.introTimer += 5;
                        return;
                    }
                    if (game.introTimer < 109) {
                        game.introTimer += 6;
                        return;
                    }
                    if (game.introTimer < 120) {
                        game.status.introStep = 100;
                        return;
                    }
                } else {
                    // From 100 the step rises by one a frame up to 110. Reaching 106 sets
                    // introTimer to 30 and reaching 107 sets it to 0. At 110 to 114 the state
                    // ends.
                    if (game.status.introStep < 103) {
                        game.status.introStep++;
                        return;
                    }
                    if (game.status.introStep < 105) {
                        game.status.introStep++;
                        return;
                    }
                    if (game.status.introStep < 106) {
                        game.status.introStep++;
                        game.introTimer = 30;
                        return;
                    }
                    if (game.status.introStep < 107) {
                        game.status.introStep++;
                        game.introTimer = 0;
                        return;
                    }
                    if (game.status.introStep < 110) {
                        game.status.introStep++;
                        return;
                    }
                    if (game.status.introStep < 115) {
                        game.setPhase(0);
                    }
                }
                return;
            case 23:
                game.status.counter.value++;
                return;
            case 24:
                game.updateState24();
                return;
            // State 26 fades the target out: the counter falls by 2 and the fade follows it. From
            // 32 the counter reaches 0 on the 16th frame, and the state ends on the 17th.
            case 26:
                game.status.counter.value -= 2;
                if (game.status.counter.value < 0) {
                    game.status.counter.value = 0;
                    game.status.target.fade = (short) 0;
                    game.setPhase(0);
                    return;
                }
                game.status.target.fade = (short) game.status.counter.value;
                return;
            // State 27 fades in by 1 a frame. Past 32 it clears the fade, shows the target's info
            // and ends, 33 frames after starting from 0.
            case 27:
                game.status.counter.value++;
                if (game.status.counter.value > 32) {
                    game.status.counter.value = 0;
                    game.status.target.fade = (short) 0;
                    ActorManager.showInfo(game.status.target);
                    game.setPhase(0);
                    return;
                }
                game.status.target.fade = (short) game.status.counter.value;
                return;
            case 28:
                game.updateState28();
                return;
            // State 29 plays the effect for 21 frames, then sets blackout and ends. The draw for
            // state 29 shows it only while effectTime is 0 or 1.
            case 29:
                game.status.effectTime++;
                game.effectPlayer.advance(game.status.sprite, game.status.effectAction, false);
                if (game.status.effectTime > 20) {
                    game.status.blackout = true;
                    game.setPhase(0);
                }
                return;
            // State 34 waits on the target's animation.
            case 34: {
                Actor target = game.status.target;
                // Without move data, the state ends as soon as the action frame differs from the
                // counter, or when the counter is 1, 7, 8 or 9.
                if (target.moveData == null) {
                    if (game.status.counter.value != target.action.frame || game.status.counter.value == 1
                            || game.status.counter.value == 9 || game.status.counter.value == 7
                            || game.status.counter.value == 8) {
                        game.setPhase(0);
                        return;
                    }
                } else {
                    // With move data, the state ends when the current sprite has one frame or is
                    // on its last frame (state + 1 equals framesPerSprite). A frame change also
                    // ends it and updates the pose slot with 3.
                    Menu moves = target.moveData;
                    int index = game.effectPlayer.indexOf(moves, target.sprite);
                    if (moves.framesPerSprite[index] == 1 || target.sprite.state + 1 == moves.framesPerSprite[index]) {
                        game.setPhase(0);
                        return;
                    }
                    if (game.status.counter.value != target.action.frame) {
                        game.setPhase(0);
                        game.poseManager.updateSlot(target.slotId, target.action, 3);
                    }
                }
                return;
            }
            case 35:
                game.updateState35();
                return;
            // State 36 counts up by 4 and ends on the 9th frame, when the counter first passes 32.
            case 36:
                game.status.counter.value += 4;
                if (game.status.counter.value > 32) {
                    game.status.counter.value = 0;
                    game.setPhase(0);
                }
                return;
            // State 42 plays the hit effect while hitTime falls by 2. When hitTime goes negative,
            // the screen effect level returns to 0 and the state ends.
            case 42:
                game.effectPlayer.advance(game.status.sprite, game.status.hitAction, true);
                game.status.hitTime -= 2;
                if (game.status.hitTime < 0) {
                    game.status.hitTime = 0;
                    game.screenFx.setLevel(0);
                    game.setPhase(0);
                }
                return;
            case 43:
                game.effectPlayer.advance(game.status.sprite, game.status.hitAction, true);
                return;
            // State 44 ends when the hit animation, played once, reports its end. State 43 only
            // loops it.
            case 44:
                if (game.effectPlayer.advance(game.status.sprite, game.status.hitAction, false)) {
                    game.setPhase(0);
                }
                return;
            case 45:
                game.updateState45();
                return;
            default:
                return;
        }
    }

    /**
     * Draws the current state. The param value passes through untouched to the screen methods that
     * take it. Whole screens may draw their own base and then their controller's current
     * sub-state.
     */
    public final void dispatchRender(int nkind, int n, int param) {
        System.out.println(new StringBuffer("nkind ===================== ").append(nkind).toString());
        System.out.println(new StringBuffer("n ===================== ").append(n).toString());
        switch (nkind) {
            case 0:
                switch (n) {
                    case 0: {
                        GameScreen screen = gameScreen;
                        screen.controller.dispatchRender(5, screen.data.stateCursor.value, param);
                        return;
                    }
                    case 1:
                        battleScene.render(param);
                        return;
                    case 2:
                        cursorSet.render(param);
                        return;
                    // The shop draws the screen 0 state that getNext returns beneath itself, then
                    // its own kind 10 state on top.
                    case 3: {
                        ShopScreen shop = shopScreen;
                        shop.controller.dispatchRender(0, shop.canvas.getNext(), param);
                        shop.controller.dispatchRender(10, shop.data.stateCursor.value, param);
                        return;
                    }
                    // The stage map draws its base and images 1284, 1283 and 1296 in a layer,
                    // except in state 5, and then its current state and the ui over them.
                    case 4: {
                        StageScreen stage = stageScreen;
                        stage.renderer.beginLayer();
                        // Image 1284 is drawn 5 pixels right and down from 1283, between
                        // beginLayer and endLayer with a blend set.
                        if (stage.data.stateCursor.value != 5) {
                            stage.drawBase();
                            stage.renderer.setBlend(0, 0, 64);
                            stage.ui.drawImage(stage.images.get(1284), stage.data.baseX + stage.data.offsetX + 5,
                                    stage.data.baseY + stage.data.offsetY + 5);
                            stage.renderer.endLayer();
                            stage.ui.drawImage(stage.images.get(1283), stage.data.baseX + stage.data.offsetX,
                                    stage.data.baseY + stage.data.offsetY);
                            // Image 1296 is drawn over the area unless the area was visited or the
                            // cursor is on area 9.
                            if (!stage.gameData.player.visitedAreas[stage.data.areaCursor.value]
                                    && stage.data.areaCursor.value != 9) {
                                stage.ui.drawImage(stage.images.get(1296), stage.data.baseX + stage.data.offsetX + 25,
                                        stage.data.baseY + stage.data.offsetY + 18);
                            }
                        }
                        stage.controller.dispatchRender(9, stage.data.stateCursor.value, param);
                        stage.ui.draw();
                        return;
                    }
                    // The crafting backdrop is skipped when layout.getNext() is 2. Otherwise
                    // scene, chapter banner and shop button are drawn under the current state.
                    case 5: {
                        CraftingMenu menu = craftingMenu;
                        if (menu.layout.getNext() != 2) {
                            menu.background.drawScene();
                            menu.background.drawChapterBanner();
                            menu.background.drawShopButton();
                        }
                        menu.sound.dispatchRender(8, menu.state.player.value, param);
                        menu.widgets.draw();
                        return;
                    }
                    case 6:
                        gameScreen3.render(param);
                        return;
                    // The main menu draws its animation at the canvas centre, then the painter's
                    // current kind 6 state.
                    case 7: {
                        MainScreen main = mainScreen;
                        main.renderer.endLayer();
                        main.renderer.beginLayer();
                        main.textRenderer.drawSprite(main.gameState.menuState, main.gameState.inventory, main.gameCanvas.offsetX,
                                main.gameCanvas.offsetY, false);
                        // For inventory kind 0, state 9 clears the screen and state 10 begins a
                        // layer after the sprite is drawn.
                        if (main.gameState.inventory.kind == 0) {
                            if (main.gameState.inventory.state == 9) {
                                main.renderer.clearScreen();
                            } else if (main.gameState.inventory.state == 10) {
                                main.renderer.beginLayer();
                            }
                        }
                        main.painter.dispatchRender(6, main.gameState.menuContext.value, param);
                        return;
                    }
                    case 8:
                        optionsMenu.drawOptions();
                        return;
                    case 9: {
                        MenuScreen menu = menuScreen;
                        menu.controller.dispatchRender(4, menu.data.stateCursor.value, param);
                        return;
                    }
                    default:
                        return;
                }
            case 2:
                renderCursorSet(n, param);
                return;
            case 3:
                switch (n) {
                    case 0:
                        battleScene.draw();
                        return;
                    case 1:
                        battleScene.drawStageResult();
                        return;
                    case 2:
                        battleScene.redraw(param);
                        return;
                    case 3:
                    // States 3 and 4 centre the map list dialog on the clock offsets: offset 120
                    // with width 148 puts its left edge at 46.
                    case 4: {
                        BattleScene scene = battleScene;
                        scene.uiRenderer.drawDialog(scene.session.mapList, scene.clock.offsetX - scene.session.mapList.width / 2,
                                scene.clock.offsetY - scene.session.mapList.height / 2);
                        return;
                    }
                    default:
                        return;
                }
            case 4:
                renderMenuScreen(n, param);
                return;
            case 5:
                renderGameScreen(n);
                return;
            case 6:
                renderMainScreen(n, param);
                return;
            case 7:
                renderGameScreen3(n);
                return;
            case 8:
                renderCraftingMenu(n, param);
                return;
            case 9:
                switch (n) {
                    case 0: {
                        StageScreen stage = stageScreen;
                        stage.renderState0();
                        stage.renderCursor();
                        return;
                    }
                    case 1:
                        stageScreen.renderState1();
                        return;
                    case 2:
                        stageScreen.renderState2();
                        return;
                    case 3:
                        stageScreen.renderState3();
                        return;
                    case 4:
                        stageScreen.renderState4();
                        return;
                    case 5:
                        stageScreen.renderState5();
                        return;
                    case 6:
                        stageScreen.renderState6();
                        return;
                    case 7: {
                        StageScreen stage = stageScreen;
                        stage.ui.drawBackground();
                        stage.mapView.draw();
                        return;
                    }
                    case 8:
                        stageScreen.renderState8(param);
                        return;
                    case 9:
                        stageScreen.renderState9();
                        return;
                    case 10:
                        stageScreen.renderState10(param);
                        return;
                    default:
                        return;
                }
            case 10:
                switch (n) {
                    case 0:
                        shopScreen.renderState0();
                        return;
                    case 1:
                        shopScreen.renderState1();
                        return;
                    case 2:
                        shopScreen.renderState2();
                        return;
                    case 3:
                        shopScreen.renderState3();
                        return;
                    case 4:
                        shopScreen.renderState4();
                        return;
                    case 5:
                        shopScreen.renderState5();
                        return;
                    case 6:
                        shopScreen.renderState6();
                        return;
                    case 7:
                        shopScreen.renderState7();
                        return;
                    case 8:
                        shopScreen.renderState8();
                        return;
                    case 9:
                        shopScreen.renderState9();
                        return;
                    case 10:
                        shopScreen.renderState10();
                        return;
                    case 11:
                        shopScreen.renderState11();
                        return;
                    case 12:
                        shopScreen.renderState12();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the cursorSet states. Most forward to renderStateN, with param passed only to those
     * that take it.
     */
    private void renderCursorSet(int n, int param) {
        CursorSet set = cursorSet;
        switch (n) {
            case 0:
                set.renderState0();
                return;
            case 1:
                set.renderState1();
                return;
            case 2:
                set.renderState2();
                return;
            case 3:
                set.renderState3();
                return;
            case 4:
                set.renderState4();
                return;
            case 5:
                set.renderState5();
                return;
            case 6:
                set.renderState6();
                return;
            case 7:
                set.renderState7();
                return;
            case 8:
                set.renderState8(param);
                return;
            case 9:
                set.renderState9(param);
                return;
            case 10:
                set.renderState10(param);
                return;
            case 11:
                set.renderState11(param);
                return;
            case 12:
                set.renderState12(param);
                return;
            case 13:
                set.renderState13(param);
                return;
            case 14:
                set.renderState14(param);
                return;
            case 15:
                set.renderState15(param);
                return;
            case 16:
                set.renderState16(param);
                return;
            case 17:
                set.renderState17(param);
                return;
            case 18:
                set.renderState18();
                return;
            // States 19 and 43 are overlays: the state beneath (from getPreviousState) is drawn
            // first, then the shared dialog centred on the game offsets.
            case 19:
            case 43:
                set.controller.dispatchRender(2, Renderer.getPreviousState(2, set.data.stateCursor), param);
                set.ui.drawDialog(set.data.dialog, set.game.offsetX - set.data.dialog.width / 2,
                        set.game.offsetY - set.data.dialog.height / 2);
                return;
            case 20:
                set.renderState20(param);
                return;
            case 22:
                set.renderState22();
                return;
            case 23:
                set.renderState23();
                return;
            case 24:
                set.renderState24();
                return;
            case 25:
                set.renderState25();
                return;
            case 26:
                set.renderState26();
                return;
            case 27:
                set.renderState27();
                return;
            case 28:
                set.renderState28();
                return;
            case 29:
                set.renderState29();
                return;
            case 30:
                set.renderState30();
                return;
            case 31:
                set.renderState31(param);
                return;
            case 32:
                set.renderState32();
                return;
            case 33:
                set.renderState33();
                return;
            case 34:
                set.renderState34(param);
                return;
            case 35:
                set.renderState35();
                return;
            case 36:
                set.renderState36(param);
                return;
            case 37:
                set.renderState37(param);
                return;
            case 38:
                set.renderState38(param);
                return;
            case 39:
                set.renderState39(param);
                return;
            case 40:
                set.renderState40();
                return;
            case 41:
                set.renderState41();
                return;
            case 42:
            case 48:
                set.renderState42(param);
                return;
            case 44:
                set.renderState44();
                return;
            case 45:
                set.renderState45();
                return;
            case 46:
                set.renderState46();
                return;
            default:
                return;
        }
    }

    /**
     * Draws menuScreen states. Most dialog states draw state 0 beneath and the dialog centred on
     * the canvas.
     */
    private void renderMenuScreen(int n, int param) {
        MenuScreen menu = menuScreen;
        switch (n) {
            case 0:
                menu.renderState0(param);
                return;
            case 1:
                menu.renderState1(param);
                return;
            case 2:
            case 4:
            case 6:
                menu.renderState0(param);
                menu.ui.drawDialog(menu.data.dialog, menu.canvas.offsetX - menu.data.dialog.width / 2,
                        menu.canvas.offsetY - menu.data.dialog.height / 2);
                return;
            case 3:
                menu.renderState3(param);
                return;
            // State 5 adds a progress bar: a 138-wide outline centred on the canvas, with a fill
            // inset by 1 whose width is 136 * progress / 10. Progress 5 gives 68.
            case 5:
                menu.renderState0(param);
                menu.ui.drawDialog(menu.data.dialog, menu.canvas.offsetX - menu.data.dialog.width / 2,
                        menu.canvas.offsetY - menu.data.dialog.height / 2);
                menu.font.setColor(Graphics2.rgb(255, 255, 255));
                menu.font.setSize(130);
                menu.renderer.setBlend(0, 0, 16);
                menu.renderer.fillRect(menu.canvas.offsetX - 69, menu.canvas.offsetY, 138, 6);
                menu.renderer.setBlend(Graphics2.rgb(146, 109, 255), 0, 16);
                menu.renderer.fillRect(menu.canvas.offsetX - 69 + 1, menu.canvas.offsetY + 1, 136 * menu.data.progress / 10, 4);
                return;
            // States 7 and 8 add a fixed caption, a coin box and the player's coin count under the
            // dialog.
            case 7:
            case 8:
                menu.renderState0(param);
                menu.ui.drawDialog(menu.data.dialog, menu.canvas.offsetX - menu.data.dialog.width / 2,
                        menu.canvas.offsetY - menu.data.dialog.height / 2);
                menu.font.setSize(120);
                menu.font.setColor(Graphics2.rgb(182, 219, 85));
                menu.font.drawString(menu.canvas.offsetX, menu.canvas.offsetY - 15,
                        "\u5f53\u524d\u6301\u6709\u7684\u6e38\u620f\u5e01", 1, 0);
                menu.ui.drawCoinBox(menu.canvas.offsetX - 25, menu.canvas.offsetY - 3 + 10, 51, 13);
                menu.renderer.setBlend(Graphics2.rgb(255, 255, 255), 0, 16);
                menu.ui.drawAmount(menu.canvas.offsetX + 20, menu.canvas.offsetY + 10, menu.gameData.player.coins);
                return;
            // While the fade is in phase 0, the background is drawn with a full-screen fill
            // blended by alpha. After that only the dialog is drawn.
            case 9:
                if (menu.data.fade.phase == 0) {
                    menu.background.draw();
                    menu.renderer.setBlend(0, menu.data.fade.alpha, 16);
                    menu.renderer.fillRect(0, 0, Graphics2.screenWidth(), Graphics2.screenHeight());
                    return;
                }
                menu.ui.drawDialog(menu.data.dialog, menu.canvas.offsetX - menu.data.dialog.width / 2,
                        menu.canvas.offsetY - menu.data.dialog.height / 2);
                return;
            case 10:
                menu.ui.drawDialog(menu.data.dialog, menu.canvas.offsetX - menu.data.dialog.width / 2,
                        menu.canvas.offsetY - menu.data.dialog.height / 2);
                return;
            default:
                return;
        }
    }

    /**
     * Draws gameScreen states straight onto the graphics object or through its renderer and ui.
     */
    private void renderGameScreen(int n) {
        GameScreen screen = gameScreen;
        switch (n) {
            // State 0 fills a fixed 240 by 320 area with colour 0, whatever the real screen size,
            // then draws according to inputLocked.
            case 0:
                screen.game.currentGraphics.setColor(0);
                screen.game.currentGraphics.fillRect(0, 0, 240, 320);
                // inputLocked 0 shows the title image and two logo frames.
                if (screen.inputLocked == 0) {
                    screen.game.currentGraphics.drawImage(screen.titleImage, screen.canvas.offsetX, 10, 17);
                    screen.game.currentGraphics.drawImage(screen.logoFrames[0], screen.canvas.offsetX, screen.canvas.offsetY + 50, 17);
                    screen.game.currentGraphics.drawImage(screen.logoFrames[1], screen.canvas.offsetX, Graphics2.screenHeight(), 33);
                    return;
                }
                // inputLocked 1 runs a frame-counted sequence, with frame rising by one on each
                // draw. Frames 0 to 19 show fixed buttons, 20 to 39 cycle the spinning frames, and
                // 40 to 59 show other buttons.
                if (screen.inputLocked == 1) {
                    screen.game.currentGraphics.drawImage(screen.logoImage, screen.canvas.offsetX, screen.canvas.offsetY, 3);
                    if (screen.frame < 20) {
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[0], screen.canvas.offsetX - 49, screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[1], screen.canvas.offsetX + 3, screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[2], screen.canvas.offsetX + 54, screen.canvas.offsetY + 12, 3);
                    } else if (screen.frame < 40) {
                        screen.game.currentGraphics.drawImage(screen.extraLogoFrames[screen.spinIndex[0]], screen.canvas.offsetX - 50,
                                screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.extraLogoFrames[screen.spinIndex[1]], screen.canvas.offsetX + 2,
                                screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.extraLogoFrames[screen.spinIndex[2]], screen.canvas.offsetX + 54,
                                screen.canvas.offsetY + 12, 3);
                        // Each spin index runs through 0, 1, 2 and back to 0, one step per draw.
                        screen.spinIndex[0]++;
                        if (screen.spinIndex[0] > 2) {
                            screen.spinIndex[0] = 0;
                        }
                        screen.spinIndex[1]++;
                        if (screen.spinIndex[1] > 2) {
                            screen.spinIndex[1] = 0;
                        }
                        screen.spinIndex[2]++;
                        if (screen.spinIndex[2] > 2) {
                            screen.spinIndex[2] = 0;
                        }
                    } else if (screen.frame < 60) {
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[3], screen.canvas.offsetX - 49, screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[0], screen.canvas.offsetX + 3, screen.canvas.offsetY + 12, 3);
                        screen.game.currentGraphics.drawImage(screen.buttonFrames[4], screen.canvas.offsetX + 54, screen.canvas.offsetY + 12, 3);
                    } else {
                        screen.canvas.current = 7;
                        stateTable[0][7] = -1;
                        screen.canvas.setCurrent(7);
                        screen.titleImage = null;
                        screen.logoImage = null;
                        screen.logoFrames = null;
                        screen.buttonFrames = null;
                        screen.extraLogoFrames = null;
                        screen.menuMusic = null;
                    }
                    screen.frame++;
                }
                return;
            // Dialog states clear the screen and draw the shared dialog centred on the canvas.
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                screen.renderer.clearScreen();
                screen.ui.drawDialog(screen.data.dialog, screen.canvas.offsetX - screen.data.dialog.width / 2,
                        screen.canvas.offsetY - screen.data.dialog.height / 2);
                return;
            // State 3 draws the same 138-wide progress bar as menuScreen state 5, filled to 136 *
            // progress / 10.
            case 3:
                screen.renderer.clearScreen();
                screen.ui.drawBackground();
                screen.font.setColor(Graphics2.rgb(255, 255, 255));
                screen.renderer.setBlend(0, 0, 16);
                screen.renderer.fillRect(screen.canvas.offsetX - 69, screen.canvas.offsetY, 138, 6);
                screen.renderer.setBlend(Graphics2.rgb(146, 109, 255), 0, 16);
                screen.renderer.fillRect(screen.canvas.offsetX - 69 + 1, screen.canvas.offsetY + 1, 136 * screen.data.progress / 10, 4);
                return;
            // State 8 draws by the logo action's state. States 1, 2 and 3 fill the screen with
            // blend levels 28, 20 and 12, and state 4 draws frame 4.
            case 8:
                switch (screen.data.logoAction.state) {
                    case 1:
                        screen.renderer.setBlend(0, 28, 48);
                        screen.renderer.fillRect(0, 0, Graphics2.screenWidth(), Graphics2.screenHeight());
                        return;
                    case 2:
                        screen.renderer.setBlend(0, 20, 48);
                        screen.renderer.fillRect(0, 0, Graphics2.screenWidth(), Graphics2.screenHeight());
                        return;
                    case 3:
                        screen.renderer.setBlend(0, 12, 48);
                        screen.renderer.fillRect(0, 0, Graphics2.screenWidth(), Graphics2.screenHeight());
                        return;
                    case 4:
                        screen.renderer.beginLayer();
                        screen.renderer.endLayer();
                        screen.animator.drawFrame(screen.data.logoAnim, 0, 4, screen.canvas.offsetX, screen.canvas.offsetY, false);
                        return;
                    // Other action states clear the screen when at most 4 (0 or below, since 1 to
                    // 4 are handled above) or begin a layer otherwise, then draw the logo sprite.
                    default:
                        if (screen.data.logoAction.state <= 4) {
                            screen.renderer.clearScreen();
                        } else {
                            screen.renderer.beginLayer();
                        }
                        screen.renderer.endLayer();
                        screen.animator.drawSprite(screen.data.logoAnim, screen.data.logoAction, screen.canvas.offsetX,
                                screen.canvas.offsetY, false);
                        return;
                }
            // Two sprites, ids 1917 and 1919, are drawn 10 pixels left and right of the canvas
            // centre.
            case 9:
                screen.renderer.clearScreen();
                screen.font.setColor(Graphics2.rgb(255, 255, 255));
                screen.ui.drawSprite(screen.canvas.offsetX - 10, screen.canvas.offsetY, 0, 0, screen.input.getSprite(1917), 0, 0, 5);
                screen.ui.drawSprite(screen.canvas.offsetX + 10, screen.canvas.offsetY, 0, 0, screen.input.getSprite(1919), 0, 0, 3);
                return;
            case 10:
            case 11:
                screen.renderer.clearScreen();
                screen.animator.drawSprite(screen.data.logoAnim, screen.data.logoAction, screen.canvas.offsetX,
                        screen.canvas.offsetY, false);
                return;
            default:
                return;
        }
    }

    /**
     * Draws mainScreen states, several of them as option rows near the bottom of the screen.
     */
    private void renderMainScreen(int n, int param) {
        MainScreen main = mainScreen;
        switch (n) {
            // The prompt sprite is drawn only when ticks is not a multiple of 4, so it shows on
            // three draws out of four.
            case 0:
                main.renderer.endLayer();
                main.textPanel.setColor(Graphics2.rgb(255, 255, 255));
                if (main.gameState.inventory.ticks % 4 != 0) {
                    main.renderer.setBlend(0, 32, 64);
                    main.canvasInput.drawSprite(main.gameCanvas.offsetX, Graphics2.screenHeight() - 25, 0, 0, main.stringStack.getSprite(1647), 0, 0, 1);
                }
                return;
            // State 1 draws a row of three options 44 pixels above the bottom: neighbours on both
            // sides, dimmer, and the selected option in the centre.
            case 1: {
                int centerX = main.gameCanvas.offsetX;
                int rowY = Graphics2.screenHeight() - 44;
                // A new KeyEvent copies the cursor value, so the steps below find the neighbours
                // without moving the real cursor.
                KeyEvent cursor = new KeyEvent(main.data.cursors[1].value);
                main.renderer.endLayer();
                main.renderer.setBlend(0, 8, 64);
                // One step back gives the left option. Two steps forward from there give the right
                // option.
                UiManager.moveCursor(cursor, 6, false);
                if (main.data.cursors[1].value == 1) {
                    main.canvasInput.drawSprite(centerX - 60, rowY - 2, 0, 0, main.stringStack.getSprite(1555), 0, 0, 2);
                } else if (main.data.cursors[1].value == 2) {
                    main.screenMode.currentGraphics.drawImage(main.logoImages[0], centerX - 60, rowY - 2, 24);
                } else {
                    main.canvasInput.drawSprite(centerX - 60, rowY - 2, 0, 0, main.stringStack.getSprite(MainScreen.getMenuTextId(cursor.value)), 0, 0, 2);
                }
                UiManager.moveCursor(cursor, 6, true);
                UiManager.moveCursor(cursor, 6, true);
                if (main.data.cursors[1].value == 0) {
                    main.screenMode.currentGraphics.drawImage(main.logoImages[0], centerX + 60, rowY - 2, 20);
                } else {
                    main.canvasInput.drawSprite(centerX + 60, rowY - 2, 0, 0, main.stringStack.getSprite(MainScreen.getMenuTextId(cursor.value)), 0, 0, 0);
                }
                main.renderer.endLayer();
                main.renderer.setBlend(0, 32, 64);
                // The centre uses the logo image when cursor 1 is selected and otherwise the text
                // for selections[1].
                if (main.data.cursors[1].value == 1) {
                    main.screenMode.currentGraphics.drawImage(main.logoImages[1], centerX, rowY - 2, 17);
                } else {
                    main.ui.drawSprite(centerX, rowY - 2, 0, 0,
                            main.stringStack.getSprite(MainScreen.getMenuTextId(main.gameState.selections[1].value)), 0, 0, 1);
                }
                Dice.setBounds(main.gameState.clips[2], centerX - 30, rowY, 60, 30);
                main.drawOptionBar(centerX - 33 - main.cycleSteps[main.gameState.blink], rowY, false);
                Dice.setBounds(main.gameState.clips[0], 0, rowY, centerX - 33, 30);
                main.drawOptionBar(centerX + 33 + main.cycleSteps[main.gameState.blink], rowY, true);
                Dice.setBounds(main.gameState.clips[1], centerX + 33, rowY, Graphics2.screenWidth() - centerX - 33, 30);
                return;
            }
            // State 2 draws the same row with 3 options and hint texts instead of menu texts.
            case 2: {
                int centerX = main.gameCanvas.offsetX;
                int rowY = Graphics2.screenHeight() - 44;
                KeyEvent cursor = new KeyEvent(main.data.cursors[2].value);
                main.renderer.setBlend(0, 8, 64);
                UiManager.moveCursor(cursor, 3, false);
                main.canvasInput.drawSprite(centerX - 55, rowY - 2, 0, 0, main.stringStack.getSprite(MainScreen.getHintTextId(cursor.value)), 0, 0, 2);
                UiManager.moveCursor(cursor, 3, true);
                UiManager.moveCursor(cursor, 3, true);
                main.canvasInput.drawSprite(centerX + 55, rowY - 2, 0, 0, main.stringStack.getSprite(MainScreen.getHintTextId(cursor.value)), 0, 0, 0);
                main.renderer.setBlend(0, 32, 64);
                main.ui.drawSprite(centerX, rowY - 2, 0, 0,
                        main.stringStack.getSprite(MainScreen.getHintTextId(main.gameState.selections[2].value)), 0, 0, 1);
                main.drawOptionBar(centerX - 33 - main.cycleSteps[main.gameState.blink], rowY, false);
                main.drawOptionBar(centerX + 33 + main.cycleSteps[main.gameState.blink], rowY, true);
                return;
            }
            // Dialog states draw the game state's dialog centred on the canvas.
            case 3:
            case 4:
            case 5:
            case 7:
            case 10:
            case 17:
            case 18:
                main.canvasInput.drawDialog(main.gameState.dialog, main.gameCanvas.offsetX - main.gameState.dialog.width / 2,
                        main.gameCanvas.offsetY - main.gameState.dialog.height / 2);
                return;
            // States 6 and 19 fill the whole screen black. Doubling the centre offset gives the
            // size, so a 241-wide screen (centre 120) is filled 240 wide.
            case 6:
                main.screenMode.currentGraphics.setColor(0);
                main.screenMode.currentGraphics.fillRect(0, 0, main.gameCanvas.offsetX << 1, main.gameCanvas.offsetY << 1);
                main.screenMode.currentGraphics.drawImage(main.exitLogo, main.gameCanvas.offsetX, main.gameCanvas.offsetY, 3);
                main.screenMode.currentGraphics.drawImage(main.exitFrames[1], 0, main.gameCanvas.offsetY << 1, 36);
                main.screenMode.currentGraphics.drawImage(main.exitFrames[0], main.gameCanvas.offsetX << 1, main.gameCanvas.offsetY << 1, 40);
                return;
            case 8:
                main.renderState8();
                return;
            case 9:
                main.renderState9();
                return;
            case 11:
                main.renderState11();
                return;
            case 12:
                main.renderState12();
                return;
            case 13:
                main.renderState13();
                return;
            case 14:
                main.renderState14();
                return;
            case 15:
                main.renderState15(param);
                return;
            case 16:
                main.ui.drawBackground();
                main.saveDialog.draw();
                return;
            case 19:
                main.screenMode.currentGraphics.setColor(0);
                main.screenMode.currentGraphics.fillRect(0, 0, main.gameCanvas.offsetX << 1, main.gameCanvas.offsetY << 1);
                main.screenMode.currentGraphics.setColor(-1);
                main.screenMode.currentGraphics.drawString("\u786e\u8ba4\u9000\u51fa", main.gameCanvas.offsetX, main.gameCanvas.offsetY, 65);
                main.screenMode.currentGraphics.drawImage(main.exitFrames[1], 0, main.gameCanvas.offsetY << 1, 36);
                main.screenMode.currentGraphics.drawImage(main.exitFrames[0], main.gameCanvas.offsetX << 1, main.gameCanvas.offsetY << 1, 40);
                return;
            default:
                return;
        }
    }

    /**
     * Draws gameScreen3 states. Most forward to renderStateN.
     */
    private void renderGameScreen3(int n) {
        GameScreen3 game = gameScreen3;
        switch (n) {
            case 0:
                game.renderState0();
                return;
            case 20:
            case 37:
                game.renderState20();
                return;
            case 21:
                game.renderState21();
                return;
            case 22:
                game.renderState22();
                return;
            case 23:
                game.renderState23();
                return;
            case 24:
                game.renderState24();
                return;
            case 28:
                game.renderState28();
                return;
            // State 29 draws the effect only while effectTime is 0 or 1. From then on each draw
            // clears overlayActive and ends the screen effect.
            case 29:
                game.screenFx.begin();
                switch (game.status.effectTime) {
                    case 0:
                    case 1:
                        game.effectPlayer.draw(game.status.sprite, game.status.effectAction, game.camera.offsetX,
                                game.camera.offsetY, false);
                        return;
                    default:
                        game.status.overlayActive = false;
                        game.screenFx.end();
                        return;
                }
            case 35:
                game.renderState35();
                return;
            case 36:
                game.renderState36();
                return;
            case 38:
                game.renderState38();
                return;
            case 40:
                game.renderState40();
                return;
            // State 42 flashes and sets the effect level to hitTime before drawing the hit
            // animation. As the kind 7 state 42 update lowers hitTime, the level falls with it.
            case 42:
                game.screenFx.flash();
                game.screenFx.begin();
                game.screenFx.setLevel(game.status.hitTime);
                game.effectPlayer.draw(game.status.sprite, game.status.hitAction, game.camera.offsetX,
                        game.camera.offsetY, false);
                return;
            case 43:
                game.screenFx.flash();
                game.effectPlayer.draw(game.status.sprite, game.status.hitAction, game.camera.offsetX,
                        game.camera.offsetY, false);
                return;
            case 44:
                game.renderState44();
                return;
            case 45:
                game.renderState45();
                return;
            case 47:
                game.renderState47();
                return;
            case 50:
                game.renderState50();
                return;
            case 51:
                game.renderState51();
                return;
            default:
                return;
        }
    }

    /**
     * Draws crafting states, each by the menu method for that state. param is passed to the
     * methods that take it.
     */
    private void renderCraftingMenu(int n, int param) {
        CraftingMenu menu = craftingMenu;
        switch (n) {
            case 0:
                menu.drawMainMenu();
                return;
            case 1:
                menu.drawShopMenu();
                return;
            case 2:
                menu.drawBuyList();
                return;
            case 3:
                menu.drawBuyOptions(param);
                return;
            case 4:
                menu.drawBuyQuantity(param);
                return;
            case 5:
                menu.drawItemInfo();
                return;
            case 6:
                menu.drawSellBags();
                return;
            case 7:
                menu.drawSellItems(param);
                return;
            case 8:
                menu.drawSellOptions(param);
                return;
            case 9:
                menu.drawSellQuantity(param);
                return;
            case 10:
                menu.drawCoinShopList();
                return;
            case 11:
                menu.drawCraftMenu();
                return;
            case 12:
                menu.drawCategoryTitle();
                return;
            case 13:
                menu.drawAchievementList();
                return;
            case 14:
                menu.drawRecipe();
                return;
            case 15:
                menu.drawCraftChoice();
                return;
            case 16:
                menu.drawCrafting();
                return;
            case 17:
                menu.drawAdvancedCrafting();
                return;
            case 18:
                menu.drawCraftSuccess();
                return;
            case 19:
                menu.drawCraftFailure();
                return;
            case 20:
                menu.drawMessage(param);
                return;
            case 21:
                menu.drawAdvancedConfirm();
                return;
            case 22:
                menu.drawAdvancedPaid();
                return;
            case 23:
                menu.drawNoCoins();
                return;
            case 24:
                menu.drawCoinPurchase();
                return;
            case 25:
                menu.drawCoinPurchaseDone();
                return;
            case 26:
                menu.drawPurchaseRewards();
                return;
            case 27:
                menu.drawBag();
                return;
            case 28:
                menu.drawBagItems(param);
                return;
            case 29:
                menu.drawBagOptions(param);
                return;
            case 30:
                menu.drawDropConfirm(param);
                return;
            case 31:
                menu.drawItemOptions(param);
                return;
            case 32:
                menu.drawSkillBookOptions(param);
                return;
            case 33:
                menu.drawWeaponOptions(param);
                return;
            case 34:
                menu.drawMaterialOptions(param);
                return;
            case 35:
                menu.drawAchievementItemOptions(param);
                return;
            case 36:
                menu.drawPackageOptions(param);
                return;
            case 37:
                menu.drawUnwrap(param);
                return;
            case 38:
                menu.drawShortcut(param);
                return;
            case 39:
                menu.drawUnsupported();
                return;
            default:
                return;
        }
    }

    /**
     * Only the state number is read: state 1 stops the battle hints, whatever the kind.
     */
    public final void hideScreen(int nkind, int n) {
        switch (n) {
            case 1:
                battleScene.hints.stop();
                return;
            default:
                return;
        }
    }

    /**
     * Only the state number is read. For state 1 the hint playback start time is reset before
     * updateMusic runs.
     */
    public final void resetScreen(int nkind, int n) {
        switch (n) {
            case 1: {
                BattleScene scene = battleScene;
                scene.hints.playback.startTime = 0L;
                scene.updateMusic();
                return;
            }
            default:
                return;
        }
    }
}
