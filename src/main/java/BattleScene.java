/**
 * Runs one battle scene: it updates the world each frame and draws the map, actors, HUD bars,
 * hotkey slots, mission timer, a two-slot message log and dialog boxes. It also handles keys for
 * the battle, menu, map-select, confirm and result panels. Key, update and render calls go through
 * the SceneController with scene id 3 and the current session.panel value, which pushState and
 * popState change. onStageClear banks the stage score and unlocks records. drawStageResult then
 * shows the tally one row per key press, advanced by handleResultKey through session.tallyRow.
 * Once the tally is past row 5, handleResultKey applies chapter and stage progression. The static
 * bonusScore is written by drawStageResult and read by handleResultKey, so the result screen must
 * have been drawn before its final key press.
 */
public final class BattleScene {
    public CombatController game;
    public GameData monsterTable;
	public TextRenderer textBox;
	/**
	 * Source of every HUD image in this class, fetched by numeric id through getImage.
	 */
	public CollisionMap strings;
	public Graphics2 graphics;
	public Engine clock;
	public SceneController eventDispatcher;
	public StageScreen layout;
	public Dice sprite;
	public HudRenderer mapView;
	public Renderer uiRenderer;
	// SceneController's name for uiRenderer
	public Renderer ui;
	public ActorManager encounter;
	public MidiSoundPlayer hints;
	public GameScreen2 screen;
	public OptionsMenu random;
	public EntityLogic particles;
	public DialogController dialogs;
	public GameScreen3 level;
	public SpriteManager spriteRenderer;
	public EffectDispatcher controller;
	/**
	 * Holds the active panel, the two-slot message log, the result tally state and the unit marker
	 * sprite, all shared across the handlers below.
	 */
	public Session session = new Session();
	public BattleHud hud = new BattleHud();
	/**
	 * One label per result row, indexed by row 0 to 4 in drawStageResult, so the order must match
	 * that method's switch.
	 */
	private String[] statLabels = new String[]{
			"\u51fb\u6740\u5f97\u5206", "\u8fde\u51fb\u5f97\u5206", "\u4f24\u8840\u51cf\u5206",
			"\u65f6\u95f4\u5f97\u5206", "\u4efb\u52a1\u5f97\u5206"
	};
	/**
	 * Integer thousands of the stage total, set on each drawStageResult call and added to
	 * game.session.bonus when the result closes without starting a chapter; for example a total of
	 * 2790 stores 2.
	 */
	private static int bonusScore;

	public BattleScene() {
		// Only screen is set here; every other reference field must be assigned from outside
		// before any method runs.
		screen = GameScreen2.instance;
	}

	public final boolean handleKey(KeyEvent event) {
		// Returns whatever handler the dispatcher picks for panel session.panel.value; panel 1 is
		// pushed by openMenu and panel 2 by the -2 key.
		return eventDispatcher.dispatchKeyEvent(3, session.panel.value, event);
	}

	public final void update() {
		eventDispatcher.dispatchUpdate(3, session.panel.value);
	}

	public final void render(int slot) {
		eventDispatcher.dispatchRender(3, session.panel.value, slot);
	}

	public final void drawHealthBar() {
		// The red fill spans a 62-pixel track: hp 50 of max 100 gives 62*50/100-2 = 29 pixels,
		// clamped to 0..62, and no fill is drawn when hp is 0 or less.
		int value = game.party.leader.hp;
		int maxValue = game.maxHp();
		// The three bars sit at -103, -27 and +55 from screen centre, 76 pixels apart, each 7
		// pixels above the bottom edge.
		int barX = (GameScreen2.screenWidth >> 1) - 103;
		int barY = GameScreen2.screenHeight - 7;
		int fillWidth = 62 * value / maxValue - 2;
		if (value < 0) value = 0;
		if (fillWidth > 62) fillWidth = 62;
		else if (fillWidth < 0) fillWidth = 0;
		// The label image sits 14 pixels left of the track and 6 above it; the dark 62x5 track is
		// then drawn with a 1-pixel inset fill.
		uiRenderer.drawImage(strings.getImage(1262), barX - 14, (barY - 1) - 5);
		graphics.setColor(0, 0, 16);
		graphics.fillRect(barX, barY, 62, 5);
		if (value > 0) {
			graphics.setColor(Graphics2.rgb(255, 0, 85), 0, 16);
			graphics.fillRect(barX + 1, barY + 1, fillWidth, 3);
		}
	}

	/**
	 * Same layout and fill arithmetic as drawHealthBar, using the player's reserve against maxMp
	 * and a blue fill.
	 */
	public final void drawManaBar() {
		int value = game.player.reserve;
		int maxValue = game.maxMp();
		int barX = (GameScreen2.screenWidth >> 1) - 27;
		int barY = GameScreen2.screenHeight - 7;
		int fillWidth = 62 * value / maxValue - 2;
		if (value < 0) value = 0;
		if (fillWidth > 62) fillWidth = 62;
		else if (fillWidth < 0) fillWidth = 0;
		// Resets graphics state before the icon so a colour left by the previous bar does not
		// carry over.
		graphics.resetState();
		uiRenderer.drawImage(strings.getImage(1257), barX - 15, (barY - 1) - 5);
		graphics.setColor(0, 0, 16);
		graphics.fillRect(barX, barY, 62, 5);
		if (value > 0) {
			graphics.setColor(Graphics2.rgb(0, 146, 255), 0, 16);
			graphics.fillRect(barX + 1, barY + 1, fillWidth, 3);
		}
	}

	public final void drawExpBar() {
		int value = this.game.player.xp;
		// The bar's maximum is the experience required for the player's current level, so the fill
		// restarts from empty after each level change.
		int maxValue = CombatController.expForLevel(this.game.player.level);
		int barX = (GameScreen2.screenWidth >> 1) + 55;
		int barY = GameScreen2.screenHeight - 7;
		int fillWidth = 62 * value / maxValue - 2;
		if (value < 0) value = 0;
		if (fillWidth > 62) fillWidth = 62;
		else if (fillWidth < 0) fillWidth = 0;
		graphics.resetState();
		uiRenderer.drawImage(strings.getImage(1258), barX - 21, (barY - 1) - 5);
		graphics.setColor(0, 0, 16);
		graphics.fillRect(barX, barY, 62, 5);
		if (value > 0) {
			graphics.setColor(Graphics2.rgb(255, 219, 0), 0, 16);
			graphics.fillRect(barX + 1, barY + 1, fillWidth, 3);
		}
	}

	public final void resetCombo() {
		// A value of -1 marks a slot as empty; drawMessages skips any slot whose value is
		// negative.
		session.messageCount = 0;
		session.messageValues[0] = -1;
		session.messageValues[1] = -1;
	}

