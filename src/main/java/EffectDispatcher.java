/**
 * Runs the behaviours of the actors (GameScreen2.inputMapper). Every actor carries a behaviour code
 * in its ActionLog; updateSlot hands an actor over to a code (leaving the old one, entering the new
 * one) and run updates the code every frame. Codes of the fighting actors (kinds 0, 1, 2, 5):
 * 0 standing (the player's actor takes the keys, a monster looks for the player), 1 the move is
 * over (back to standing), 2 hurt, 3 held (it stands, or walks to the column a script gave it,
 * while a script runs), 4 dying, 5 in the air, 14 walking, 165
 * recovering after a move, and 15 to 160 the moves of LevelLoader (table in enter). For the
 * projectiles and effects (kind 12) and placed objects the code is the phase of the projectile:
 * 0 flying, then 1 and 2 for what follows (LevelLoader's start and update pairs).
 */
final class EffectDispatcher {
    public GameScreen2 game;
    public EntityLogic battle;
    public CombatController combat;
    public LevelLoader menu;
    public BossController bullets;
    public Renderer items;

    static final int IDLE = 0;
    static final int DONE = 1;
    static final int HURT = 2;
    static final int HOLD = 3;
    static final int DYING = 4;
    static final int AIR = 5;
    static final int WALK = 14;
    static final int ATTACK = 17;
    static final int MONSTER_ATTACK = 150;
    static final int RECOVER = 165;
    // the moves a boss picks from
    static final int[] BOSS_MOVES = {150, 94, 98, 113, 140};

    public EffectDispatcher() {
        game = GameScreen2.instance;
    }

    // whether the actor fights (its codes are behaviours, not projectile phases)
    static boolean fights(Actor a) {
        return a.kind == 0 || a.kind == 1 || a.kind == 2 || a.kind == 5;
    }

    /** Puts the player's actor back into its idle behaviour (after a revive). */
    public final void reset() {
        Actor leader = combat.gameState.leader;
        if (leader != null) {
            updateSlot(leader.slotId, leader.action, 0);
        }
    }

    /**
     * Hands the actor of slot slotId (the owner of action) over to behaviour code: the running
     * code is left, the new one entered at once.
     */
    public final void updateSlot(int slotId, ActionLog action, int code) {
        Actor a = action.owner != null ? action.owner : combat.sprites.actors[slotId];
        if (a == null) {
            return;
        }
        if (action.frame > 0) {
            leave(a, action.code);
        }
        if (fights(a) && code == DONE) {
            code = a.touched || a.phase == 0 ? IDLE : AIR;
        }
        action.previous = action.code;
        action.code = code;
        action.frame = 1;
        if (fights(a)) {
            enter(a, code);
        } else {
            start(a, code);
        }
    }

    /** One frame of an actor's behaviour; a behaviour given by its maker starts here. */
    public final void run(Actor a) {
        ActionLog action = a.action;
        if (action.frame == 0) {
            updateSlot(a.slotId, action, action.code);
            return;
        }
        action.frame++;
        if (fights(a)) {
            update(a, action.code);
        } else {
            step(a, action.code);
        }
    }

    // what a code needs done when an actor leaves it
    private void leave(Actor a, int code) {
        switch (code) {
        case 51:
        case 52:
        case 53:
            menu.endSet5State7(a);
            break;
        case 42:
        case 43:
            menu.endSet4State14(a);
            break;
        case DYING:
            // revived
            a.fade = 0;
            break;
        default:
            break;
        }
    }

    // shows action n of the actor's own sprite set (0 stand, 1 walk, 2 hurt, 3 dying, 4 jump)
    private static void body(Actor a, int n) {
        a.moveData = a.bodySet;
        if (a.moveData != null) {
            SpriteManager.setSpriteFrame(a.moveData, a.sprite, n);
            SpriteManager.clearSpriteData(a.sprite);
        }
    }

    // the body animation runs on
    private void animate(Actor a, boolean loop) {
        if (a.moveData != null) {
            menu.animator.stepSprite(a.moveData, a.sprite, loop);
        }
    }

