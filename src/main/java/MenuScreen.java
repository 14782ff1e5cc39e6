/**
 * Runs the game-over screens. render draws the battle view, either faded or cleared, with the
 * party leader's sprite on top, and showReviveDialog and showCoinRevive draw two-button dialogs
 * over it. Each key handler returns false at once for a zero event value and otherwise acts only
 * on its listed key codes, calling menu.switchPage, openPage or closePage with 4 and stats.sound.
 * The focus of page n lives in stats.layers[n]; handlers move it with Renderer.moveFocus or take
 * it from stats.input after menu.handle. The renderStateN and handleKeyStateN methods forward to
 * these under the numbers SceneController uses.
 */
public final class MenuScreen {
    /**
     * The one session state of this screen; data and spriteSet hold the same reference, so a write
     * through any of the three is seen by all.
     */
    public SessionState stats = new SessionState();
    public GameScreen2 canvasOwner;
    public Renderer menu;
    public BossController inventory;
    public SceneController shop;
    public CombatController game;
    public HudRenderer player;
    public Graphics2 painter;
    public SpriteManager animator;
    public MidiSoundPlayer soundPlayer;
    public BattleScene scene;
    public Engine navigator;
    public TextRenderer graphics;
    public EffectDispatcher effect;

    // SceneController's name for stats
    public SessionState data = stats;
    // GameScreen2's name for stats (it loads the revive animation into spriteSet.frames)
    public SessionState spriteSet = stats;
    // SceneController's name for menu
    public Renderer ui;
    // SceneController's name for shop
    public SceneController controller;
    // SceneController's name for game
    public CombatController gameData;
    // SceneController's name for player
    public HudRenderer view;
    // SceneController's name for painter
    public Graphics2 renderer;
    // GameScreen2's name for animator
    public SpriteManager network;
    // SceneController's name for soundPlayer
    public MidiSoundPlayer music;
    // SceneController's name for scene
    public BattleScene background;
    // SceneController's name for navigator
    public Engine canvas;
    // SceneController's name for graphics
    public TextRenderer font;
    // SceneController's name for effect
    public EffectDispatcher overlay;

    /**
     * Captions of the revive dialog, indexed like stats.layers[1].value: 0 looks for item 1370 and
     * 1 leaves the screen.
     */
    private String[] reviveLabels = {"使用复活石", "游戏结束"};
    /**
     * Captions of the coin dialog, indexed like stats.layers[3].value: handleCoinBuyKey treats 0
     * as paying 100 coins and 1 as closing.
     */
    private String[] coinLabels = {"使用100个游戏币", "返回"};

    public MenuScreen() {
        // GameScreen2.instance must already be set when this screen is built, since it is read
        // only here.
        canvasOwner = GameScreen2.instance;
    }

    // ---- render ----

    // SceneController's name for render
    public final void renderState0(int focusLayer) {
        render(focusLayer);
    }

    // SceneController's name for showReviveDialog
    public final void renderState1(int focusLayer) {
        showReviveDialog(focusLayer);
    }

    // SceneController's name for showCoinRevive
    public final void renderState3(int focusLayer) {
        showCoinRevive(focusLayer);
    }

    /**
     * Paints the layer that both dialogs draw first. Phase 0 shows the scene under a full-screen
     * fill whose second argument is settings.alpha. Other phases clear the view instead, and draw
     * the scores sprite 20 pixels above the leader's spot only when step and alpha are both 0. The
     * leader is drawn last, after the flush, at curX/curY, with its flag true when facingLeft is
     * false.
     */
    public final void render(int focusLayer) {
        if (stats.settings.phase == 0) {
            scene.draw();
            painter.setFill(0, stats.settings.alpha, 16);
            painter.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        } else {
            painter.clear();
            if (stats.settings.step == 0 && stats.settings.alpha == 0) {
                animator.drawSprite(stats.scores, stats.checkpoint, stats.settings.curX, stats.settings.curY - 20, false);
            }
        }
        painter.flush();
        animator.drawSprite(game.gameState.sprites, game.gameState.leader.sprite, stats.settings.curX, stats.settings.curY,
                !game.gameState.leader.facingLeft);
    }

