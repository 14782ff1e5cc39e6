/**
 * Runs the world-map screen, where the player picks one of ten map spots and then a stage inside
 * it, along with the chapter title and story fade and the pause menu for save, help, settings and
 * exit. The selected spot lives in state.primaryTimer. The two-level camera ease lives in
 * state.easeFrame and state.easeStep. Player progress is read and written through profile.player
 * (unlocked, visited, cleared, stageCursor, storyStep). Each screen pairs a draw method with a key
 * handler, and a handler returns true only after it has switched the navigator to another screen.
 * The renderStateN and similar wrappers at the end forward to these methods under the names
 * SceneController uses.
 */
public final class StageScreen {
	public GameState2 state;
	/**
	 * Map position of each of the ten spots as {x, y} in a 320 by 320 map space, indexed by
	 * state.primaryTimer; updateCamera clamps both values to 0..320 before using them.
	 */
	private short[][] spotCoords;
	/**
	 * Stage count for each area, used by drawStageList as the loop bound and by handleChapterKey
	 * as the cursor range; area 7 lists 7 here but its stages are shown from index 4.
	 */
	public byte[] stageSlotCounts;
	/**
	 * Stage names indexed [area][stage]; areaName reads row 9 whenever the area is 0, so a request
	 * for area 0 returns ship stage names.
	 */
	private String[][] stageNames;
	private String[] menuItemNames;

	/**
	 * One line per spot, indexed by state.primaryTimer and printed by drawShopButton.
	 */
	private String[] areaDescriptions;
	/**
	 * Area titles that appendLocation puts at the front of each location entry.
	 */
	private String[] areaTitles;
	/**
	 * Indexed by storyStep - 1, so drawStageTitle needs storyStep in 1..7 to stay within these
	 * seven entries.
	 */
	private String[] chapterTitles;
	/**
	 * Same indexing as chapterTitles: storyStep - 1 over seven entries.
	 */
	private String[] storyTexts;

	public GameScreen2 screen;
	public CombatController profile;
	public SceneController messenger;
	public SpriteManager painter;
	public Renderer menu;
	public MidiSoundPlayer loader;
	public Graphics2 graphics;
	public Engine navigator;
	public CollisionMap resources;
	public TextRenderer text;
	public Dice overlay;
	public GameScreen audio;
	public OptionsMenu subMenu;
	public CursorSet dialog;
	public SelectMenu popup;
	// the tutorial pop-ups (SceneController opens one when the story reaches step 6)
	public DialogController fader;

	// SceneController's name for state
	public GameState2 data;
	// SceneController's name for profile
	public CombatController gameData;
	// SceneController's name for menu
	public Renderer ui;
	// SceneController's name for painter
	public SpriteManager animator;
	// SceneController's name for messenger
	public SceneController controller;
	// SceneController's name for resources
	public CollisionMap images;
	// SceneController's name for graphics
	public Graphics2 renderer;
	// SceneController's name for popup
	public SelectMenu mapView;