    // entering a behaviour code of a fighting actor
    private void enter(Actor a, int code) {
        switch (code) {
        case IDLE:
            a.velocityX = 0;
            body(a, 0);
            break;
        case HURT:
            body(a, 2);
            break;
        case HOLD:
            a.velocityX = 0;
            body(a, 0);
            break;
        case DYING:
            a.velocityX = 0;
            a.fade = 0;
            body(a, 3);
            break;
        case AIR:
            body(a, 4);
            break;
        case WALK:
            body(a, 1);
            break;
        case RECOVER:
            a.velocityX = 0;
            body(a, 0);
            break;
        case 15:
            menu.enterSet3State4(a);
            break;
        case 16:
            menu.enterSet3State5(a);
            break;
        case 17:
            menu.enterSet3State0(a);
            break;
        case 18:
            menu.enterSet3State1(a);
            break;
        case 19:
        case 20:
        case 21:
            menu.enterSet3State11(a);
            break;
        case 22:
        case 23:
            menu.enterSet3State12(a);
            break;
        case 24:
            menu.enterSet3State2(a);
            break;
        case 25:
        case 26:
            menu.enterSet3State14(a);
            break;
        case 27:
            menu.enterSet3State3(a);
            break;
        case 28:
            menu.enterSet3State6(a);
            break;
        case 29:
            menu.enterSet3State8(a);
            break;
        case 30:
            menu.enterSet3State15(a);
            break;
        case 31:
            menu.enterSet3State16(a);
            break;
        case 32:
            menu.enterSet3State17(a);
            break;
        case 33:
            menu.enterSet4State0(a);
            break;
        case 34:
            menu.enterSet4State15(a);
            break;
        case 35:
            menu.enterSet4State1(a);
            break;
        case 36:
            menu.enterSet4State5(a);
            break;
        case 37:
            menu.enterSet4State2(a);
            break;
        case 38:
            menu.enterSet4State4(a);
            break;
        case 39:
            menu.enterSet4State6(a);
            break;
        case 40:
        case 41:
            menu.enterSet4State10(a);
            break;
        case 42:
        case 43:
            menu.enterSet4State14(a);
            break;
        case 44:
            menu.enterSet4State8(a);
            break;
        case 45:
            menu.enterSet5State0(a);
            break;
        case 46:
            menu.enterSet5State1(a);
            break;
        case 47:
            menu.enterSet5State5(a);
            break;
        case 48:
            menu.enterSet5State2(a);
            break;
        case 49:
            menu.enterSet5State4(a);
            break;
        case 50:
            menu.enterSet5State6(a);
            break;
        case 51:
        case 52:
        case 53:
            menu.enterSet5State7(a);
            break;
        case 54:
            menu.enterSet5State9(a);
            break;
        case 55:
            menu.enterSet5State11(a);
            break;
        case 56:
            menu.enterSet5State10(a);
            break;
        case 57:
            menu.enterSet5State12(a);
            break;
        case 58:
            menu.enterSet6State0(a);
            break;
        case 59:
            menu.enterSet6State1(a);
            break;
        case 60:
            menu.enterSet6State2(a);
            break;
        case 61:
            menu.enterSet6State4(a);
            break;
        case 62:
            menu.enterSet6State7(a);
            break;
        case 63:
        case 64:
            menu.enterSet6State5(a);
            break;
        case 65:
            menu.enterSet6State8(a);
            break;
        case 66:
            menu.enterSet6State9(a);
            break;
        case 67:
            menu.enterSet6State10(a);
            break;
        case 68:
            menu.enterSet6State16(a);
            break;
        case 69:
            menu.enterSet7State0(a);
            break;
        case 70:
            menu.enterSet7State2(a);
            break;
        case 71:
            menu.enterSet7State1(a);
            break;
        case 72:
            menu.enterSet7State3(a);
            break;
        case 73:
            menu.enterSet7State4(a);
            break;
        case 74:
            menu.enterSet7State6(a);
            break;
        case 75:
            menu.enterSet7State9(a);
            break;
        case 76:
        case 77:
        case 78:
            menu.enterSet7State7(a);
            break;
        case 79:
            menu.enterSet7State12(a);
            break;
        case 80:
            menu.enterSet7State10(a);
            break;
        case 81:
            menu.enterSet7State11(a);
            break;
        case 82:
            menu.enterSet8State0(a);
            break;
        case 83:
            menu.enterSet8State1(a);
            break;
        case 84:
            menu.enterSet8State2(a);
            break;
        case 85:
            menu.enterSet8State4(a);
            break;
        case 86:
            menu.enterSet8State5(a);
            break;
        case 87:
            menu.enterSet8State7(a);
            break;
        case 88:
            menu.enterSet8State23(a);
            break;
        case 89:
            menu.enterSet8State24(a);
            break;
        case 90:
            menu.enterSet8State17(a);
            break;
        case 91:
        case 92:
        case 93:
            menu.enterSet8Volley(a);
            break;
        case 94:
            menu.enterSet9State0(a);
            break;
        case 95:
            menu.enterSet9State1(a);
            break;
        case 96:
            menu.enterSet9State3(a);
            break;
        case 97:
            menu.enterSet9State4(a);
            break;
        case 98:
            menu.enterSet9State5(a);
            break;
        case 99:
            menu.enterSet9State6(a);
            break;
        case 100:
            menu.enterSet9State7(a);
            break;
        case 101:
            menu.enterSet9State8(a);
            break;
        case 102:
            menu.enterSet9State9(a);
            break;
        case 103:
            menu.enterSet9State10(a);
            break;
        case 104:
            menu.enterSet9State11(a);
            break;
        case 105:
            menu.enterSet9State12(a);
            break;
        case 106:
            menu.enterSet9State13(a);
            break;
        case 107:
            menu.enterSet9State15(a);
            break;
        case 108:
            menu.enterSet9State18(a);
            break;
        case 109:
            menu.enterSet9State19(a);
            break;
        case 110:
            menu.enterSet9State23(a);
            break;
        case 111:
            menu.enterSet9State26(a);
            break;
        case 112:
            menu.enterSet9State27(a);
            break;
        case 113:
            menu.enterSet10State0(a);
            break;
        case 114:
            menu.enterSet10State1(a);
            break;
        case 115:
            menu.enterSet10State3(a);
            break;
        case 116:
            menu.enterSet10State4(a);
            break;
        case 117:
            menu.enterSet10State5(a);
            break;
        case 118:
            menu.enterSet10State6(a);
            break;
        case 119:
            menu.enterSet10State7(a);
            break;
        case 120:
            menu.enterSet10State8(a);
            break;
        case 121:
            menu.enterSet10State9(a);
            break;
        case 122:
            menu.enterSet10State10(a);
            break;
        case 123:
            menu.enterSet10State11(a);
            break;
        case 124:
            menu.enterSet10State12(a);
            break;
        case 125:
            menu.enterSet10State12Turn(a);
            break;
        case 126:
            menu.enterSet10State14(a);
            break;
        case 127:
            menu.enterSet10State16(a);
            break;
        case 128:
            menu.enterSet10State19(a);
            break;
        case 129:
            menu.enterSet10State20(a);
            break;
        case 130:
            menu.enterSet10State25(a);
            break;
        case 131:
            menu.enterSet10State28(a);
            break;
        case 132:
            menu.enterSet11State0(a);
            break;
        case 133:
            menu.enterSet11State3(a);
            break;
        case 134:
            menu.enterSet11State4(a);
            break;
        case 135:
            menu.enterSet11State5(a);
            break;
        case 136:
            menu.enterSet11State6(a);
            break;
        case 137:
            menu.enterSet11State7(a);
            break;
        case 138:
            menu.enterSet11State7Turn(a);
            break;
        case 139:
            menu.enterSet11State9(a);
            break;
        case 140:
            menu.enterSet12State0(a);
            break;
        case 141:
            menu.enterSet12State2(a);
            break;
        case 142:
            menu.enterSet12State3(a);
            break;
        case 143:
            menu.enterSet12State4(a);
            break;
        case 144:
            menu.enterSet12State5(a);
            break;
        case 145:
            menu.enterSet12State6(a);
            break;
        case 146:
            menu.enterSet12State6Turn(a);
            break;
        case 147:
            menu.enterSet12State8(a);
            break;
        case 148:
            menu.enterSet12State9(a);
            break;
        case 149:
            menu.enterSet12State12(a);
            break;
        case 150:
            menu.enterSet13State0(a);
            break;
        case 151:
            menu.enterSet13State1(a);
            break;
        case 152:
            menu.enterSet13State2(a);
            break;
        case 153:
            menu.enterSet13State3(a);
            break;
        case 154:
            menu.enterSet13State4(a);
            break;
        case 155:
            menu.enterSet13State7(a);
            break;
        case 156:
            menu.enterSet13State13(a);
            break;
        case 157:
            menu.enterSet4State2Slash(a);
            break;
        case 159:
        case 160:
            menu.enterSet13Beam(a);
            break;
        default:
            // a code without behaviour: the actor stands
            a.action.code = IDLE;
            a.velocityX = 0;
            body(a, 0);
            break;
        }
    }