    // ---- Input handlers ----

    // SceneController's name for handleUseKey
    public final boolean handleKeyState0(KeyEvent event) {
        return handleUseKey(event);
    }

    // SceneController's name for handleReviveKey
    public final boolean handleKeyState1(KeyEvent event) {
        return handleReviveKey(event);
    }

    // SceneController's name for handleResumeKey
    public final boolean handleKeyState2(KeyEvent event) {
        return handleResumeKey(event);
    }

    // SceneController's name for handleCoinBuyKey
    public final boolean handleKeyState3(KeyEvent event) {
        return handleCoinBuyKey(event);
    }

    // SceneController's name for handleOptionKey
    public final boolean handleKeyState4(KeyEvent event) {
        return handleOptionKey(event);
    }

    // SceneController's name for handleHelpKey
    public final boolean handleKeyState6(KeyEvent event) {
        return handleHelpKey(event);
    }

    // SceneController's name for handleCoinBuyKey2
    public final boolean handleKeyState7(KeyEvent event) {
        return handleCoinBuyKey2(event);
    }

    // SceneController's name for handleBackKey
    public final boolean handleKeyState8(KeyEvent event) {
        return handleBackKey(event);
    }

    // SceneController's name for handleMenuKey
    public final boolean handleKeyState9(KeyEvent event) {
        return handleMenuKey(event);
    }

    // SceneController's name for handleCancelKey
    public final boolean handleKeyState10(KeyEvent event) {
        return handleCancelKey(event);
    }