	public final void handleDefaultKey(int code, int value) {
		// Pushes a new message into slot 0 with no extra value, moving the older one down to slot
		// 1; messageCount rises to at most 2.
		session.messageCount++;
		if (session.messageCount >= 2) session.messageCount = 2; //最多两条信息
		// The loop body runs exactly once and copies slot 0 into slot 1, so whatever was in slot 1
		// is dropped.
		for (int shift = 0; shift <= 0; shift++) { //最多显示之前的一条信息
			session.messageValues[1] = session.messageValues[0];
			session.messageExtras[1] = session.messageExtras[0];
			session.messageTypes[1] = session.messageTypes[0];
			session.messageTicks[1] = session.messageTicks[0];
		}
		// Values are narrowed to short, so anything beyond the short range wraps before it is
		// shown.
		session.messageValues[0] = (short)value;
		session.messageExtras[0] = 0;
		session.messageTypes[0] = (short)code;
		// A zero tick restarts the display timer that drawMessages counts up to 30.
		session.messageTicks[0] = 0; //进入计数
	}

	public final void handleSelectKey(int code, int value, int extra) {
		// Same two-slot push as handleDefaultKey, but also stores an extra value that types 11 to
		// 16 print after the main value, for example 3 and 5 give "3/5" for type 11.
		session.messageCount++;
		if (session.messageCount >= 2) session.messageCount = 2; //最多两条信息
		for (int shift = 0; shift <= 0; shift++) { //最多显示之前的一条信息
			session.messageValues[1] = session.messageValues[0];
			session.messageExtras[1] = session.messageExtras[0];
			session.messageTypes[1] = session.messageTypes[0];
			session.messageTicks[1] = session.messageTicks[0];
		}
		session.messageValues[0] = (short)value;
		session.messageExtras[0] = (short)extra;
		session.messageTypes[0] = (short)code;
		session.messageTicks[0] = 0; //进入计数
	}

	private void drawMessages() {
        String message = "";
		// Slot 0 is drawn at y 36 and slot 1 at y 51, because y advances by 15 whether or not a
		// slot is shown.
		int y = 36;
		for (int slot = 0; slot < 2; slot++) {
			// A negative value marks an empty slot, so a message posted with a negative value is
			// never drawn.
			if (session.messageValues[slot] >= 0) {
				switch (session.messageTypes[slot]) {
				default:
					break;
				case 0:
					textBox.setColor(Graphics2.rgb(255, 109, 170));
					message = "\u9b54\u6cd5\u503c\u4e0d\u8db3\u3002" /* 魔法值不足 */;
					break;
				case 1:
					textBox.setColor(Graphics2.rgb(255, 109, 170));
					message = "\u4e0d\u80fd\u4f7f\u7528\u3002" /* 不能使用 */;
					break;
				case 2:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					// Type 2 treats the value as an item id and shows the item name in brackets
					// when getItemName finds one.
					if (uiRenderer.getItemName(session.messageValues[slot]) != null) message = new StringBuffer("\u83b7\u5f97[").append(uiRenderer.getItemName(session.messageValues[slot])).append("]").toString();
					break;
				case 5: //空栏不足
					textBox.setColor(Graphics2.rgb(255, 109, 170));
					message = "\u7a7a\u680f\u4e0d\u8db3" /* 空栏不足 */;
					break;
				case 6:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u83b7\u5f97").append(session.messageValues[slot]).append("\u6280\u80fd\u70b9").toString();
					break;
				case 7:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u83b7\u5f97").append(session.messageValues[slot]).append("\u7ecf\u9a8c\u503c").toString();
					break;
				case 8:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u83b7\u5f97").append(session.messageValues[slot]).append("\u91d1\u5e01").toString();
					break;
				case 9: //副武器升级
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = "\u526f\u6b66\u5668\u5347\u7ea7" /* 副武器升级 */;
					break;
				case 10:
					// The substring takes the single character at index value: room 0 shows "1",
					// room 8 shows "9" and room 9 shows "0".
					String digits = "12345678900000000000000000";
					// The stage key is chapter*100 + stage*10; chapter 2, stage 3 looks up 230,
					// and the stage's name comes before the digit.
					int idx = monsterTable.findStageIndex(game.player.chapter * 100 + game.player.stageCursor.value * 10);
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer(String.valueOf(monsterTable.stages[idx].name))
					.append(" - ").append(digits.substring(session.messageValues[slot], session.messageValues[slot] + 1)).toString();
					break;
				case 11:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u5df2\u7834\u574f\u673a\u5668\u8bbe\u5907 ").append(session.messageValues[slot]).append("/").append(session.messageExtras[slot]).toString();
					break;
				case 12:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u5df2\u7834\u574f\u7ec6\u80de").append(session.messageValues[slot]).append("-").append(session.messageExtras[slot]).toString();
					break;
				case 13:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u5df2\u7834\u5730\u4e0b\u6b66\u5668\u5e93").append(session.messageValues[slot]).append("-").append(session.messageExtras[slot]).toString();
					break;
				case 14:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u5bc6\u5ba4\u94a5\u5319").append(session.messageValues[slot]).append("-").append(session.messageExtras[slot]).toString();
					break;
				case 15:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u6d88\u706d\u9b54\u65cf\u6218\u58eb").append(session.messageValues[slot]).append("-").append(session.messageExtras[slot]).toString();
					break;
				case 16:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u51b0\u5fa1\u82f9\u679c").append(session.messageValues[slot]).append("-").append(session.messageExtras[slot]).toString();
					break;
				case 17:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = "\u5df2\u4fdd\u5b58\u3002";
					break;
				case 18:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = "\u4e0d\u80fd\u4fdd\u5b58\u3002";
					break;
				case 19:
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					message = new StringBuffer("\u83b7\u5f97").append(session.messageValues[slot]).append("\u4e2a\u6e38\u620f\u5e01").toString();
					break;
				}
				// Each message wraps at 170 pixels and is drawn from x 5 with alignment arguments
				// 0 and 3.
				textBox.setWrapWidth(170);
				TextRenderer textRenderer = textBox;
				textRenderer.drawAligned(5, y, message, 0, 3);
				// The tick counts draw calls, so a message shows for 31 frames: it is cleared once
				// its tick passes 30, by setting its value back to -1.
				session.messageTicks[slot]++;
				if (session.messageTicks[slot] > 30) {
					session.messageTicks[slot] = 0;
					session.messageValues[slot] = -1;
				}
			}
			y += 15;
		}
	}