    // one frame of a behaviour code of a fighting actor
    private void update(Actor a, int code) {
        switch (code) {
        case IDLE:
        case WALK:
            animate(a, true);
            if (a.kind == 1) {
                control(a);
            } else if (combat.renderer.state.scriptActive) {
                // while an event script runs the others do not fight: they only walk where it sends them
                walkTo(a);
            } else if (a.kind != 0) {
                think(a);
            }
            break;
        case HURT:
            animate(a, false);
            a.velocityX = (short) (a.velocityX * 3 / 4);
            if (a.action.frame > 10) {
                updateSlot(a.slotId, a.action, DONE);
            }
            break;
        case HOLD:
            animate(a, true);
            walkTo(a);
            if (!combat.renderer.state.scriptActive && a.targetX < 0) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        case DYING:
            animate(a, false);
            if (a.fade < 32) {
                a.fade += 2;
            } else if (a.kind != 1) {
                combat.sprites.destroyActor(a);
            }
            break;
        case AIR:
            animate(a, true);
            if (a.kind == 1) {
                steer(a);
            }
            if (a.touched && a.velocityY >= 0) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        case RECOVER:
            animate(a, true);
            if (a.action.frame > 12) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        case 15:
            menu.updateSet3State4(a);
            break;
        case 16:
            menu.updateSet3State5(a);
            break;
        case 17:
            menu.updateSet3State0(a);
            break;
        case 18:
            menu.updateSet3State1(a);
            break;
        case 19:
        case 20:
        case 21:
            menu.updateSet3State11(a);
            break;
        case 22:
        case 23:
            menu.updateSet3State12(a);
            break;
        case 24:
            menu.updateSet3State2(a);
            break;
        case 25:
        case 26:
            menu.updateSet3State14(a);
            break;
        case 27:
            menu.updateSet3State3(a);
            break;
        case 28:
            menu.updateSet3State6(a);
            break;
        case 29:
            menu.updateSet3State8(a);
            break;
        case 30:
            menu.updateSet3State15(a);
            break;
        case 31:
            menu.updateSet3State16(a);
            break;
        case 32:
            menu.updateSet3State17(a);
            break;
        case 33:
            menu.updateSet4State0(a);
            break;
        case 34:
            menu.updateSet4State15(a);
            break;
        case 35:
            menu.updateSet4State1(a);
            break;
        case 36:
            menu.updateSet4State5(a);
            break;
        case 37:
            menu.updateSet4State2(a);
            break;
        case 38:
            menu.updateSet4State4(a);
            break;
        case 39:
            menu.updateSet4State6(a);
            break;
        case 40:
        case 41:
            menu.updateSet4State10(a);
            break;
        case 42:
        case 43:
            menu.updateSet4State14(a);
            break;
        case 44:
            menu.updateSet4State8(a);
            break;
        case 45:
            menu.updateSet5State0(a);
            break;
        case 46:
            menu.updateSet5State1(a);
            break;
        case 47:
            menu.updateSet5State5(a);
            break;
        case 48:
            menu.updateSet5State2(a);
            break;
        case 49:
            menu.updateSet5State4(a);
            break;
        case 50:
            menu.updateSet5State6(a);
            break;
        case 51:
        case 52:
        case 53:
            menu.updateSet5State7(a);
            break;
        case 54:
            menu.updateSet5State9(a);
            break;
        case 55:
            menu.updateSet5State11(a);
            break;
        case 56:
            menu.updateSet5State10(a);
            break;
        case 57:
            menu.updateSet5State12(a);
            break;
        case 58:
            menu.updateSet6State0(a);
            break;
        case 59:
            menu.updateSet6State1(a);
            break;
        case 60:
            menu.updateSet6State2(a);
            break;
        case 61:
            menu.updateSet6State4(a);
            break;
        case 62:
            menu.updateSet6State7(a);
            break;
        case 63:
        case 64:
            menu.updateSet6State5(a);
            break;
        case 65:
            menu.updateSet6State8(a);
            break;
        case 66:
            menu.updateSet6State9(a);
            break;
        case 67:
            menu.updateSet6State10(a);
            break;
        case 68:
            menu.updateSet6State16(a);
            break;
        case 69:
            menu.updateSet7State0(a);
            break;
        case 70:
            menu.updateSet7State2(a);
            break;
        case 71:
            menu.updateSet7State1(a);
            break;
        case 72:
            menu.updateSet7State3(a);
            break;
        case 73:
            menu.updateSet7State4(a);
            break;
        case 74:
            menu.updateSet7State6(a);
            break;
        case 75:
            menu.updateSet7State9(a);
            break;
        case 76:
        case 77:
        case 78:
            menu.updateSet7State7(a);
            break;
        case 79:
            menu.updateSet7State12(a);
            break;
        case 80:
            menu.updateSet7State10(a);
            break;
        case 81:
            menu.updateSet7State11(a);
            break;
        case 82:
            menu.updateSet8State0(a);
            break;
        case 83:
            menu.updateSet8State1(a);
            break;
        case 84:
            menu.updateSet8State2(a);
            break;
        case 85:
            menu.updateSet8State4(a);
            break;
        case 86:
            menu.updateSet8State5(a);
            break;
        case 87:
            menu.updateSet8State7(a);
            break;
        case 88:
            menu.updateSet8State23(a);
            break;
        case 89:
            menu.updateSet8State24(a);
            break;
        case 90:
            menu.updateSet8State17(a);
            break;
        case 91:
        case 92:
        case 93:
            menu.updateSet8Volley(a);
            break;
        case 94:
            menu.updateSet9State0(a);
            break;
        case 95:
            menu.updateSet9State1(a);
            break;
        case 96:
            menu.updateSet9State3(a);
            break;
        case 97:
            menu.updateSet9State4(a);
            break;
        case 98:
            menu.updateSet9State5(a);
            break;
        case 99:
            menu.updateSet9State6(a);
            break;
        case 100:
            menu.updateSet9State7(a);
            break;
        case 101:
            menu.updateSet9State8(a);
            break;
        case 102:
            menu.updateSet9State9(a);
            break;
        case 103:
            menu.updateSet9State10(a);
            break;
        case 104:
            menu.updateSet9State11(a);
            break;
        case 105:
            menu.updateSet9State12(a);
            break;
        case 106:
            menu.updateSet9State13(a);
            break;
        case 107:
            menu.updateSet9State15(a);
            break;
        case 108:
            menu.updateSet9State18(a);
            break;
        case 109:
            menu.updateSet9State19(a);
            break;
        case 110:
            menu.updateSet9State23(a);
            break;
        case 111:
            menu.updateSet9State26(a);
            break;
        case 112:
            menu.updateSet9State27(a);
            break;
        case 113:
            menu.updateSet10State0(a);
            break;
        case 114:
            menu.updateSet10State1(a);
            break;
        case 115:
            menu.updateSet10State3(a);
            break;
        case 116:
            menu.updateSet10State4(a);
            break;
        case 117:
            menu.updateSet10State5(a);
            break;
        case 118:
            menu.updateSet10State6(a);
            break;
        case 119:
            menu.updateSet10State7(a);
            break;
        case 120:
            menu.updateSet10State8(a);
            break;
        case 121:
            menu.updateSet10State9(a);
            break;
        case 122:
            menu.updateSet10State10(a);
            break;
        case 123:
            menu.updateSet10State11(a);
            break;
        case 124:
            menu.updateSet10State12(a);
            break;
        case 125:
            menu.updateSet10State12Turn(a);
            break;
        case 126:
            menu.updateSet10State14(a);
            break;
        case 127:
            menu.updateSet10State16(a);
            break;
        case 128:
            menu.updateSet10State19(a);
            break;
        case 129:
            menu.updateSet10State20(a);
            break;
        case 130:
            menu.updateSet10State25(a);
            break;
        case 131:
            menu.updateSet10State28(a);
            break;
        case 132:
            menu.updateSet11State0(a);
            break;
        case 133:
            menu.updateSet11State3(a);
            break;
        case 134:
            menu.updateSet11State4(a);
            break;
        case 135:
            menu.updateSet11State5(a);
            break;
        case 136:
            menu.updateSet11State6(a);
            break;
        case 137:
            menu.updateSet11State7(a);
            break;
        case 138:
            menu.updateSet11State7Turn(a);
            break;
        case 139:
            menu.updateSet11State9(a);
            break;
        case 140:
            menu.updateSet12State0(a);
            break;
        case 141:
            menu.updateSet12State2(a);
            break;
        case 142:
            menu.updateSet12State3(a);
            break;
        case 143:
            menu.updateSet12State4(a);
            break;
        case 144:
            menu.updateSet12State5(a);
            break;
        case 145:
            menu.updateSet12State6(a);
            break;
        case 146:
            menu.updateSet12State6Turn(a);
            break;
        case 147:
            menu.updateSet12State8(a);
            break;
        case 148:
            menu.updateSet12State9(a);
            break;
        case 149:
            menu.updateSet12State12(a);
            break;
        case 150:
            menu.updateSet13State0(a);
            break;
        case 151:
            menu.updateSet13State1(a);
            break;
        case 152:
            menu.updateSet13State2(a);
            break;
        case 153:
            menu.updateSet13State3(a);
            break;
        case 154:
            menu.updateSet13State4(a);
            break;
        case 155:
            menu.updateSet13State7(a);
            break;
        case 156:
            menu.updateSet13State13(a);
            break;
        case 157:
            menu.updateSet4State2Slash(a);
            break;
        case 159:
        case 160:
            menu.updateSet13Beam(a);
            break;
        default:
            break;
        }
    }