	public StageScreen() {
		// data is set to the same object as state, so SceneController code that goes through data
		// sees the same fields.
		state = new GameState2();
		// SceneController's name for state
		data = state;
		spotCoords = new short[][] { { 100, 100 }, { 44, 210 }, { 79, 123 }, { 183, 60 }, { 208, 29 }, { 272, 144 },
				{ 245, 236 }, { 196, 257 }, { 158, 122 }, { 125, 268 } };
		stageSlotCounts = new byte[] { 10, 10, 10, 10, 10, 10, 6, 7, 10, 10 };
		stageNames = new String[][] { { "逃出", "开始" },
				{ "闷热的地域", "潮热的地域", "燥热的地域", "炎热的地域", "酷热的地域", "无法忍受的地域", "杀王阿砍的房间", "火烧的地域", "火山1", "火山2" },
				{ "神秘洞窟", "精灵洞窟-2", "精灵洞窟-3", "精灵洞窟-4", "精灵洞窟-5", "精灵洞窟-6", "精灵洞窟-7", "精灵洞窟-8", "精灵洞窟-9",
						"精灵洞窟-10" },
				{ "变更日期", "北海_1", "北海_2", "北海_3", "北海城外_1", "北海城外_2", "北方边界_1", "北方边界_2", "北方边界_3", "北方边界_4" },
				{ "北海城正门", "3层", "2层", "地下通道", "地下武器库", "西部通道", "接待室大厅", "接待室", "城主的房间", "秘密仓库" },
				{ "神秘圣殿入口", "神秘圣殿大厅", "神秘圣殿内部", "精灵第一个结界", "神秘圣殿深处", "神秘圣殿禁地", "精灵第二个结界", "神秘圣殿禁地内", "神秘圣殿禁地深处",
						"精灵第三个结界" },
				{ "树根", "树根下方", "古老的根", "心脏", "腐烂的根", "勇士之墓" }, { "通往草丛的路", "魔翼族营地", "魔翼族次级阻击线", "魔翼族草丛中心", "修炼之路", "修行之路", "独行之路" },
				{ "地下秘密通道", "岔口", "地下监狱", "大厅", "阶梯1", "阶梯2", "魔使的房间", "4.5层", "封印的中心", "隐身之处" },
				{ "船员", "甲板", "下级船员室", "机关室", "甲板_2", "操控室", "甲板_3", "高级 船员室", "船长室", "瞭望台" } };
		menuItemNames = new String[] { "保存游戏", "游戏说明", "游戏设定", "主菜单" };

		areaDescriptions = new String[] { "魔界第一飞船[克里斯蒂那]。", "[别苏比奥]火山最近开始活跃了。", "是精灵的老巢[精灵洞窟]。", "魔界的北部尽头[北海]。",
				"负责魔界北部防御的[北海域]。", "谁都不知道有多深的[神秘洞窟]。", "魔界大陆所有生命的母亲[生命之源]。", "魔翼族生活的[魔翼族草丛]。", "你要回去的地方是[魔王城]！",
				"是商船[金色阳光号]。可以利用商店买卖和制造物品。" };
		areaTitles = new String[] { "著名的克里斯蒂那", "别苏比奥火山", "精灵洞窟", "北海", "北海城", "神秘洞窟", "生命之源", "魔翼族草丛", "魔王城",
				"商船金色阳光号" };
		chapterTitles = new String[] { "< 少年魔王 >", "< 退色的忠诚 >", "< 火山的神话 >", "< 可怕的传说 >", "< 前情回顾 >", "< 魔王日记>", "< 灭世死神>" };
		storyTexts = new String[] {
				"老魔王拉因哈特被人类勇士杀害后，年少的卡迪鲁耶登上了王位。为了能让一盘散沙的魔界重新团结起来，新魔王准备召集所有魔界的豪族齐聚魔王城……",
				"60年前，北海王率领着北海人与老魔王进行了一场异常艰苦的战争，最终败在了拉因哈特手下。魔王没有杀害北海王反而重用了他，于是北海王发誓要永远效忠于魔王。",
				"传说中的神匠[特鲁曼]拒绝了所有人的请求，因为魔王[拉因哈特]给了他很多钱，订做一个叫做炼狱阎罗钉的神器。",
				"[拉因哈特]登上魔王宝座之后，却要面对着一场天地浩劫，地狱的死神[塔科斯塔]企图毁灭世界，拉因哈特拼尽全力，利用强大的结界，最终将塔科斯塔封印其中。",
				"少年魔王逃出了魔王城,却不断遭受背叛者的追杀,曾经的朋友[北海王]非但没有帮助他,反而趁机谋反.卡迪历经万苦终将[北海王]打败.却也迷失了自己,孤独无助,不知该何去何从……首先简单回顾下剧情和操作方式.",
				"少年魔王逃离了背叛者的魔爪,但尊贵的血统绝不甘于流亡.在魔界饱经风霜后他终于找到了忠诚的拥护者.而魔王城终是卡迪宿命的挑战和归宿.但这熟悉却又陌生的方向,却指向了始料未及的深渊……首先简单回顾下剧情和操作方式. ",
				"造物者给予了世间永恒的光明，却同时分离出了黑暗的死神[塔科斯塔]。一切终究是迎来光明，亦或走向毁灭，世间谁来主宰……" };
		// Only screen is filled in here; the other collaborator fields stay null until they are
		// assigned from outside, and every draw and key method needs them.
		screen = GameScreen2.instance;
	}

	/**
	 * Eases state.offsetX/Y toward (x1 + targetX, y1 + targetY) by easeStep/8 of the remaining
	 * distance on each call. Example: from 0 toward 80, step 1 moves to 10 and step 2 to 10 +
	 * 70*2/8 = 27. Step 8 covers the rest, and easeStep then becomes 9, which updateCamera reads
	 * as "arrived".
	 */
	private void easeCamera(int x1, int y1) {
		// Once past step 8, the method snaps exactly to the destination and holds easeStep at 9,
		// so integer rounding can never leave the offset short.
		if (state.easeStep > 8) {
			state.easeStep = 9;
			state.offsetX = (short) (x1 + state.targetX);
			state.offsetY = (short) (y1 + state.targetY);
			return;
		}
		state.offsetX = (short) (state.offsetX + (x1 - state.offsetX + state.targetX) * state.easeStep / 8);
		state.offsetY = (short) (state.offsetY + (y1 - state.offsetY + state.targetY) * state.easeStep / 8);
		state.easeStep++;
	}

	/**
	 * Draws the map background, the highlight for the selected spot, and the player's marker, all
	 * shifted by the eased camera offset.
	 */
	public final void drawScene() {
		int xx = navigator.offsetX;
		int yy = navigator.offsetY;
		// Marker offsets from the navigator origin for each story step; steps outside 1..6 leave
		// the marker at the origin. updateCamera repeats the same table for spot 0, so both must
		// be changed together.
		switch (profile.player.storyStep) {
		case 1:
			xx = navigator.offsetX + 20;
			yy = navigator.offsetY;
			break;
		case 2:
		case 3:
			xx = navigator.offsetX + 50;
			yy = navigator.offsetY + 60;
			break;
		case 4:
			xx = navigator.offsetX + 100;
			yy = navigator.offsetY + 10;
			break;
		case 5:
			xx = navigator.offsetX + 80;
			yy = navigator.offsetY + 110;
			break;
		case 6:
			xx = navigator.offsetX + 110;
			yy = navigator.offsetY + 100;
			break;
		}
		// Frame 19 is drawn at base + camera + 160, half of the 320-pixel map, and is placed by
		// its middle.
		painter.drawSprite(state.spriteSheet, 19, 0, state.baseX + state.cameraX + 160,
				state.baseY + state.cameraY + 160, false);
		// Spot 0 gets no highlight sprite; its focus is the marker instead.
		if (state.primaryTimer.value != 0) {
			painter.drawSprite(state.spriteSheet, state.stageSprite, navigator.offsetX + state.cameraX,
					navigator.offsetY + state.cameraY, false);
		}
		// Story step 7 hides the marker.
		if (profile.player.storyStep != 7) {
			painter.drawSprite(state.spriteSheet, state.markerSprite, xx + state.cameraX, yy + state.cameraY, false);
		}
	}