	/**
	 * Rebuilds the map and places the leader; handleMapSelectKey passes chapter and stage as tileX
	 * and tileY, and the destination room and entry as layer and variant.
	 */
	public final void startBattle(int tileX, int tileY, int layer, int variant) {
		uiRenderer.reset();
		encounter.clear();

		// Dropping the cells and layer cache and clearing ready before mapView.load makes the load
		// rebuild them instead of reusing the previous area's data.
		if (mapView.map.cells != null) mapView.map.cells = null;
		if (mapView.level.layers > 0) mapView.level.layerCache = null;
		mapView.map.ready = false;

		mapView.load(tileX, tileY, layer, mapView.map);
		// Running and frozen flags and the clock are reset so no movement state from the previous
		// area carries into the new one.
		game.player.isRunning = false;
		game.player.isFrozen = false;
		clock.reset();

		// The leader's jump is zeroed and its slot is refreshed before placeActor, so it is placed
		// standing with action state 1 applied.
		ActorManager.setJump(game.party.leader, 0, 0);
		controller.updateSlot(game.gameState.leader.slotId, game.gameState.leader.action, 1);
		game.placeActor(game.party.leader, true);

		// The entry id is stored in playerX as a short.
		game.player.playerX = (short)variant;
		uiRenderer.loadArea(tileX, tileY);
		// Must follow mapView.load, because triggerUnitAt reads the unit list that the load fills.
		triggerUnitAt(variant);
		game.visitArea(tileX, tileY);
	}

	/**
	 * 把队长放到编号相符的入口单位所在格子
	 */
	public final void triggerUnitAt(int unitId) {
		// Scans the five unit slots; the first active unit whose id matches and whose cell does
		// not read 20000 gets the leader, and the loop returns. If no unit qualifies, the leader
		// stays where placeActor put it.
		for (int i = 0; i < 5; i++) {
			MapUnit unit;
			if ((unit = mapView.map.units[i]).active) {
				if (unit.id == unitId) {
					
					// A unit whose cell reads 20000 is skipped, and the scan goes on to later
					// slots.
					int hit = HudRenderer.tileAt(mapView.map, unit.cellX, unit.cellY);
					if (hit != 20000) {
						game.party.leader.cellX = (short)unit.cellX;
						game.party.leader.cellY = (short)unit.cellY;
						encounter.placeAt(game.party.leader, unit.cellX, unit.cellY);
						// The camera is centred horizontally on the leader's middle and vertically
						// on its top coordinate.
						mapView.scrollTo(mapView.level, game.gameState.leader.posX + game.gameState.leader.width / 2, game.gameState.leader.posY);
						return;
					}
				}
			}
		}
	}

	/**
	 * The world advances only when dialogs.advanceCounter returns false and the UI is not busy, so
	 * an open dialog or a busy UI freezes actors, timers and music checks.
	 */
	public final void updateState0() {
		if (!dialogs.advanceCounter()) {
			if (!uiRenderer.isBusy()) {
				// Actors update before the camera follows the leader, so the scroll uses this
				// frame's position; the marker animation and music check run before the world and
				// timer updates.
				encounter.update();
				uiRenderer.update();
				encounter.follow(game.party.leader);
				this.uiRenderer.tick();
				drawEffects();
				updateMusic();
				this.game.updateWorld();
				this.game.updateTimers();
			}
		}
	}