    // an actor held by a script walks to the column the script gave it (targetX), until its
    // middle has passed the middle of that column
    private void walkTo(Actor a) {
        if (a.targetX < 0) {
            a.velocityX = 0;
            return;
        }
        TileMap map = combat.hud.level;
        int middle = a.posX + a.width / 2;
        int goal = a.targetX * map.tileSize + map.tileSize / 2;
        if (a.facingLeft ? middle > goal : middle < goal) {
            a.velocityX = 0;
            a.targetX = -1;
            return;
        }
        ActorManager.setVelocityX(a, 3);
    }

    // the player's left and right keys held: facing and walking speed
    private boolean steer(Actor a) {
        Engine keys = game.game;
        if ((keys.flags & (4 | 1048576)) != 0) {
            a.facingLeft = false;
            a.velocityX = -4;
            return true;
        }
        if ((keys.flags & (8 | 4194304)) != 0) {
            a.facingLeft = true;
            a.velocityX = 4;
            return true;
        }
        a.velocityX = 0;
        return false;
    }

    // the keys of the five hotkey slots (the in-game menu sets a slot with the same key): *, 0,
    // 8, 9 and #, as Engine.getKeyMask gives them
    static final int[] HOTKEYS = {67108864, 65536, 16777216, 33554432, 134217728};