	/**
	 * Builds the "第N章" label from storyStep and draws it over a 50-pixel strip.
	 */
	public final void drawChapterBanner() {
		String s = new StringBuffer("第").append(profile.player.storyStep).append("章").toString();
		graphics.resetBlend();
		text.setWidth(screen.screenWidth - 20);
		text.setColor(Graphics2.rgb(255, 255, 255));
		// The strip goes at the top when the selected spot's on-screen y (spot y + baseY +
		// targetY) lies more than 100 pixels below the navigator origin, and at the bottom
		// otherwise, so it stays off the spot. drawShopButton uses the same test.
		if (spotCoords[state.primaryTimer.value][1] + state.baseY + state.targetY > navigator.offsetY + 100) {
			graphics.fillRect(0, 0, screen.screenWidth, 50);
			graphics.resetBlend();
			text.drawText(5, 50, s, 0, 3);
		} else {
			graphics.fillRect(0, screen.screenHeight - 50, screen.screenWidth, 50);
			graphics.resetBlend();
			TextRenderer textrenderer = text;
			int i = screen.screenHeight - 70;
			textrenderer.drawText(5, i, s, 0, 3);
		}
	}

	public final void drawShopButton() {
		// Draws the 80x50 box in the lower-right corner and records its rectangle in state.bounds
		// through Dice.setBounds. The "#" in its label matches the '#' key in handleStageKey,
		// which jumps to spot 9, the merchant ship.
		graphics.setBlend(0, 16, 16);
		graphics.fillRect(screen.screenWidth - 80, screen.screenHeight - 70, 80, 50);
		Dice.setBounds(state.bounds, screen.screenWidth - 80, screen.screenHeight - 70, 80, 50);
		graphics.resetBlend();
		TextRenderer textrenderer = text;
		int i = navigator.offsetX + (screen.screenWidth - 20) / 2;
		int j = screen.screenHeight - 65;
		textrenderer.drawText(i, j, "#:商店", 2, 3);
		// Same top/bottom test as drawChapterBanner, so the description is drawn on the side away
		// from the spot.
		if (spotCoords[state.primaryTimer.value][1] + state.baseY + state.targetY > navigator.offsetY + 100) {
			text.drawString(navigator.offsetX - (screen.screenWidth - 20) / 2, 5, areaDescriptions[state.primaryTimer.value], 0, 0);
		} else {
			text.drawString(navigator.offsetX - (screen.screenWidth - 20) / 2, screen.screenHeight - 40, areaDescriptions[state.primaryTimer.value], 0, 0);
		}
	}

	/**
	 * Prints the name of the stage under the cursor in the selected area, through areaName.
	 */
	private void drawStatusBar() {
		graphics.resetBlend();
		text.setWidth(180);
		text.setColor(Graphics2.rgb(255, 255, 255));
		text.drawString(10, screen.screenHeight - 35, areaName(state.primaryTimer.value, profile.player.stageCursor.value), 0, 0);
	}

	/**
	 * Maps area 0 to row 9 before the lookup; for example, areaName(0, 1) returns
	 * stageNames[9][1], "甲板".
	 */
	private String areaName(int i, int j) {
		if (i == 0) {
			i = 9;
		}
		return stageNames[i][j];
	}

	/**
	 * Frame numbers for the stage sprite are the spot index plus 9; the key handlers use the same
	 * rule when the selection changes.
	 */
	public final void showStageEntry() {
		SpriteManager.setFrame(state.spriteSheet, state.markerSprite, 9);
		SpriteManager.setSpriteFrame(state.spriteSheet, state.stageSprite, state.primaryTimer.value + 9);
		updateCamera();
	}