	public final void draw() {
		// Layers are drawn back to front: map, path grid, overlay, actors, HUD, markers, bars,
		// hotkeys, mission timer, messages, popups, top layer, and the dialog box last so it
		// covers everything.
		graphics.clear();
		mapView.draw(mapView.map);

		//移动路径
		if (session.panel.value == 2) {
			// Only on panel 2, every map cell is tinted by its count: red for counts strictly
			// between 10000 and 20000, cyan for exactly 20000, gray for blocking cells other than
			// count 3, and yellow for the leader's cell.
			TileMap worldState;
			// Cells are one eighth of a tile, so a 64-pixel tile gives 8-pixel cells.
			int tileW = (worldState = mapView.level).tileSize >> 3;
			int tileH = worldState.rowHeight >> 3;
			int originX = game.gameState.leader.posX + (game.gameState.leader.width / 2) - 1; //节点坐标
			int originY = game.gameState.leader.posY + game.gameState.leader.height - 3; //人的坐标
			// The offset lines the leader's cell up with its foot point, one pixel left of its
			// centre and three pixels above its bottom edge.
			int offX = originX - game.party.leader.cellX * tileW;
			int offY = originY - game.party.leader.cellY * tileH;
			graphics.resetState();
			for (int row = 0, drawRow = 0; row < worldState.rows; row++, drawRow++) {
				for (int col = 0, drawCol = 0; col < worldState.columns; col++, drawCol++) {
					ThreeSlotState slot = worldState.cells[row * worldState.columns + col];
					if (slot.count > 10000 && slot.count < 20000) {
						graphics.setColor(Graphics2.rgb(255, 0, 0), 0, 16);
						graphics.fillRect(offX + HudRenderer.screenX(mapView.map, tileW * drawCol),
								offY + HudRenderer.screenY(mapView.map, tileH * drawRow),
								tileW, tileH);
					} else if (slot.count == 20000) {
						graphics.setColor(Graphics2.rgb(0, 255, 255), 0, 16);
						graphics.fillRect(offX + HudRenderer.screenX(mapView.map, tileW * drawCol),
								offY + HudRenderer.screenY(mapView.map, tileH * drawRow),
								tileW, tileH);
					} else if (HudRenderer.isBlocking(slot.count)) {
						if (slot.count != 3) {
							graphics.setColor(Graphics2.rgb(128, 128, 128), 0, 16);
							graphics.fillRect(offX + HudRenderer.screenX(mapView.map, tileW * drawCol),
									offY + HudRenderer.screenY(mapView.map, tileH * drawRow),
									tileW, tileH);
						}
					}
					if (game.party.leader.cellX == col && game.party.leader.cellY == row) {
						graphics.setColor(Graphics2.rgb(255, 255, 0), 0, 16);
						// The leader's highlight is two cells tall and extends one cell above its
						// own row.
						graphics.fillRect(offX + HudRenderer.screenX(mapView.map, tileW * drawCol),
								offY + HudRenderer.screenY(mapView.map, tileH * drawRow) - tileH,
								tileW, tileH << 1);
					}
				}
			}
		}

		graphics.resetState();

		if (uiRenderer.overlay.visible) {
			uiRenderer.drawOverlayBackground();
			uiRenderer.drawOverlay();
		}

		encounter.draw();

		uiRenderer.drawHud();

		drawUnitMarkers();
		drawHealthBar();
		drawManaBar();
		drawExpBar();
		//热键显示
		int baseX = clock.offsetX - 57;
		// Five 20x20 slot frames start at offsetX-57 with a 24-pixel pitch, 33 pixels above the
		// bottom edge; the four corners come from images and the edges from 1- and 2-pixel
		// rectangles.
		int baseY = GameScreen2.screenHeight - 33;
		for (int slotIndex = 0; slotIndex < 5; slotIndex++) {
			int w1 = 20;
			int h1 = 20;
			int y = baseY, x = baseX;
			int borderColor = Graphics2.rgb(31, 33, 63);
			graphics.resetState();
			graphics.drawRegion(x, y, 5, 5, strings.getImage(1249), 0, 0);
			graphics.drawRegion(x + w1 - 5, y, 5, 5, strings.getImage(1250), 0, 0);
			graphics.drawRegion(x, y + h1 - 5, 5, 5, strings.getImage(1251), 0, 0);
			graphics.drawRegion(x + w1 - 5, y + h1 - 5, 5, 5, strings.getImage(1248), 0, 0);
			graphics.setColor(0, 0, 16);
			graphics.fillRect(x + 5, y, w1 - 10, 2);
			graphics.setColor(borderColor, 0, 16);
			graphics.fillRect(x + 5, y + 3, w1 - 10, 1);
			graphics.setColor(0, 0, 16);
			graphics.fillRect(x, y + 5, 2, h1 - 10);
			graphics.setColor(borderColor, 0, 16);
			graphics.fillRect(x + 3, y + 5, 1, h1 - 10);
			graphics.setColor(0, 0, 16);
			graphics.fillRect(x + w1 - 2, y + 5, 2, h1 - 10);
			graphics.setColor(0, 0, 16);
			graphics.fillRect(x + 5, y + h1 - 2, w1 - 10, 2);
			graphics.resetState();
			// Stores a 30x44 rectangle for the slot, starting 5 pixels left of and 20 pixels above
			// the frame.
			Dice.setBounds(game.gameState.slotIcons[slotIndex], baseX - 5, baseY - 20, 30, 44);
			//物品热键
			if (game.player.hotkeys[slotIndex].type == 1) {
				// The item is drawn from a fresh copy whose count is replaced with the total of
				// all items of that kind, so the stored record itself is left untouched.
				SaveRecord record = game.findItem(game.player.hotkeys[slotIndex].id);
				SaveRecord copy = new SaveRecord();
				if (record != null) {
					copy.copyFrom(record);
					copy.count = (byte)game.countItems(record.kind);
				} else {
					copy.count = 0;
					// When the item is no longer found, the hotkey is cleared to id and type -1,
					// and an empty copy with count 0 is drawn for this frame.
					game.player.hotkeys[slotIndex].id = -1;
					game.player.hotkeys[slotIndex].type = -1;
				}
				uiRenderer.drawItem(copy, (baseX + 1), baseY);
			//技能热键
			} else if (game.player.hotkeys[slotIndex].type == 2 || game.player.hotkeys[slotIndex].type == 3) {
				short cost;
				short cap;
				// A negative group means the skill belongs to the player's selectedGroup instead
				// of a fixed group.
				if (game.player.hotkeys[slotIndex].group < 0) {
					spriteRenderer.drawFrame(uiRenderer.spriteSet.first, monsterTable.getSkillPower(game.player.selectedGroup, game.player.hotkeys[slotIndex].id), 0, baseX + 10, baseY + 10, false);
					cost = monsterTable.cooldownOf(game.player.selectedGroup, game.player.hotkeys[slotIndex].id);
					cap = game.player.tileSet.cooldowns[monsterTable.getSkillIndex(game.player.selectedGroup, game.player.hotkeys[slotIndex].id)];
				} else {
					spriteRenderer.drawFrame(uiRenderer.spriteSet.first, monsterTable.getSkillPower(game.player.hotkeys[slotIndex].group, game.player.hotkeys[slotIndex].id), 0, baseX + 10, baseY + 10, false);
					cost = monsterTable.cooldownOf(game.player.hotkeys[slotIndex].group, game.player.hotkeys[slotIndex].id);
					cap = game.player.tileSet.cooldowns[monsterTable.getSkillIndex(game.player.hotkeys[slotIndex].group, game.player.hotkeys[slotIndex].id)];
				}
				// The red overlay rises from the slot bottom with height cap*16/cost clamped to
				// 0..15; for example cap 5 and cost 10 give 8 pixels.
				if (cap > 0 && cost > 0) {
					int barH;
					if ((barH = (cap << 4) / cost) < 0) barH = 0;
					if (barH > 15) barH = 15;
					graphics.setColor(Graphics2.rgb(255, 0, 0), 16, 16);
					graphics.fillRect(baseX + 2, baseY + 18 - barH, 16, barH);
				}
			}
			baseX += 24;
		}

		// One label image is drawn per slot at the same 24-pixel pitch, two pixels higher than the
		// frames.
		int iconX = clock.offsetX - 55 + 5;
		baseY -= 2;
		graphics.resetState();
		uiRenderer.drawImageAnchored(iconX + 8, baseY, 0, 0, strings.getImage(1264), 0, 0, 8);
		uiRenderer.drawImageAnchored(iconX + 8 + 24, baseY, 0, 0, strings.getImage(1259), 0, 0, 8);
		uiRenderer.drawImageAnchored(iconX + 8 + 48, baseY, 0, 0, strings.getImage(1260), 0, 0, 8);
		uiRenderer.drawImageAnchored(iconX + 8 + 72, baseY, 0, 0, strings.getImage(1261), 0, 0, 8);
		uiRenderer.drawImageAnchored(iconX + 8 + 96, baseY, 0, 0, strings.getImage(1263), 0, 0, 8);
		//任务剩余时间
		CombatController combat = game;
		// Only the first mission with id 17 or 18 that is neither done nor failed is shown.
		// Remaining seconds are limit*60000 minus elapsed ms, divided by 1000; a 10-minute limit
		// with 125000 ms elapsed gives 475 s, shown as 00 : 07 : 55.
		for (int mi = 0; mi < 3; mi++) {
			if (!combat.player.missions[mi].done && !combat.player.missions[mi].failed
					&& (combat.player.missions[mi].id == 17 || combat.player.missions[mi].id == 18)) {
				int remain;
				int hours = (remain = (combat.data.timeLimit(combat.player.missions[mi].id) * 60 * 1000 - combat.player.elapsed) / 1000) / 3600;
				int rem;
				int minutes = (rem = remain % 3600) / 60;
				int seconds = rem % 60;
				String hh = hours < 10 ? new StringBuffer("0").append(hours).toString() : new StringBuffer().append(hours).toString();
				String mm = minutes < 10 ? new StringBuffer("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
				String ss = seconds < 10 ? new StringBuffer("0").append(seconds).toString() : new StringBuffer().append(seconds).toString();
				String timeText = new StringBuffer("\u4efb\u52a1 ").append(hh).append(" : ").append(mm).append(" : ").append(ss).toString();
				combat.text.setColor(Graphics2.rgb(255, 255, 255));
				combat.text.setWrapWidth(130);
				combat.text.drawAligned(combat.engine.offsetX, 3, timeText, 1, 3);
				// The time limit is checked with the current elapsed time on every frame that the
				// timer is drawn.
				combat.records.checkTimeLimit((byte)combat.player.missions[mi].id, combat.player.elapsed);
				break;
			}
		}
		//提示信息
		drawMessages();

		uiRenderer.drawPopups();
		uiRenderer.drawTopLayer();

		DialogController dialog;

		// Styles 0 to 2 draw plain boxes; any other style draws tutorial text revealed up to
		// progress, in a box 20 pixels taller than the wrapped text.
		if ((dialog = this.dialogs).state.open) {
			int cx = GameScreen2.screenWidth >> 1;
			int cy = GameScreen2.screenHeight >> 1;
			switch (dialog.state.style) {
			case 0:
				dialog.graphics.setColor(Graphics2.rgb(0, 52, 113), 16, 16);
				dialog.graphics.fillRect(cx - 20, cy - 14, 40, 28);
				break;
			case 1:
				dialog.graphics.setColor(Graphics2.rgb(0, 52, 113), 16, 16);
				dialog.graphics.fillRect(0, cy - 4, GameScreen2.screenWidth, 8);
				break;
			case 2:
				dialog.graphics.setColor(Graphics2.rgb(0, 52, 113), 16, 16);
				dialog.graphics.fillRect(0, cy - 27, GameScreen2.screenWidth, 55);
				break;
			default:
				dialog.graphics.setColor(Graphics2.rgb(0, 52, 113), 8, 16);
				String text = dialog.menu.getTutorialText(dialog.state.dialogId);
				// Caps progress at the text length so drawText never reads past the end of the
				// string.
				if (dialog.state.progress.value > text.length()) dialog.state.progress.value = text.length();
				dialog.text.setWrapWidth(GameScreen2.screenWidth - 20);
				dialog.graphics.fillRect(0, cy - 35, GameScreen2.screenWidth, 20 + dialog.text.measureHeight(text, GameScreen2.screenWidth - 20));
				dialog.text.setColor(Graphics2.rgb(255, 255, 255));
				dialog.text.drawText(text, 10, cy - 25, dialog.state.progress, 0);
				break;
			}
		}
	}

	public final boolean handleBattleKey(KeyEvent event) {
		// A value of 0 marks a key already consumed. The dialog and then the UI get the key first,
		// and if either takes it this method returns false.
		if (event.value == 0) return false;

		if (dialogs.handleKey(event)) return false;

		if (uiRenderer.handleKey(event)) return false;

		// -7 sets the clock to state 2 and -2 pushes panel 2; both are refused while the player is
		// locked, and -2 also while panel 2 is already open.
		switch (event.value) {
		default:
			break;
		case -7:
			if (game.player.isLocked) break;
			clock.moveTo(2);
			return true;
		case -2:
			if (game.player.isLocked || session.panel.value == 2) break;
			uiRenderer.pushState(3, session.panel, 2);
			return true;
		}
		// Any key that reaches here, including a refused -7 or -2, is marked consumed; true is
		// returned only for the two actions above.
		event.value = 0;
		return false;
	}

	public final void onStageClear() {
		// Restarts the tally at row 0 with divisor 10 for drawStageResult, and clears the stage
		// score before it is recomputed.
		session.tallyDivisor = 10;
		session.tallyRow = 0;
		session.stageScore = 0;
		hints.play(6, false, 5);

		int total = 1000;
		// The fixed list of record ids below is reset to 0 before the unlock checks further down.
		Renderer renderer;

		(renderer = this.uiRenderer).resetRecord(9, 0);
		(renderer = this.uiRenderer).resetRecord(10, 0);
		(renderer = this.uiRenderer).resetRecord(11, 0);
		(renderer = this.uiRenderer).resetRecord(12, 0);
		(renderer = this.uiRenderer).resetRecord(13, 0);
		(renderer = this.uiRenderer).resetRecord(14, 0);
		(renderer = this.uiRenderer).resetRecord(15, 0);
		(renderer = this.uiRenderer).resetRecord(16, 0);
		(renderer = this.uiRenderer).resetRecord(17, 0);

		(renderer = this.uiRenderer).resetRecord(18, 0);
		(renderer = this.uiRenderer).resetRecord(19, 0);
		(renderer = this.uiRenderer).resetRecord(20, 0);

		(renderer = this.uiRenderer).resetRecord(34, 0);
		renderer.resetRecord(32, 0);
		renderer.resetRecord(33, 0);
		renderer.resetRecord(35, 0);

		(renderer = this.uiRenderer).resetRecord(106, 0);
		(renderer = this.uiRenderer).resetRecord(109, 0);

		// total = 1000 + kills*140 + combo*30 - cooldown*15 + time bonus + mission score, floored
		// at 0. For kills 10, combo 5, cooldown 4, 200000 ms elapsed and mission score 0, that is
		// 1000+1400+150-60+300+0 = 2790.
		for (int slot = 0; slot < 5; slot++) {
			int delta = 0;

			switch (slot) {
			case 0:
				delta = game.player.kills * 140;
				break;
			case 1:
				delta = game.player.combo * 30;
				break;
			case 2:
				delta = -game.player.cooldown * 15;
				break;
			case 3:
				// Time bands are under 3, 5, 10 and 15 minutes in milliseconds, giving 500, 300,
				// 100 or 0, and -300 from 15 minutes on.
				if (game.player.elapsed < 180000) {
					delta = 500;
				} else if (game.player.elapsed < 300000) {
					delta = 300;
				} else if (game.player.elapsed < 600000) {
					delta = 100;
				} else if (game.player.elapsed < 900000) {
					delta = 0;
				} else {
					delta = -300;
				}
				break;
			case 4:
				delta = this.uiRenderer.missionScore();
				break;
			default:
				break;
			}
			// tallyRow was just set to 0, so only a zero kill score can set the divisor to 0,
			// which hides row 0's in-progress value in drawStageResult.
			if (session.tallyRow == slot && delta == 0) session.tallyDivisor = 0;
			total += delta;
		}

		if (total < 0) total = 0;

		session.stageScore = total;
		// The stage score is added to the running session score here, once per stage clear,
		// independent of the result screen.
		game.session.score += session.stageScore;
		game.player.stageCleared[game.player.chapter][game.player.stageCursor.value] = true;
		BattleScene scene = this;
		BattleScene scene1 = scene;
		boolean allVisited = true;


		// Record 109 unlocks only when every stage slot, up to stageSlotCounts, in all ten
		// chapters is marked visited; the inner loop stops at the first unvisited stage.
		for (int chapter = 0; chapter < 10; chapter++) {
			int stageIndex = 0;
			while (true) {
				StageScreen stage = scene1.layout;
				if (stageIndex < stage.stageSlotCounts[chapter]) {
					if (scene1.game.player.stageVisited[chapter][stageIndex]) {
						stageIndex++;
						continue;
					} else {
						allVisited = false;
					}
				}
				break;
			}
		}

		if (allVisited) {
			scene.uiRenderer.unlockRecord(109, 0);
		}

		if (game.player.chapter == 2 && game.player.stageCursor.value == 9) {
			scene.uiRenderer.unlockRecord(82, 0);
		} else if (game.player.chapter == 1 && game.player.stageCleared[game.player.chapter][8] && game.player.stageCleared[game.player.chapter][9]) {
			scene.uiRenderer.unlockRecord(107, 0);
		}
		CombatController combat = game;
		int doneCount = 0;

		// The stage counts as completed when the number of done missions equals the number with id
		// above 0, which also holds when no mission is set.
		for (int mi = 0; mi < 3; mi++) {
			if (combat.player.missions[mi].done) {
				doneCount++;
			}
		}

		int doneCount2 = doneCount;
		CombatController combat2 = game;
		int activeCount = 0;

		for (int mi2 = 0; mi2 < 3; mi2++) {
			if (combat2.player.missions[mi2].id > 0) {
				activeCount++;
			}
		}

		if (doneCount2 == activeCount) {
			game.player.stageCompleted[game.player.chapter][game.player.stageCursor.value] = true;

			if (game.player.chapter == 2 && game.player.stageCursor.value == 0) {
				scene.uiRenderer.unlockRecord(52, 0);
			}
			BattleScene scene2 = scene;
			boolean allDone = true;
			int idx = 0;
			// Checks every stage slot of the current chapter; when all are completed, a
			// per-chapter record is unlocked for chapters 0 to 8, and chapter 9 has none.
			while (true) {
				StageScreen stage = scene2.layout;
				short city = scene2.game.player.chapter;
				if (idx >= stage.stageSlotCounts[city]) break;
				if (!scene2.game.player.stageCompleted[scene2.game.player.chapter][idx]) {
					allDone = false;
					break;
				}
				idx++;
			}

			if (allDone) {
				switch (game.player.chapter) {
				case 0: 
					scene.uiRenderer.unlockRecord(60, 0); 
					break;
				case 1:
					scene.uiRenderer.unlockRecord(56, 0);
					break;
				case 2:
					scene.uiRenderer.unlockRecord(53, 0);
					break;
				case 3:
					scene.uiRenderer.unlockRecord(54, 0);
					break;
				case 4:
					scene.uiRenderer.unlockRecord(55, 0);
					break;
				case 5:
					scene.uiRenderer.unlockRecord(57, 0);
					break;
				case 6:
					scene.uiRenderer.unlockRecord(59, 0);
					break;
				case 7:
					scene.uiRenderer.unlockRecord(58, 0);
					break;
				case 8:
					scene.uiRenderer.unlockRecord(61, 0);
					break;
				}
			}
		}
	}

	public final void drawStageResult() {
		// Recomputes the tally on every draw, so results shown always follow the player's current
		// counters and bonusScore is refreshed each frame.
		int total = 0;
		bonusScore = 0;
		this.uiRenderer.drawResultBackground();
		this.uiRenderer.drawImageAnchored(clock.offsetX, clock.offsetY - 72, 0, 0, this.strings.getImage(1278), 0, 0, 4);
		this.uiRenderer.drawButton(clock.offsetX - 72, clock.offsetY - 60, 144, 100, 3, false);

		// Rows before tallyRow show their full value, the row equal to tallyRow shows
		// value/tallyDivisor while the divisor is above 0, and later rows are not drawn.
		for (int row = 0; row < 5; row++) {
			int value = 0;
			switch (row) {
			case 0:
				value = game.player.kills * 140;
				break;
			case 1:
				value = game.player.combo * 30;
				break;
			case 2:
				// The cooldown row holds a positive amount here and is subtracted from the total
				// below.
				value = game.player.cooldown * 15;
				break;
			case 3:
				if (game.player.elapsed < 180000) {
					value = 500;
				} else if (game.player.elapsed < 300000) {
					value = 300;
				} else if (game.player.elapsed < 600000) {
					value = 100;
				} else if (game.player.elapsed < 900000) {
					value = 0;
				} else {
					value = -300;
				}
				break;
			case 4:
				value = this.uiRenderer.missionScore();
				break;
			default:
				break;
			}

			if (session.tallyRow == row && value == 0) {
				session.tallyDivisor = 0;
			}

			if (session.tallyRow == row && session.tallyDivisor > 0) {
				textBox.setColor(Graphics2.rgb(255, 255, 255));
				textBox.drawString(clock.offsetX - 60, clock.offsetY - 55 + row * 20, statLabels[row]);
				if (row < 4) {
					graphics.drawLine(clock.offsetX - 67, clock.offsetY - 40 + row * 20, clock.offsetX + 60, clock.offsetY - 40 + row * 20);
				}
				this.uiRenderer.drawButton(clock.offsetX + 20, clock.offsetY - 57 + row * 20, 48, 14, 5, false);
				// A negative value on the row being tallied shows as 0.
				if (value < 0) {
					this.uiRenderer.drawNumber(0, clock.offsetX + 60, clock.offsetY - 54 + row * 20, this.strings.getImage(1245), 1, 2);
				} else {
					this.uiRenderer.drawNumber(value / session.tallyDivisor, clock.offsetX + 60, clock.offsetY - 54 + row * 20, this.strings.getImage(1245), 1, 2);
				}
			} else if (session.tallyRow > row) {
				int textW;
				textBox.setColor(Graphics2.rgb(255, 255, 255));
				textBox.drawString(clock.offsetX - 60, clock.offsetY - 55 + row * 20, statLabels[row]);
				if (row < 4) {
					graphics.drawLine(clock.offsetX - 67, clock.offsetY - 40 + row * 20, clock.offsetX + 60, clock.offsetY - 40 + row * 20);
				}
				this.uiRenderer.drawButton(clock.offsetX + 20, clock.offsetY - 57 + row * 20, 48, 14, 5, false);
				if (value < 0) {
					// A negative value on a finished row shows its magnitude, with a 4x1 bar
					// placed left of the digits using the width that drawNumber returns.
					textW = this.uiRenderer.drawNumber(-value, clock.offsetX + 60, clock.offsetY - 54 + row * 20, this.strings.getImage(1245), 1, 2);
					graphics.setColor(Graphics2.rgb(255, 255, 255), 0, 16);
					textBox.setColor(Graphics2.rgb(255, 255, 255));
					graphics.fillRect(clock.offsetX + 60 - textW - 3, clock.offsetY - 54 + 3 + row * 20, 4, 1);
				} else {
					this.uiRenderer.drawNumber(value, clock.offsetX + 60, clock.offsetY - 54 + row * 20, this.strings.getImage(1245), 1, 2);
				}
			}
			if (row == 2) {
				total -= value;
			} else {
				total += value;
			}
		}

		// Same 1000 base and floor at 0 as onStageClear; a total of 2790 gives bonusScore 2.
		total += 1000;
		if (total < 0) total = 0;
		bonusScore = total / 1000;

		this.uiRenderer.drawImage(this.strings.getImage(1279), clock.offsetX - 70, clock.offsetY + 45);
		this.uiRenderer.drawButton(clock.offsetX - 72, clock.offsetY + 58, 144, 23, 3, false);
		// The total row follows the same rule as the other rows, using 5 as its row index.
		if (session.tallyRow == 5 && session.tallyDivisor > 0) {
			this.uiRenderer.drawNumberAnchored(total / session.tallyDivisor, clock.offsetX + 55, clock.offsetY + 63, 1, 
					this.strings.getImage(1245), null, 8, 2);
		} else if (session.tallyRow > 5) {
			this.uiRenderer.drawNumberAnchored(total, clock.offsetX + 55, clock.offsetY + 63, 1, 
					this.strings.getImage(1245), null, 8, 2);
		}
		this.uiRenderer.drawPopups();
		this.uiRenderer.drawTopLayer();
	}

	public final boolean handleResultKey(KeyEvent event) {
		// Each press of -7, -5 or 53 before tallyRow passes 5 reveals one more row and resets the
		// divisor to 10; from row 0 it takes six presses, and the seventh closes the result.
		if (event.value == 0) return false;
		switch (event.value) {
		case -7:
		case -5:
		case 53: //任务结束
			if (session.tallyRow > 5) {
				boolean allowMove2 = false;
				boolean moveOk2 = true;
				int result = 0;
				// Closing the result restores full hp and mp and stores the result before any
				// progression change.
				game.setHp(game.maxHp());
				game.setMp(game.maxMp());
				game.storeStageResult();

				CombatController combat = this.game;
				short cityId = this.game.player.chapter;
				int areaId = this.game.player.stageCursor.value;
				short cityIdCopy = cityId;
				CombatController combatAlias = combat;
				// A chapter of 10 or more, a stage above 9, or a winning player skips the
				// progression table, leaving result 0, so bonusScore is banked.
				if (cityIdCopy >= 10 || areaId > 9) {
					allowMove2 = false;
				} else if (combatAlias.player.isWinner) {
					allowMove2 = false;
				} else {
					// Each chapter lists stages that jump elsewhere (visitArea and unlockStage) or
					// stop the default advance; setting allowMove2 also sets storyStep and makes
					// the result start a chapter. For example chapter 2, stage 4 sets storyStep 2,
					// moves to chapter 3, stage 0, and starts it.
					switch (cityIdCopy) {
					case 0:
						if (areaId == 8) {
							combatAlias.player.storyStep = 7;
							combatAlias.player.chapter = 8;
							combatAlias.player.stageCursor.value = 0;
							allowMove2 = true;
							moveOk2 = false;
							combatAlias.visitArea(8, 0);
							combatAlias.visitArea(7, 4);
							combatAlias.progress.unlockStage(8, 0);
							combatAlias.progress.unlockStage(7, 4);
						}
						break;
					case 1:
						if (areaId == 1 || areaId == 2 || areaId == 3) {
							moveOk2 = false;
						} else if (areaId == 6) {
							combatAlias.player.storyStep = 4;
							allowMove2 = true;
							moveOk2 = false;
							combatAlias.player.chapter = 3;
							combatAlias.player.stageCursor.value = 6;
							combatAlias.visitArea(3, 6);
							combatAlias.progress.unlockStage(3, 6);
						}
						break;
					case 2:
						if (areaId == 4) {
							allowMove2 = true;
							combatAlias.player.storyStep = 2;
							moveOk2 = false;
							combatAlias.player.chapter = 3;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(3, 0);
							combatAlias.progress.unlockStage(3, 0);
						} else if (areaId == 7) {
							moveOk2 = false;
						}
						break;
					case 3:
						if (areaId == 3) {
							moveOk2 = false;
							combatAlias.player.chapter = 4;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(4, 0);
							combatAlias.progress.unlockStage(4, 0);
						} else if (areaId == 5) {
							allowMove2 = true;
							combatAlias.player.storyStep = 3;
							moveOk2 = false;
							combatAlias.player.chapter = 1;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(1, 0);
							combatAlias.progress.unlockStage(1, 0);
						} else if (areaId == 8) {
							moveOk2 = false;
							combatAlias.player.chapter = 4;
							combatAlias.player.stageCursor.value = 5;
							combatAlias.visitArea(4, 5);
							combatAlias.progress.unlockStage(4, 5);
						}
						break;
					case 4:
						if (areaId == 7 || areaId == 8) {
							moveOk2 = false;
						}
						// Stage 8 of this chapter unlocks 76, unlocks 75 unless isOver or isSilent
						// is set, unlocks 111 with waveNo, and unlocks 86 only when all ten gear
						// slots have enhance 0.
						if (areaId == 8) {
							boolean 可合体 = true;

							GameEntityManager fm;
							(fm = combatAlias.records).unlock(76, 0);
							if (!combatAlias.player.isOver && !combatAlias.player.isSilent) {
								fm.unlock(75, 0);
							}
							fm.unlock(111, combatAlias.player.waveNo);
							for (int k = 0; k < 10; k++) {
								if (combatAlias.player.gear[k].enhance != 0) {
									可合体 = false;
									break;
								}
							}
							if (可合体) fm.unlock(86, 0);
						}
						if (areaId != 0) {
							if (areaId == 4) {
								moveOk2 = false;
								combatAlias.player.chapter = 3;
								combatAlias.player.stageCursor.value = 4;
								combatAlias.visitArea(3, 4);
								combatAlias.progress.unlockStage(3, 4);
							} else if (areaId == 8) {
								moveOk2 = false;
								combatAlias.player.chapter = 5;
								combatAlias.player.stageCursor.value = 0;
								combatAlias.visitArea(5, 0);
								combatAlias.progress.unlockStage(5, 0);
							}
						}
						break;
					case 5:
						if (areaId == 3) {
							moveOk2 = false;
							combatAlias.player.chapter = 7;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(7, 0);
							combatAlias.progress.unlockStage(7, 0);
						} else if (areaId == 4 || areaId == 5 || areaId == 8) {
							moveOk2 = false;
						}
						break;
					case 6:
						if (areaId == 2 || areaId == 4) {
							moveOk2 = false;
						} else if (areaId == 3) {
							moveOk2 = false;
							combatAlias.player.chapter = 0;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(0, 0);
							combatAlias.progress.unlockStage(0, 0);
						}
						break;
					case 7:
						if (areaId == 1 || areaId == 2 || areaId == 4 || areaId == 5) {
							moveOk2 = false;
						} else if (areaId == 3) {
							combatAlias.player.storyStep = 6;
							allowMove2 = true;
							moveOk2 = false;
							combatAlias.player.chapter = 6;
							combatAlias.player.stageCursor.value = 0;
							combatAlias.visitArea(6, 0);
							combatAlias.progress.unlockStage(6, 0);
						}
						break;
					case 8:
						if (areaId == 7 || areaId == 8) {
							moveOk2 = false;
						}
						if (areaId == 8) {
							boolean 可合体 = true;

							GameEntityManager fm;
							(fm = combatAlias.records).unlock(76, 0);
							if (!combatAlias.player.isOver && !combatAlias.player.isSilent) {
								fm.unlock(75, 0);
							}
							fm.unlock(111, combatAlias.player.waveNo);
							for (int k = 0; k < 10; k++) {
								if (combatAlias.player.gear[k].enhance != 0) {
									可合体 = false;
									break;
								}
							}
							if (可合体) fm.unlock(86, 0);
						}
						break;
					// Chapter 9 sets storyStep 1 and starts a chapter on every stage without
					// changing the chapter or stage.
					case 9:
						moveOk2 = false;
						combatAlias.player.storyStep = 1;
						allowMove2 = true;
						break;
					default:
						allowMove2 = false;
						break;
					}
					// When no case cleared moveOk2, the cursor advances to the next stage of the
					// same chapter; chapter 5, stage 0 moves to stage 1. This path calls visitArea
					// but not unlockStage.
					if (moveOk2) {
						combatAlias.player.chapter = (short)cityIdCopy;
						combatAlias.player.stageCursor.value = areaId + 1;
						combatAlias.visitArea(cityIdCopy, areaId + 1);
					}
					result = allowMove2 ? 1 : 0;
				}
				// Result 1 starts a chapter through layout; otherwise the bonus from the last
				// drawn result screen is banked. Both paths set clock state 4 and then reset and
				// release the stage.
				if (result != 0) {
					clock.setCurrent(4);
					layout.startChapter();
				} else {
					game.session.bonus += bonusScore;
					clock.setCurrent(4);
				}
				game.resetStage();
				game.releaseStage();
				return true;
			} else {
				session.tallyDivisor = 10;
				session.tallyRow++;
				break;
			}
		}
		return false;
	}

	public final void redraw(int value) {
		// The argument is not used; this only redraws the battle view.
		draw();
	}

	public final boolean handleMenuKey(KeyEvent event) {
		// -7 and -2 pop the menu panel and report the key as handled; every other key is handled
		// as in battle.
		if (event.value == 0) return false;
		boolean closeMenu;
		switch (event.value) {
		case -7:
			closeMenu = true;
			break;
		case -2:
			closeMenu = true;
			break;
		default:
			return handleBattleKey(event);
		}
		if (closeMenu) {
			uiRenderer.popState(3, session.panel);
			return true;
		}
		return false;
	}

	public final boolean handleMapSelectKey(KeyEvent event) {
		// Every path marks the key consumed and returns false; keys other than -7, -5 and 53 move
		// the map list selection.
		if (event.value == 0) return false;
		switch (event.value) {
		case -7:
			uiRenderer.popState(3, session.panel);
			break;
		case -5:
		case 53:
			uiRenderer.popState(3, session.panel);
			// Selection 0 re-enters the battle at the destination room and entry, posts a type 10
			// message that shows the stage name and room digit, and sets the clock to state 6.
			if (session.mapList.selection.value == 0) {
				// Counters reset only when the level script's current opcode is 61 and its scene
				// index equals the room the player is leaving.
				if (level.state.currentOpcode == 61 && level.state.sceneIndex == game.player.room) {
					clock.resetCounters();
				}
				startBattle(game.player.chapter, game.player.stageCursor.value, session.destination.room, session.destination.entry);
				// The room is recorded after startBattle, so the message below shows the new room
				// number.
				game.player.room = session.destination.room;
				resetCombo();
				handleDefaultKey(10, game.player.room);
				clock.moveTo(6);
			}
			break;
		default:
			uiRenderer.handleKey(session.mapList, event);
			break;
		}
		event.value = 0;
		return false;
	}

	public final boolean handleConfirmKey(KeyEvent event) {
		// Only -5 and 53 close this panel; -7 and all other keys go to the map list. The key is
		// always consumed and false returned.
		if (event.value == 0) return false;
		switch (event.value) {
		case -5:
		case 53:
			uiRenderer.popState(3, session.panel);
			break;
		default:
			uiRenderer.handleKey(session.mapList, event);
			break;
		}
		event.value = 0;
		return false;
	}

	public final void openMenu() {
		// Pushes panel 1, after which handleMenuKey sees -7 and -2 as close keys.
		uiRenderer.pushState(3, session.panel, 1);
	}

	public final void drawUnitMarkers() {
		// Markers are skipped only when no script is active and the current opcode is 24.
		if (!level.state.scriptActive && level.state.currentOpcode == 24) return;
		for (int i = 0; i < 5; i++) {
			MapUnit unit;
			if ((unit = mapView.map.units[i]).active) {
				int left = HudRenderer.screenX(mapView.level, unit.cellX * mapView.level.tileSize);
				int top = HudRenderer.screenY(mapView.level, unit.cellY * mapView.level.rowHeight);
				int hit = HudRenderer.tileAt(mapView.map, unit.cellX, unit.cellY);
				// A unit whose cell reads 10000 gets no marker; the others get the shared marker
				// sprite 16 pixels right of the cell's left edge.
				if (hit != 10000) {
					spriteRenderer.drawSprite(session.markerSprite, session.markerAnim, left + 16, top, false);
				}
			}
		}
	}

	// SceneController's name for drawEffects (the marker under the selected unit)
	public final void updateCursor() {
		drawEffects();
	}

	// SceneController's name for updateMusic
	public final void updateTimers() {
		updateMusic();
	}

	public final void drawEffects() {
		// Steps the shared marker animation once per call; updateState0 calls this once per frame.
		spriteRenderer.stepSprite(session.markerSprite, session.markerAnim, true);
	}

	public final void updateMusic() {
		long timestamp = clock.currentTime;

		// A new track can start only with no script running, the leader alive, nothing playing,
		// more than 4000 ms since the last playback started, and option 1 not set to 2.
		if (!level.state.scriptActive && game.gameState.leader.hp > 0) {
			if (!hints.playback.active && timestamp - hints.playback.startTime > 4000L) {
				if (random.getOption(1) != 2) {
					// The key chapter*100 + stage*10 + room gives specific rooms their own track
					// before the chapter default applies. For example chapter 4, stage 4, room 0
					// makes 440 and plays track 3 instead of chapter 4's track 4.
					switch (game.player.chapter * 100 + game.player.stageCursor.value * 10 + game.player.room) {
					default:
						switch (game.player.chapter) {
						default:
							break;
						case 0:
							hints.play(2, true, 1);
							break;
						case 3:
						case 7:
						case 8:
							hints.play(3, true, 1);
							break;
						case 4:
						case 6:
							hints.play(4, true, 1);
							break;
						case 1:
						case 2:
						case 5:
							hints.play(1, true, 1);
							break;
						case 9:
							hints.play(2, true, 1);
							break;
						}
						break;
					case 730:
					case 160:
						hints.play(2, true, 1);
						break;
					case 440:
					case 480:
					case 880:
						hints.play(3, true, 1);
						break;
					case 630:
						hints.play(4, true, 1);
						break;
					}
				}
			}
		}
	}

	public final void setLevelIndex(int levelIndex) {
		session.levelIndex = levelIndex;
	}

	public final void setPhase(int phase) {
		// The phase is narrowed to short when stored.
		session.phase = (short)phase;
	}
}