    /**
     * The player's actor standing or walking takes the keys: left and right walk, up (or 2)
     * jumps, OK (or 5) attacks, the hotkey keys use what their slots hold (CombatController.
     * useHotkey). A move that locks the input (TileMap.state) keeps them away.
     */
    private void control(Actor a) {
        if (combat.renderer.state.scriptActive) {
            walkTo(a);
            return;
        }
        if (combat.hud.level.state.lockInput || !LevelLoader.isSafeTile(a.action)) {
            a.velocityX = 0;
            return;
        }
        Engine keys = game.game;
        int pressed = keys.lastState;
        for (int i = 0; i < HOTKEYS.length; i++) {
            if ((pressed & HOTKEYS[i]) != 0) {
                keys.lastState = 0;
                combat.useHotkey(i);
                return;
            }
        }
        if ((pressed & (64 | 2097152)) != 0) {
            keys.lastState = 0;
            updateSlot(a.slotId, a.action, ATTACK);
            return;
        }
        if ((pressed & (1 | 262144)) != 0 && a.touched) {
            keys.lastState = 0;
            a.velocityY = -14;
            a.touched = false;
            updateSlot(a.slotId, a.action, AIR);
            return;
        }
        boolean walking = steer(a);
        if (walking && a.action.code == IDLE) {
            updateSlot(a.slotId, a.action, WALK);
            steer(a);
        } else if (!walking && a.action.code == WALK) {
            updateSlot(a.slotId, a.action, IDLE);
        }
    }