	/**
	 * Centres the 320x320 map on screen, computes how far the camera may scroll, and eases
	 * cameraX/Y (in sixteenths) and the state offsets (in eighths) toward the selected spot.
	 */
	public final void updateCamera() {
		short spotX = spotCoords[state.primaryTimer.value][0];
		short spotY = spotCoords[state.primaryTimer.value][1];
		short clampedX = spotX;
		StageScreen gscreenupate2 = this;
		// Additive operators bind tighter than >>, so this is (320 - width) / 2. For a 240-wide
		// screen, i = 40 and baseX = -40, and targetX is then kept within -40..40.
		int i = 320 - screen.screenWidth >> 1;
		int j = 320 - screen.screenHeight >> 1;
		gscreenupate2.state.baseX = (short) (screen.screenWidth - 320 >> 1);
		gscreenupate2.state.baseY = (short) (screen.screenHeight - 320 >> 1);
		// On screens wider or taller than 320, the scroll range becomes 0, so the map stays
		// centred.
		if (i < 0) {
			i = 0;
		}
		if (j < 0) {
			j = 0;
		}
		if (clampedX < 0) {
			clampedX = 0;
		} else if (clampedX > 320) {
			clampedX = 320;
		}
		if (spotY < 0) {
			spotY = 0;
		} else if (spotY > 320) {
			spotY = 320;
		}
		// The target offset places the spot on the navigator origin. For example, with offsetX 120
		// and spot 1 at x 44, targetX is 76, which the clamp below cuts to i.
		gscreenupate2.state.targetX = (short) (gscreenupate2.navigator.offsetX - clampedX);
		gscreenupate2.state.targetY = (short) (gscreenupate2.navigator.offsetY - spotY);
		if (gscreenupate2.state.targetX < -i) {
			gscreenupate2.state.targetX = (short) -i;
		}
		if (gscreenupate2.state.targetX > i) {
			gscreenupate2.state.targetX = (short) i;
		}
		// Upward scrolling gets 50 extra pixels of range beyond j; downward scrolling does not.
		if (gscreenupate2.state.targetY < -j - 50) {
			gscreenupate2.state.targetY = (short) (-j - 50);
		}
		if (gscreenupate2.state.targetY > j) {
			gscreenupate2.state.targetY = (short) j;
		}
		// Stage one of the ease: the camera covers easeFrame/16 of the remaining distance on each
		// call and snaps at frame 17. The key handlers reset easeFrame to 0 so each new selection
		// starts again.
		if (gscreenupate2.state.easeFrame > 16) {
			gscreenupate2.state.easeFrame = 17;
			gscreenupate2.state.cameraX = gscreenupate2.state.targetX;
			gscreenupate2.state.cameraY = gscreenupate2.state.targetY;
		} else {
			gscreenupate2.state.cameraX = (short) (gscreenupate2.state.cameraX
					+ (gscreenupate2.state.targetX - gscreenupate2.state.cameraX) * gscreenupate2.state.easeFrame / 16);
			gscreenupate2.state.cameraY = (short) (gscreenupate2.state.cameraY
					+ (gscreenupate2.state.targetY - gscreenupate2.state.cameraY) * gscreenupate2.state.easeFrame / 16);
			gscreenupate2.state.easeFrame++;
		}
		// For spot 0, the second ease aims at the player's marker (the same story-step offsets as
		// drawScene, shifted by +10 and -20) instead of a fixed map point.
		if (state.primaryTimer.value == 0) {
			int k = 0;
			int l = 0;
			switch (profile.player.storyStep) {
			case 1:
				k = 20;
				break;
			case 2:
			case 3:
				k = 50;
				l = 60;
				break;
			case 4:
				k = 100;
				l = 10;
				break;
			case 5:
				k = 80;
				l = 110;
				break;
			case 6:
				k = 110;
				l = 100;
				break;
			}
			easeCamera(navigator.offsetX + k - state.cameraX + 10, navigator.offsetY + l - state.cameraY - 20);
		} else {
			easeCamera(spotCoords[state.primaryTimer.value][0], spotCoords[state.primaryTimer.value][1]);
		}
		painter.setVisible(state.spriteSheet, state.stageSprite, true);
		painter.setVisible(state.spriteSheet, state.markerSprite, true);
		// A '#' press sets paused; the move to screen 5 is held back until easeCamera has arrived
		// (easeStep 9), so the camera finishes travelling to the ship first.
		if (state.paused && state.easeStep == 9) {
			state.paused = false;
			navigator.moveTo(5);
		}
	}

	/**
	 * Key handler for spot selection. It returns true only when it has moved the navigator to
	 * screen 5, and every key is ignored while a '#' jump is in progress.
	 */
	public final boolean handleStageKey(KeyEvent event) {
		if (state.paused) {
			return false;
		}
		switch (event.value) {
		case -7:
			menu.showPage(9, state.menuId, 6);
			return false;

		// Confirm key. Spot 9 leaves for screen 5 at once. For an unlocked spot, it stores the
		// area in playerY, puts stageCursor on that area's first stage (4 for area 7), sets the
		// fade to 32 and opens page 3. A locked spot does nothing.
		case -5:
		case 53:
			state.easeStep = 0;
			if (state.primaryTimer.value == 9) {
				navigator.moveTo(5);
				return true;
			}
			if (profile.player.unlocked[state.primaryTimer.value]) {
				profile.player.playerY = (short) state.primaryTimer.value;
				if (state.primaryTimer.value == 7) {
					profile.player.stageCursor.value = 4;
				} else {
					profile.player.stageCursor.value = 0;
				}
				state.fade = 32;
				menu.openPage(9, state.menuId, 3);
			}
			return false;

		// Moves to the previous spot (Renderer.moveIndex over 10) and resets both ease counters,
		// so the camera glides from where it is now.
		case 50: // '2'
		case -3:
		case -1:
		case 52: // '4'
			Renderer.moveIndex(state.primaryTimer, 10, false);
			SpriteManager.setSpriteFrame(state.spriteSheet, state.stageSprite, state.primaryTimer.value + 9);
			state.easeFrame = 0;
			state.easeStep = 0;
			return false;

		case 56: // '8'
		case -2:
		case -4:
		case 54: // '6'
			Renderer.moveIndex(state.primaryTimer, 10, true);
			SpriteManager.setSpriteFrame(state.spriteSheet, state.stageSprite, state.primaryTimer.value + 9);
			state.easeFrame = 0;
			state.easeStep = 0;
			return false;

		// Jumps to spot 9. A second press while already there leaves immediately; otherwise
		// updateCamera does the leaving once the ease ends.
		case 35: // '#'
			if (state.primaryTimer.value == 9) {
				navigator.moveTo(5);
				return true;
			}
			state.primaryTimer.value = 9;
			state.easeFrame = 0;
			state.easeStep = 0;
			state.paused = true;
			SpriteManager.setSpriteFrame(state.spriteSheet, state.stageSprite, state.primaryTimer.value + 9);
			return false;

		// Only works when setKeyHeld(true) has been called. It toggles the visited flag of the
		// spot's stage 0: clearing it directly, but setting it through profile.visitArea.
		case 42: // '*'
			if (state.hasItem) {
				if (profile.player.visited[state.primaryTimer.value][0]) {
					profile.player.visited[state.primaryTimer.value][0] = false;
				} else {
					profile.visitArea(state.primaryTimer.value, 0);
				}
			}
			return false;
		}
		return false;
	}
	/**
     * Fills the whole screen using the current fade level.
     */
    public final void drawBackground() {
        // handleStageKey sets state.fade to 32 just before it opens page 3, so this fill draws at
        // that level.
        graphics.setBlend(0, state.fade, 16);
        graphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
    }