    /**
     * Accepts -7, -5 or '5' only when alpha and step are both 0 in phase 1; it then switches to
     * page 1 and returns true. Any other state or key returns false and changes nothing.
     */
    public final boolean handleUseKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -7: case -5: case '5':
                if (stats.settings.alpha != 0 || stats.settings.step != 0 || stats.settings.phase != 1) break;
                menu.switchPage(4, stats.sound, 1);
                return true;
        }
        return false;
    }

    /**
     * Buttons are 116 by 17, starting 30 pixels below the centre and 24 apart. The one whose index
     * equals stats.layers[1].value gets style 0 and the highlight flag, and the other gets style
     * 1. With value 1, the first button is drawn with style 1 at offsetY+30 and the second with
     * style 0 at offsetY+54.
     */
    public final void showReviveDialog(int focusLayer) {
        int x = navigator.offsetX - 58;
        int y = navigator.offsetY + 30;
        render(focusLayer);
        menu.clearBackdrop();
        graphics.setColor(Graphics2.rgb(255, 255, 255));
        graphics.setAlpha(130);
        graphics.drawString(navigator.offsetX - 65, navigator.offsetY - 60, "要使用复活石吗？使用复活石后生命值，魔法值全部恢复到100%。", 0, 0);

        for (int i = 0; i < 2; i++) {
            menu.drawButton(x, y, 116, 17, i == stats.layers[1].value ? 0 : 1, i == stats.layers[1].value);
            graphics.setColor(Graphics2.rgb(31, 33, 63));
            graphics.drawString(navigator.offsetX, y + 8, reviveLabels[i], 4, 0);
            y += 24;
        }
    }

    /**
     * Confirm (-5 or '5') acts on the focused option. -2/'8' and -1/'2' move the focus of
     * stats.layers[1] over its 2 entries, passing true and false.
     */
    public final boolean handleReviveKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                switch (stats.layers[1].value) {
                    case 0:
                        // 1370 is the revive stone item
                        SaveRecord record = game.findItem(1370);
                        // With the item held, the page switches to 2 whether or not menu.isUsable
                        // let it be spent; without it, page 3 is shown.
                        if (record != null) {
                            // Spending empties the record in place: kind and value become -1 and
                            // count becomes 0.
                            if (menu.isUsable(record)) {
                                record.kind = -1;
                                record.value = -1;
                                record.count = 0;
                            }
                            menu.switchPage(4, stats.sound, 2);
                        } else {
                            menu.switchPage(4, stats.sound, 3);
                        }
                        return false;
                    case 1:
                        // Pops this screen, pops once more if the screen now current is 6, and
                        // then makes 7 current.
                        navigator.popCurrent();
                        if (navigator.current == 6) {
                            navigator.popCurrent();
                        }
                        navigator.setCurrent(7);
                        // In hard mode the run restarts. After reset, projectileCount is set to 1,
                        // chapter to 9, the timers are cleared, and isHardMode is written back to
                        // true, so the flag is true when finish runs whatever reset left in it.
                        if (game.player.isHardMode) {
                            game.reset();
                            game.player.projectileCount = 1;
                            game.player.chapter = 9;
                            Renderer.clearTimers(game.session.timers);
                            game.player.isHardMode = true;
                            game.finish();
                        }
                        return true;
                }
                break;
            case -2: case '8':
                Renderer.moveFocus(stats.layers[1], 2, true);
                break;
            case -1: case '2':
                Renderer.moveFocus(stats.layers[1], 2, false);
                break;
        }
        return false;
    }

    /**
     * On confirm, the hero is revived: page 0 opens, HP and MP are set to their maxima, the menu
     * is hidden, sounds stop, hurt and isOver are cleared, and the top screen is popped. Other
     * keys do nothing, and every path returns false.
     */
    public final boolean handleResumeKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                menu.openPage(4, stats.sound, 0);
                scene.triggerUnitAt(game.player.playerX);
                game.setHp(game.maxHp());
                game.setMp(game.maxMp());
                menu.setVisible(false);
                Renderer.refresh(game.stage.hero);
                game.stopAll();
                soundPlayer.stop();
                game.gameState.leader.hurt = 0;
                game.player.isOver = false;
                effect.updateSlot(game.gameState.leader.slotId, game.gameState.leader.action, 1);
                // Actor 0 is stopped only while its action code is 106 or 109; other actions keep
                // running.
                if (game.sprites.actors[0].action.code == 106 || game.sprites.actors[0].action.code == 109) {
                    game.sprites.actors[0].active = false;
                    game.sprites.actors[0].charging = false;
                }
                game.spawnEffect(game.stage.hero, 14, 60, 0);
                navigator.popCurrent();
                break;
        }
        return false;
    }

    /**
     * Uses the same button layout as showReviveDialog, but 40 pixels below the centre. Above the
     * buttons, a line shows game.wallet.coins, with the box at offsetY+18 (the sum -3+10-20+30+1)
     * and the amount at offsetY+21.
     */
    public final void showCoinRevive(int focusLayer) {
        int x = navigator.offsetX - 58;
        int y = navigator.offsetY + 40;
        render(focusLayer);
        menu.clearBackdrop();
        graphics.setColor(Graphics2.rgb(255, 255, 255));
        graphics.setAlpha(140);
        graphics.drawString(navigator.offsetX - 70, navigator.offsetY - 75, "没有复活石。用游戏币复活", 0, 0);
        graphics.setAlpha(120);
        graphics.setColor(Graphics2.rgb(182, 219, 85));
        graphics.drawString(navigator.offsetX, navigator.offsetY + 3, "当前持有的游戏币", 1, 0);
        menu.drawCoinBox(navigator.offsetX - 25, navigator.offsetY - 3 + 10 - 20 + 30 + 1, 51, 13);
        painter.setFill(Graphics2.rgb(255, 255, 255), 0, 16);
        menu.drawAmount(navigator.offsetX + 20, navigator.offsetY + 10 - 20 + 30 + 1, game.wallet.coins);

        for (int i = 0; i < 2; i++) {
            // When focused, the pay button gets style 0 only with at least 100 coins: with 80
            // coins it keeps style 1 yet is still drawn highlighted.
            if (i == 0 && i == stats.layers[3].value) {
                menu.drawButton(x, y, 116, 17, game.wallet.coins >= 100 ? 0 : 1, i == stats.layers[3].value);
            } else {
                menu.drawButton(x, y, 116, 17, i == stats.layers[3].value ? 0 : 1, i == stats.layers[3].value);
            }
            graphics.setColor(Graphics2.rgb(31, 33, 63));
            graphics.drawString(navigator.offsetX, y + 8, coinLabels[i], 4, 0);
            y += 24;
        }
    }

    public final boolean handleCoinBuyKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            // -7 closes the page whatever button has focus.
            case -7:
                menu.closePage(4, stats.sound);
                return false;
            case -5: case '5':
                if (stats.layers[3].value == 0) {
                    // Paying switches to page 7 only with 100 or more coins. With fewer, confirm
                    // on option 0 does nothing and the page stays open.
                    if (game.wallet.coins >= 100) {
                        menu.switchPage(4, stats.sound, 7);
                        return false;
                    }
                } else {
                    menu.closePage(4, stats.sound);
                }
                return false;
            case -2: case '8':
                Renderer.moveFocus(stats.layers[3], 2, true);
                break;
            case -1: case '2':
                Renderer.moveFocus(stats.layers[3], 2, false);
                break;
        }
        return false;
    }

    /**
     * -7 closes the page. Confirm opens page 5 from option 0 and closes the page from any other
     * option. Other keys go to menu.handle, and layers[4] is then set to stats.input.selected, so
     * page 4's focus is that same object rather than a copy.
     */
    public final boolean handleOptionKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -7:
                menu.closePage(4, stats.sound);
                return false;
            case -5: case '5':
                if (stats.layers[4].value == 0) {
                    menu.openPage(4, stats.sound, 5);
                } else {
                    menu.closePage(4, stats.sound);
                }
                return false;
            default:
                menu.handle(stats.input, event);
                stats.layers[4] = stats.input.selected;
                return false;
        }
    }

    /**
     * Only confirm reacts, opening page 1; the result is always false.
     */
    public final boolean handleHelpKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                menu.openPage(4, stats.sound, 1);
                return false;
            default:
                return false;
        }
    }

    public final boolean handleCoinBuyKey2(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -7:
                menu.closePage(4, stats.sound);
                return false;
            case -5: case '5':
                // Option 0 takes 100 coins without checking the balance here, opens page 8, saves
                // and returns true; a balance of 250 becomes 150. The 100-coin check is made in
                // handleCoinBuyKey before it switches to page 7.
                if (stats.layers[7].value == 0) {
                    game.wallet.coins -= 100;
                    menu.openPage(4, stats.sound, 8);
                    game.save();
                    return true;
                }
                menu.closePage(4, stats.sound);
                return false;
            default:
                // Other keys move the focus through menu.handle, and layers[7] then points at
                // stats.input.selected.
                menu.handle(stats.input, event);
                stats.layers[7] = stats.input.selected;
                return false;
        }
    }

    /**
     * Confirm opens page 2 and returns true; other keys are ignored.
     */
    public final boolean handleBackKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                menu.openPage(4, stats.sound, 2);
                return true;
            default:
                return false;
        }
    }

    /**
     * Confirm leaves for screen 4 only once settings.phase is above 0. It pops this screen, and
     * screen 6 too when it is uncovered, the same way the revive dialog does for screen 7; in
     * phase 0 it does nothing. Other keys are passed to menu.handle, and the result is always
     * false.
     */
    public final boolean handleMenuKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                if (stats.settings.phase > 0) {
                    navigator.popCurrent();
                    if (navigator.current == 6) {
                        navigator.popCurrent();
                    }
                    navigator.setCurrent(4);
                }
                break;
            default:
                menu.handle(stats.input, event);
                break;
        }
        return false;
    }

    /**
     * Confirm closes the page, and every other key goes to menu.handle; the result is false in
     * every case.
     */
    public final boolean handleCancelKey(KeyEvent event) {
        if (event.value == 0) return false;
        switch (event.value) {
            case -5: case '5':
                menu.closePage(4, stats.sound);
                return false;
            default:
                menu.handle(stats.input, event);
                return false;
        }
    }
}