    /**
     * A monster standing or walking: it turns to the player's actor, walks up to it when it is
     * near enough to see, and attacks when it is close (a boss with one of its moves).
     */
    private void think(Actor a) {
        Actor t = combat.gameState.leader;
        if (t == null || !t.active || t.action.code == DYING) {
            if (a.action.code == WALK) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            return;
        }
        int dx = t.posX + t.width / 2 - (a.posX + a.width / 2);
        int dy = t.posY + t.height - (a.posY + a.height);
        if (Math.abs(dx) > GameScreen2.screenWidth || Math.abs(dy) > GameScreen2.screenHeight / 2) {
            if (a.action.code == WALK) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            return;
        }
        a.facingLeft = dx > 0;
        if (Math.abs(dx) > (a.width + t.width) / 2 + 12) {
            if (a.action.code != WALK) {
                updateSlot(a.slotId, a.action, WALK);
            }
            ActorManager.setVelocityX(a, Math.max(1, a.speed));
        } else if (a.action.frame > 25) {
            updateSlot(a.slotId, a.action, a.kind == 5 ? BOSS_MOVES[combat.timer.roll(0, BOSS_MOVES.length - 1)] : MONSTER_ATTACK);
        } else if (a.action.code == WALK) {
            updateSlot(a.slotId, a.action, IDLE);
        }
    }