    /**
     * Fills the whole screen using the current fade level.
     */
    public final void drawFullBackground() {
        graphics.setBlend(0, state.fade, 16);
        graphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
    }

    /**
     * Resets the selection sprite to its first frame.
     */
    public final void clearCursor() {
        SpriteManager.setFrame(state.spriteSheet, state.selectionSprite, 0);
    }
	/**
	 * Draws the row of stage tiles for the selected area, 50 pixels apart, with badges for cleared
	 * and unvisited stages and a bobbing cursor with side arrows.
	 */
	public final void drawStageList() {
		int i = 0;
		int j = navigator.offsetX - 80;
		// vertical bob offsets for the selected tile, indexed by the phase counter
		int offsets[] = new int[11];
		// Index 0 and index 10 stay 0; state.phaseCounter indexes this table, so it must stay
		// within 0..10.
		offsets[1] = 2;
		offsets[2] = 3;
		offsets[3] = -2;
		offsets[4] = -3;
		offsets[5] = -4;
		offsets[6] = -3;
		offsets[7] = -2;
		offsets[8] = 3;
		offsets[9] = 2;
		int offsetTable[] = offsets;
		int indicatorX;
		// Area 7 starts its row at stage 4, so the cursor x is measured from stage 4 there.
		if (state.primaryTimer.value == 7) {
			indicatorX = (j + (profile.player.stageCursor.value - 4) * 50);
		} else {
			indicatorX = (j + profile.player.stageCursor.value * 50);
		}

		// scroll the row left so the selected tile stays on screen
		if (indicatorX > screen.screenWidth - 50) {
			j = j - (profile.player.stageCursor.value - (screen.screenWidth - 50 - j) / 50) * 50;
			indicatorX = (j + profile.player.stageCursor.value * 50);
		}
		// Picks the tile frame for each area; areas 2 and 5 use the same frame, and so do areas 4
		// and 9.
		switch (state.primaryTimer.value) {
		case 0: // '\0'
			i = 1287;
			break;

		case 1: // '\001'
			i = 1292;
			break;

		case 2: // '\002'
			i = 1290;
			break;

		case 3: // '\003'
			i = 1286;
			break;

		case 4: // '\004'
			i = 1285;
			break;

		case 5: // '\005'
			i = 1290;
			break;

		case 6: // '\006'
			i = 1289;
			break;

		case 7: // '\007'
			i = 1288;
			break;

		case 8: // '\b'
			i = 1304;
			break;

		case 9: // '\t'
			i = 1285;
			break;
		}
		graphics.setBlend(0, 12, 16);
		graphics.fillRect(0, navigator.offsetY - 40, screen.screenWidth, 80);
		graphics.resetBlend();
		int numStages = stageSlotCounts[state.primaryTimer.value];
		int startIdx = state.primaryTimer.value == 7 ? 4 : 0;
		for (int idx = startIdx; idx < numStages; idx++) {
			if (profile.player.stageCursor.value == idx) {
				menu.drawTile(j, (navigator.offsetY + 10) + offsetTable[state.phaseCounter], 0, 0,
						resources.getFrame(i), 0, 0, 1);
			} else {
				menu.drawTile(j, navigator.offsetY + 10, 0, 0, resources.getFrame(i), 0, 0, 1);
			}
			// A cleared stage gets frame 1808 above it, and an unvisited stage gets frame 1293. A
			// stage that is visited but not cleared gets no badge.
			if (profile.player.cleared[state.primaryTimer.value][idx]) {
				menu.drawTile(j, navigator.offsetY - 15, 0, 0, resources.getFrame(1808), 0, 0, 1);
			} else if (!profile.player.visited[state.primaryTimer.value][idx]) {
				menu.drawTile(j, navigator.offsetY - 15, 0, 0, resources.getFrame(1293), 0, 0, 1);
			}
			j += 50;
		}

		painter.drawSprite(state.spriteSheet, state.selectionSprite, indicatorX, navigator.offsetY + 14 + offsetTable[state.phaseCounter], false);
		// The arrow frame depends on state.phase: 1291 in phase 0, 1294 in phases 1 and 2, and
		// 1295 otherwise. The left arrow is drawn with flag 2 and the right arrow with flag 0.
		if (state.phase == 0) {
			graphics.setBlend(0, 0, 2048);
			menu.drawTile(indicatorX - 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1291), 0, 0, 2);
			graphics.resetBlend();
			menu.drawTile(indicatorX + 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1291), 0, 0, 0);
		} else if (state.phase == 1 || state.phase == 2) {
			graphics.setBlend(0, 0, 2048);
			menu.drawTile(indicatorX - 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1294), 0, 0, 2);
			graphics.resetBlend();
			menu.drawTile(indicatorX + 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1294), 0, 0, 0);
		} else {
			graphics.setBlend(0, 0, 2048);
			menu.drawTile(indicatorX - 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1295), 0, 0, 2);
			graphics.resetBlend();
			menu.drawTile(indicatorX + 13, navigator.offsetY + 5
					+ offsetTable[state.phaseCounter], 0, 0, resources.getFrame(1295), 0, 0, 0);
		}
		drawChapterBanner();
		drawStatusBar();
	}

	/**
	 * Key handler for stage selection inside an area. Confirm enters the stage, and only stages
	 * already marked visited can be entered.
	 */
	public final boolean handleChapterKey(KeyEvent event) {
		switch (event.value) {
		case -7:
			menu.openPage(9, state.menuId, 0);
			return false;

		case -5:
		case 53:
			if (state.primaryTimer.value == 9) {
				navigator.moveTo(5);
				return true;
			}
			// Entering copies the stage's cleared flag into hasShield and clears the location text
			// before handing control to screen 1.
			if (profile.player.visited[state.primaryTimer.value][profile.player.stageCursor.value]) {
				profile.player.playerY = (short) state.primaryTimer.value;
				profile.player.hasShield = profile.player.cleared[state.primaryTimer.value][profile.player.stageCursor.value];
				profile.enterStage();
				clearText();
				navigator.setCurrent(1);
				return true;
			}
			break;

		// Area 7 steps with menu.stepCursor and the other areas with Renderer.moveCursor. If
		// hasItem is not set and the new stage is unvisited, the cursor is stepped back the other
		// way.
		case 52: // '4'
		case -3:
			if (state.primaryTimer.value == 7) {
				menu.stepCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], false);
			} else {
				Renderer.moveCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], false);
			}
			if (!state.hasItem
					&& !profile.player.visited[state.primaryTimer.value][profile.player.stageCursor.value]) {
				Renderer.moveCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], true);
			}
			break;

		case 54: // '6'
		case -4:
			if (state.primaryTimer.value == 7) {
				menu.stepCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], true);
			} else {
				Renderer.moveCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], true);
			}
			if (!state.hasItem
					&& !profile.player.visited[state.primaryTimer.value][profile.player.stageCursor.value]) {
				Renderer.moveCursor(profile.player.stageCursor, stageSlotCounts[state.primaryTimer.value], false);
			}
			break;

		// When hasItem is set, this toggles the stage. Un-visiting it also clears its cleared flag
		// and all ten of its item flags, while visiting it goes through profile.visitArea.
		case 42: // '*'
			if (state.hasItem) {
				if (profile.player.visited[state.primaryTimer.value][profile.player.stageCursor.value]) {
					profile.player.visited[state.primaryTimer.value][profile.player.stageCursor.value] = false;
					profile.player.cleared[state.primaryTimer.value][profile.player.stageCursor.value] = false;
					for (int l = 0; l < 10; l++) {
						profile.player.itemFlags[state.primaryTimer.value][profile.player.stageCursor.value][l] = false;
					}

				} else {
					profile.visitArea(state.primaryTimer.value, profile.player.stageCursor.value);
				}
			}
			break;
		}
		return false;
	}

	public final void showChapterBanner() {
		SpriteManager.setFrame(state.spriteSheet, state.selectionSprite, 0);
	}

	/**
	 * Draws a fixed row of ten tiles with profile.player.spawnTimer as the cursor. While the
	 * cursor is below 6, the row scrolls so the indicator stays at origin - 100; from 6 on, the
	 * row stops at a 300-pixel shift and the indicator moves. For example, cursor 7 puts it at
	 * origin - 50.
	 */
	public final void drawMapNodes() {
		int i = 0;
		int j = navigator.offsetX - 100;
		int k = navigator.offsetY;
		int indicatorX;
		if (profile.player.spawnTimer < 6) {
			j -= profile.player.spawnTimer * 50;
			indicatorX = j + profile.player.spawnTimer * 50;
		} else {
			j -= 300;
			indicatorX = j + profile.player.spawnTimer * 50;
		}
		switch (state.primaryTimer.value) {
		case 0: // '\0'
			i = 1287;
			break;

		case 1: // '\001'
			i = 1292;
			break;

		case 2: // '\002'
			i = 1290;
			break;

		case 3: // '\003'
			i = 1286;
			break;

		case 4: // '\004'
			i = 1285;
			break;

		case 5: // '\005'
			i = 1290;
			break;

		case 6: // '\006'
			i = 1289;
			break;

		case 7: // '\007'
			i = 1288;
			break;

		case 8: // '\b'
			i = 1304;
			break;

		case 9: // '\t'
			i = 1285;
			break;
		}
		graphics.setBlend(0, 12, 16);
		graphics.fillRect(0, navigator.offsetY - 40, screen.screenWidth, 80);
		graphics.resetBlend();
		for (int l = 0; l < 10; l++) {
			menu.drawTileAt(resources.getFrame(i), j, k + 10);
			j += 50;
		}

		painter.drawSprite(state.spriteSheet, state.selectionSprite, indicatorX + 23, navigator.offsetY + 14, false);
		drawChapterBanner();
		drawStatusBar();
	}

	/**
	 * Left and right keep spawnTimer within 0..9, which drawMapNodes relies on. Confirm always
	 * switches to screen 1.
	 */
	public final boolean handleLevelKey(KeyEvent event) {
		switch (event.value) {
		case -7:
			menu.openPage(9, state.menuId, 0);
			return false;

		case -5:
		case 53:
			navigator.setCurrent(1);
			return true;

		case 52: // '4'
		case -3:
			profile.player.spawnTimer--;
			if (profile.player.spawnTimer < 0) {
				profile.player.spawnTimer = 0;
			}
			return false;

		case 54: // '6'
		case -4:
			profile.player.spawnTimer++;
			if (profile.player.spawnTimer > 9) {
				profile.player.spawnTimer = 9;
			}
			break;
		}
		return false;
	}

	/**
	 * Restarts the title sequence at phase 0 and picks start frame storyStep + 1.
	 */
	public final void startStageOpen() {
		state.phase = 0;
		state.phaseCounter = 0;
		SpriteManager.setSpriteFrame(state.spriteSheet, state.startPoint, 2 + profile.player.storyStep - 1);
	}

	/**
	 * Draws the chapter title and story text. Each brightness is min(32 - phaseCounter, openWidth
	 * or openHeight) scaled by 255/32; for example, 16 gives 16*255 >> 5 = 127. Phase 3 fades out
	 * a bar, phase 4 fades the whole screen with phaseCounter, and phase 4 draws no text.
	 */
	public final void drawStageTitle() {
		int yOffset = 0;
		// Screens under 240 pixels tall move the text 20 pixels up.
		if (screen.screenHeight < 240) {
			yOffset = -20;
		}
		if (state.phase != 4) {
			graphics.saveState();
		}
		graphics.resetBlend();
		text.setColor(Graphics2.rgb(255, 255, 255));
		text.setWidth(120);
		if (state.phase != 4) {
			int alpha1 = 32 - state.phaseCounter;
			if (alpha1 > state.openWidth) {
				alpha1 = state.openWidth;
			}
			int brightness1 = (alpha1 * 255) >> 5;
			text.setColor(Graphics2.rgb(brightness1, brightness1, brightness1));
			text.drawText(navigator.offsetX, ((navigator.offsetY - 5) - 50) - 30 + yOffset,
					chapterTitles[profile.player.storyStep - 1], 1, 0);
		}
		if (state.phase > 0 && state.phase != 4) {
			int alpha2 = 32 - state.phaseCounter;
			if (alpha2 > state.openHeight) {
				alpha2 = state.openHeight;
			}
			int brightness2 = (alpha2 * 255) >> 5;
			text.setColor(Graphics2.rgb(brightness2, brightness2, brightness2));
			text.drawText(navigator.offsetX - 60, (navigator.offsetY + 30) - 50 - 30 + yOffset,
					storyTexts[profile.player.storyStep - 1], 0, 0);
		}
		if (state.phase != 4) {
			graphics.resetBlend();
			graphics.setAlpha(0);
		}
		graphics.resetBlend();
		if (state.phase == 3) {
			graphics.setAlpha(32 - state.phaseCounter);
			graphics.setBlend(0, 32 - state.phaseCounter, 16);
			graphics.fillRect(54, 75, 140, 10);
		} else if (state.phase == 4) {
			graphics.setAlpha(state.phaseCounter);
			graphics.setBlend(0, state.phaseCounter, 16);
			graphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
		}
		// The prompt appears only under the exact condition handlePopupKey checks before it
		// advances the phase. Story step 5 shows the "return" wording instead of "continue".
		if (state.phase == 2 && state.openHeight == 32 && state.phaseCounter == 0) {
			if (profile.player.storyStep != 5) {
				text.drawText(navigator.offsetX, screen.screenHeight - 30, "按确认键继续", 1, 0);
			} else {
				text.drawText(navigator.offsetX, screen.screenHeight - 30, "按确认键返回", 1, 0);
			}
		}
		graphics.resetBlend();
	}

	/**
	 * Only key -5, not 53, moves phase 2 on to 3, and only once the prompt is showing; every other
	 * key is ignored, and the method always returns false.
	 */
	public final boolean handlePopupKey(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		int i = event.value;
		if (i == -5 && state.phase == 2 && state.openHeight == 32 && state.phaseCounter == 0) {
			state.phase++;
			state.phaseCounter = 0;
		}
		return false;
	}

	/**
	 * Draws the four pause-menu options 26 pixels apart. The selected option uses style 0, and
	 * each box's rectangle is stored in state.slots[k].
	 */
	public final void drawMenuItems() {
		int i = navigator.offsetX - 58;
		int j = navigator.offsetY - 40;
		menu.clearAll();
		for (int k = 0; k < 4; k++) {
			menu.drawOption(i, j, 116, 17,
					k != state.secondaryTimer.value ? ((int) (1)) : ((int) (0)),
					k == state.secondaryTimer.value);
			overlay.drawBox(state.slots[k], i, j, 116, 17);
			text.setColor(Graphics2.rgb(31, 33, 63));
			text.drawText(navigator.offsetX, j + 8, menuItemNames[k], 4, 0);
			j += 26;
		}

	}

	/**
	 * Pause-menu keys. -7 closes the menu, up and down move the selection through the four
	 * options, and confirm acts on the selection.
	 */
	public final boolean handleMenuKey(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		switch (event.value) {
		case -7:
			menu.closePage(9, state.menuId);
			break;

		case -5:
		case 53:
			switch (state.secondaryTimer.value) {
			case 0:
				// Saving sets difficulty to 4 and then calls prepareSave, writeSave and flushSave
				// in that order before showing the "已保存" dialog on page 10.
				profile.player.difficulty = 4;
				profile.prepareSave();
				profile.writeSave();
				profile.flushSave();
				menu.openDialog(state.dialogBox, false, 148, 160, "", "已保存", 0);
				Renderer.setFrame(state.dialogBox.frames[0], 40, 19);
				menu.showPage(9, state.menuId, 10);
				break;

			case 1:
				menu.showPage(9, state.menuId, 7);
				break;

			case 2:
				menu.showPage(9, state.menuId, 8);
				break;

			case 3:
				menu.showPage(9, state.menuId, 9);
				break;
			}
			break;

		case 50: // '2'
		case -1:
			Renderer.moveCursor(state.secondaryTimer, 4, false);
			break;

		case 56: // '8'
		case -2:
			Renderer.moveCursor(state.secondaryTimer, 4, true);
			break;
		}
		return false;
	}

	public final void openPopup() {
		popup.open(0);
	}

	/**
	 * -7 closes the page; every other key is passed to popup, and its return value is passed back.
	 */
	public final boolean handleSubMenuKey(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		switch (event.value) {
		case -7:
			menu.closePage(9, state.menuId);
			return false;
		}
		return popup.handleKey(event);
	}

	public final void updateSubMenu() {
		subMenu.open();
	}

	/**
	 * Clears the menu layer, prints the heading, and lets subMenu draw its options.
	 */
	public final void drawSettings(int i) {
		menu.clearAll();
		text.setColor(Graphics2.rgb(255, 255, 255));
		text.drawText(navigator.offsetX, navigator.offsetY - 70, "游戏设定", 4, 0);
		subMenu.drawOptions();
	}

	/**
	 * Settings keys. -7 calls saveSettings before closing the page, so changes are stored on the
	 * way out.
	 */
	public final boolean handleSaveKey(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		switch (event.value) {
		case -7:
			subMenu.saveSettings();
			menu.closePage(9, state.menuId);
			return false;
		default:
			return subMenu.handleKey(event);
		}
	}

	/**
	 * The dialog starts on selection 1, and handleExitKey only leaves on selection 0, so
	 * confirming without moving just closes the dialog.
	 */
	public final void showExitConfirm() {
		menu.openDialog(state.dialogBox, false, 148, 150, "", "结束游戏回到主菜单吗？", 1);
		Renderer.setFrames(state.dialogBox.frames, 47, 19);
		state.dialogBox.selection.value = 1;
	}

	public final void drawExitConfirm() {
		menu.placeDialog(state.dialogBox, navigator.offsetX - state.dialogBox.width / 2,
				navigator.offsetY - state.dialogBox.height / 2);
	}

	/**
	 * Both -7 and confirm close the page. Only confirm on selection 0 switches to screen 7 and
	 * returns true; other keys move the dialog selection.
	 */
	public final boolean handleExitKey(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		switch (event.value) {
		case -7:
			menu.closePage(9, state.menuId);
			break;

		case -5:
		case 53:
			menu.closePage(9, state.menuId);
			if (state.dialogBox.selection.value == 0) {
				navigator.setCurrent(7);
				return true;
			}
			break;

		default:
			menu.handleDialogKey(state.dialogBox, event);
			break;
		}
		return false;
	}

	/**
	 * Has SceneController render the page behind the menu, then centres the save dialog on the
	 * navigator origin.
	 */
	public final void showSaveResult(int i) {
		messenger.dispatchRender(9, Renderer.lookupMenu(9, state.menuId), i);
		menu.placeDialog(state.dialogBox, navigator.offsetX - state.dialogBox.width / 2,
				navigator.offsetY - state.dialogBox.height / 2);
	}

	/**
	 * Confirm closes the save notice; other keys go to the dialog.
	 */
	public final boolean handleSaveKey2(KeyEvent event) {
		if (event.value == 0) {
			return false;
		}
		switch (event.value) {
		case -5:
		case 53:
			menu.closePage(9, state.menuId);
			break;

		default:
			menu.handleDialogKey(state.dialogBox, event);
			break;
		}
		return false;
	}

	public final void startChapter() {
		menu.showPage(9, state.menuId, 5);
	}

	/**
	 * Empties the location text and marks it unchanged; handleChapterKey calls this each time a
	 * stage is entered.
	 */
	public final void clearText() {
		state.text = "";
		state.dirty = false;
	}

	/**
	 * Adds one "/"-terminated entry and marks the text changed. appendLocation(2, 0) adds "精灵洞窟/",
	 * and appendLocation(3, 2) adds "北海 - 北海_2/". Stage 0 adds only the area title.
	 */
	public final void appendLocation(int i, int j) {
		state.dirty = true;
		if (j == 0) {
			state.text = new StringBuffer(String.valueOf(state.text)).append(areaTitles[i]).toString();
			state.text = new StringBuffer(String.valueOf(state.text)).append("/").toString();
		} else {
			state.text = new StringBuffer(String.valueOf(state.text)).append(areaTitles[i]).toString();
			state.text = new StringBuffer(String.valueOf(state.text)).append(" - ").toString();
			state.text = new StringBuffer(String.valueOf(state.text)).append(areaName(i, j)).toString();
			state.text = new StringBuffer(String.valueOf(state.text)).append("/").toString();
		}
	}

	/**
	 * hasItem lets '*' toggle visited flags and lets the cursor stop on unvisited stages.
	 */
	public final void setKeyHeld(boolean flag) {
		state.hasItem = flag;
	}

	// SceneController's name for clearText
	public final void openMapDialog() {
		clearText();
	}

	// SceneController's name for drawScene
	public final void drawBase() {
		drawScene();
	}

	// SceneController's name for drawChapterBanner
	public final void renderState0() {
		drawChapterBanner();
	}

	// SceneController's name for drawShopButton
	public final void renderCursor() {
		drawShopButton();
	}

	// SceneController's name for drawBackground
	public final void renderState1() {
		drawBackground();
	}

	// SceneController's name for drawFullBackground
	public final void renderState2() {
		drawFullBackground();
	}

	// SceneController's name for drawStageList
	public final void renderState3() {
		drawStageList();
	}

	// SceneController's name for drawMapNodes
	public final void renderState4() {
		drawMapNodes();
	}

	// SceneController's name for drawStageTitle
	public final void renderState5() {
		drawStageTitle();
	}

	// SceneController's name for drawMenuItems
	public final void renderState6() {
		drawMenuItems();
	}

	// SceneController's name for drawSettings
	public final void renderState8(int i) {
		drawSettings(i);
	}

	// SceneController's name for drawExitConfirm
	public final void renderState9() {
		drawExitConfirm();
	}

	// SceneController's name for showSaveResult
	public final void renderState10(int i) {
		showSaveResult(i);
	}

	// BattleScene's name (through CombatController.progress) for appendLocation
	public final void unlockStage(int i, int j) {
		appendLocation(i, j);
	}
}