    // a phase of a projectile, effect, placed object or item lying in the room begins
    private void start(Actor a, int code) {
        switch (a.type) {
        case 12:
            if (code == 1) {
                menu.startOrbBurst(a);
            }
            break;
        case 13:
            if (code == 0) {
                menu.startFallingStrike(a);
            } else {
                menu.startFallingStrikeFade(a);
            }
            break;
        case 14:
            menu.startPillar(a);
            break;
        case 15:
            if (code == 0) {
                menu.startWave(a);
            } else if (code == 1) {
                menu.startWaveHold(a);
            } else {
                menu.startWaveBurst(a);
            }
            break;
        case 16:
            menu.startSlash(a);
            break;
        case 17:
            menu.startSet13Effect(a);
            break;
        case 18:
            menu.startSwordWave(a);
            break;
        case 19:
            menu.startSet3Effect(a);
            break;
        case 20:
            menu.startGroundSlash(a);
            break;
        case 21:
            if (code == 0) {
                menu.startFireball(a);
            } else {
                menu.startFireballBurst(a);
            }
            break;
        case 22:
            menu.startArrow(a);
            break;
        case 23:
            if (code == 0) {
                menu.startMeteor(a);
            } else {
                menu.startMeteorImpact(a);
            }
            break;
        case 24:
            if (code == 0) {
                menu.startCraterFire(a);
            } else {
                menu.startCraterFireFade(a);
            }
            break;
        case 25:
            menu.startShockwave(a);
            break;
        default:
            break;
        }
    }

    // one frame of a projectile, effect, placed object or item lying in the room
    private void step(Actor a, int code) {
        switch (a.type) {
        case 2:
            battle.pickUp(a);
            break;
        case 12:
            if (code == 0) {
                menu.updateOrb(a);
            } else {
                menu.updateOrbBurst(a);
            }
            break;
        case 13:
            if (code == 0) {
                menu.updateFallingStrike(a);
            } else {
                menu.updateFallingStrikeFade(a);
            }
            break;
        case 14:
            menu.updatePillar(a);
            break;
        case 15:
            if (code == 0) {
                menu.updateWave(a);
            } else if (code == 1) {
                menu.updateWaveHold(a);
            } else {
                menu.updateWaveBurst(a);
            }
            break;
        case 16:
            menu.updateSlash(a);
            break;
        case 17:
            menu.updateSet13Effect(a);
            break;
        case 18:
            menu.updateSwordWave(a);
            break;
        case 19:
            menu.updateSet3Effect(a);
            break;
        case 20:
            menu.updateGroundSlash(a);
            break;
        case 21:
            if (code == 0) {
                menu.updateFireball(a);
            } else {
                menu.updateFireballBurst(a);
            }
            break;
        case 22:
            menu.updateArrow(a);
            break;
        case 23:
            if (code == 0) {
                menu.updateMeteor(a);
            } else {
                menu.updateMeteorImpact(a);
            }
            break;
        case 24:
            if (code == 0) {
                menu.updateCraterFire(a);
            } else {
                menu.updateCraterFireFade(a);
            }
            break;
        case 25:
            menu.updateShockwave(a);
            break;
        default:
            break;
        }
    }
}
