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
    /**
     * The screen singleton taken in the constructor; steer and control read the key state from its
     * game field.
     */
    public GameScreen2 game;
    /**
     * Only step uses it: an item lying in the room (type 2) is handed to its pickUp every frame.
     */
    public EntityLogic battle;
    /**
     * Supplies the leader, the actor slots, the script flag, the level map, the random rolls and
     * the hotkey use. reset, updateSlot and most behaviours read it without a null check.
     */
    public CombatController combat;
    /**
     * Carries the moves and projectile phases. enter, update, leave, start and step delegate every
     * code outside the shared ones to its methods, and animate uses its animator.
     */
    public LevelLoader levelLoader;
    public BossController bullets;
    public Renderer items;

    /**
     * These are the shared codes handled here rather than in LevelLoader. DONE is only a request:
     * for a fighting actor, updateSlot turns it into IDLE or AIR, so it is never stored for them
     * and has no case in enter or update.
     */
    static final int IDLE = 0;
    static final int DONE = 1;
    static final int HURT = 2;
    static final int HOLD = 3;
    static final int DYING = 4;
    static final int AIR = 5;
    static final int WALK = 14;
    /**
     * The player's attack, started by the OK key; enter hands it to LevelLoader.enterSet3State0.
     */
    static final int ATTACK = 17;
    /**
     * The move every non-boss monster attacks with; it is also the first entry of BOSS_MOVES and
     * runs LevelLoader's set 13 state 0.
     */
    static final int MONSTER_ATTACK = 150;
    /**
     * Entered with zero speed and left for IDLE after 12 updates (see update).
     */
    static final int RECOVER = 165;
    // the moves a boss picks from
    static final int[] BOSS_MOVES = {150, 94, 98, 113, 140};

    /**
     * Only game is set here; combat, levelLoader and battle are read without null checks, so they
     * must be filled in before reset, run or updateSlot is used.
     */
    public EffectDispatcher() {
        game = GameScreen2.instance;
    }

    // whether the actor fights (its codes are behaviours, not projectile phases)
    static boolean fights(Actor a) {
        // Kind 1 is the actor that reads the keys and kind 5 the one that picks from BOSS_MOVES.
        // think runs only for kinds other than 0 and 1, so outside scripts a kind 0 actor just
        // stands animated. Every other kind goes to start and step, which switch on type and read
        // the code as a phase.
        return a.kind == 0 || a.kind == 1 || a.kind == 2 || a.kind == 5;
    }

    /** Puts the player's actor back into its idle behaviour (after a revive). */
    public final void reset() {
        // No leader means nothing to reset. Otherwise the hand-over to IDLE first leaves the
        // current code, so a leader still in DYING gets its fade cleared by leave.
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
        // The owner recorded in the log wins; the slot table is only the fallback when the log has
        // no owner.
        Actor a = action.owner != null ? action.owner : combat.sprites.actors[slotId];
        // Without an actor nothing changes, not even the code or frame in the log.
        if (a == null) {
            return;
        }
        // Frame 0 marks a code that was only written into the log and never entered, so there is
        // nothing to leave; any entered code has frame 1 or more.
        if (action.frame > 0) {
            leave(a, action.code);
        }
        // A finished move lands in IDLE when the actor touches ground or its phase is 0, otherwise
        // in AIR so it keeps falling. For example, a move ending with touched false and phase 2
        // goes to AIR.
        if (fights(a) && code == DONE) {
            code = a.touched || a.phase == 0 ? IDLE : AIR;
        }
        // previous keeps the code being left, while the new code has already had DONE resolved.
        action.previous = action.code;
        action.code = code;
        // Frame restarts at 1 on every hand-over, even to the same code; HURT, RECOVER and think
        // count their waits from here.
        action.frame = 1;
        // Fighting actors enter by code; the others start a phase chosen by their type.
        if (fights(a)) {
            enter(a, code);
        } else {
            start(a, code);
        }
    }

    /** One frame of an actor's behaviour; a behaviour given by its maker starts here. */
    public final void run(Actor a) {
        // A code preset with frame 0 is entered on this call instead of updated, so that frame
        // does no update work.
        ActionLog action = a.action;
        if (action.frame == 0) {
            updateSlot(a.slotId, action, action.code);
            return;
        }
        // The count rises before the update, so the first update after a hand-over sees frame 2.
        // For example, HURT's test frame > 10 first passes on frame 11, which is the tenth update.
        action.frame++;
        if (fights(a)) {
            update(a, action.code);
        } else {
            step(a, action.code);
        }
    }

    // what a code needs done when an actor leaves it
    private void leave(Actor a, int code) {
        // Only the listed codes need cleanup; 42-43 and 51-53 pair with their LevelLoader enter
        // methods. It is called only for codes that were entered (frame > 0).
        switch (code) {
        case 51:
        case 52:
        case 53:
            levelLoader.endSet5State7(a);
            break;
        case 42:
        case 43:
            levelLoader.endSet4State14(a);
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
        // The actor's own sprite set replaces whatever move data a LevelLoader move put there;
        // with no body set, moveData becomes null and animate does nothing.
        a.moveData = a.bodySet;
        if (a.moveData != null) {
            SpriteManager.setSpriteFrame(a.moveData, a.sprite, n);
            SpriteManager.clearSpriteData(a.sprite);
        }
    }

    // the body animation runs on
    private void animate(Actor a, boolean loop) {
        // Does nothing without move data; update passes loop false only for HURT and DYING, and
        // true for the other shared codes.
        if (a.moveData != null) {
            levelLoader.animator.stepSprite(a.moveData, a.sprite, loop);
        }
    }

    // entering a behaviour code of a fighting actor
    private void enter(Actor a, int code) {
        // IDLE, HOLD, DYING and RECOVER stop horizontal motion. HURT, AIR and WALK keep the speed
        // they came in with, so knock-back, the jump and steering carry over.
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
            // Fade starts from 0 here and is raised by update to 32 in steps of 2.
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
        // From 15 on, each code maps to one LevelLoader enter method. The set and state numbers do
        // not follow the order of the codes; for example 17 (ATTACK) is set 3 state 0.
        case 15:
            levelLoader.enterSet3State4(a);
            break;
        case 16:
            levelLoader.enterSet3State5(a);
            break;
        case 17:
            levelLoader.enterSet3State0(a);
            break;
        case 18:
            levelLoader.enterSet3State1(a);
            break;
        // Several codes share one method: 19-21 here, also 22-23, 25-26, 40-41, 42-43, 51-53,
        // 63-64, 76-78, 91-93 and 159-160. The log still holds the exact code.
        case 19:
        case 20:
        case 21:
            levelLoader.enterSet3State11(a);
            break;
        case 22:
        case 23:
            levelLoader.enterSet3State12(a);
            break;
        case 24:
            levelLoader.enterSet3State2(a);
            break;
        case 25:
        case 26:
            levelLoader.enterSet3State14(a);
            break;
        case 27:
            levelLoader.enterSet3State3(a);
            break;
        case 28:
            levelLoader.enterSet3State6(a);
            break;
        case 29:
            levelLoader.enterSet3State8(a);
            break;
        case 30:
            levelLoader.enterSet3State15(a);
            break;
        case 31:
            levelLoader.enterSet3State16(a);
            break;
        case 32:
            levelLoader.enterSet3State17(a);
            break;
        case 33:
            levelLoader.enterSet4State0(a);
            break;
        case 34:
            levelLoader.enterSet4State15(a);
            break;
        case 35:
            levelLoader.enterSet4State1(a);
            break;
        case 36:
            levelLoader.enterSet4State5(a);
            break;
        case 37:
            levelLoader.enterSet4State2(a);
            break;
        case 38:
            levelLoader.enterSet4State4(a);
            break;
        case 39:
            levelLoader.enterSet4State6(a);
            break;
        case 40:
        case 41:
            levelLoader.enterSet4State10(a);
            break;
        // These two codes, like 51-53, also have an end method that leave calls when the actor is
        // handed to another code.
        case 42:
        case 43:
            levelLoader.enterSet4State14(a);
            break;
        case 44:
            levelLoader.enterSet4State8(a);
            break;
        case 45:
            levelLoader.enterSet5State0(a);
            break;
        case 46:
            levelLoader.enterSet5State1(a);
            break;
        case 47:
            levelLoader.enterSet5State5(a);
            break;
        case 48:
            levelLoader.enterSet5State2(a);
            break;
        case 49:
            levelLoader.enterSet5State4(a);
            break;
        case 50:
            levelLoader.enterSet5State6(a);
            break;
        case 51:
        case 52:
        case 53:
            levelLoader.enterSet5State7(a);
            break;
        case 54:
            levelLoader.enterSet5State9(a);
            break;
        case 55:
            levelLoader.enterSet5State11(a);
            break;
        case 56:
            levelLoader.enterSet5State10(a);
            break;
        case 57:
            levelLoader.enterSet5State12(a);
            break;
        case 58:
            levelLoader.enterSet6State0(a);
            break;
        case 59:
            levelLoader.enterSet6State1(a);
            break;
        case 60:
            levelLoader.enterSet6State2(a);
            break;
        case 61:
            levelLoader.enterSet6State4(a);
            break;
        case 62:
            levelLoader.enterSet6State7(a);
            break;
        case 63:
        case 64:
            levelLoader.enterSet6State5(a);
            break;
        case 65:
            levelLoader.enterSet6State8(a);
            break;
        case 66:
            levelLoader.enterSet6State9(a);
            break;
        case 67:
            levelLoader.enterSet6State10(a);
            break;
        case 68:
            levelLoader.enterSet6State16(a);
            break;
        case 69:
            levelLoader.enterSet7State0(a);
            break;
        case 70:
            levelLoader.enterSet7State2(a);
            break;
        case 71:
            levelLoader.enterSet7State1(a);
            break;
        case 72:
            levelLoader.enterSet7State3(a);
            break;
        case 73:
            levelLoader.enterSet7State4(a);
            break;
        case 74:
            levelLoader.enterSet7State6(a);
            break;
        case 75:
            levelLoader.enterSet7State9(a);
            break;
        case 76:
        case 77:
        case 78:
            levelLoader.enterSet7State7(a);
            break;
        case 79:
            levelLoader.enterSet7State12(a);
            break;
        case 80:
            levelLoader.enterSet7State10(a);
            break;
        case 81:
            levelLoader.enterSet7State11(a);
            break;
        case 82:
            levelLoader.enterSet8State0(a);
            break;
        case 83:
            levelLoader.enterSet8State1(a);
            break;
        case 84:
            levelLoader.enterSet8State2(a);
            break;
        case 85:
            levelLoader.enterSet8State4(a);
            break;
        case 86:
            levelLoader.enterSet8State5(a);
            break;
        case 87:
            levelLoader.enterSet8State7(a);
            break;
        case 88:
            levelLoader.enterSet8State23(a);
            break;
        case 89:
            levelLoader.enterSet8State24(a);
            break;
        case 90:
            levelLoader.enterSet8State17(a);
            break;
        // Three codes share one volley enter method.
        case 91:
        case 92:
        case 93:
            levelLoader.enterSet8Volley(a);
            break;
        // 94, like 98, 113, 140 and 150, is one of the moves a boss picks from.
        case 94:
            levelLoader.enterSet9State0(a);
            break;
        case 95:
            levelLoader.enterSet9State1(a);
            break;
        case 96:
            levelLoader.enterSet9State3(a);
            break;
        case 97:
            levelLoader.enterSet9State4(a);
            break;
        case 98:
            levelLoader.enterSet9State5(a);
            break;
        case 99:
            levelLoader.enterSet9State6(a);
            break;
        case 100:
            levelLoader.enterSet9State7(a);
            break;
        case 101:
            levelLoader.enterSet9State8(a);
            break;
        case 102:
            levelLoader.enterSet9State9(a);
            break;
        case 103:
            levelLoader.enterSet9State10(a);
            break;
        case 104:
            levelLoader.enterSet9State11(a);
            break;
        case 105:
            levelLoader.enterSet9State12(a);
            break;
        case 106:
            levelLoader.enterSet9State13(a);
            break;
        case 107:
            levelLoader.enterSet9State15(a);
            break;
        case 108:
            levelLoader.enterSet9State18(a);
            break;
        case 109:
            levelLoader.enterSet9State19(a);
            break;
        case 110:
            levelLoader.enterSet9State23(a);
            break;
        case 111:
            levelLoader.enterSet9State26(a);
            break;
        case 112:
            levelLoader.enterSet9State27(a);
            break;
        case 113:
            levelLoader.enterSet10State0(a);
            break;
        case 114:
            levelLoader.enterSet10State1(a);
            break;
        case 115:
            levelLoader.enterSet10State3(a);
            break;
        case 116:
            levelLoader.enterSet10State4(a);
            break;
        case 117:
            levelLoader.enterSet10State5(a);
            break;
        case 118:
            levelLoader.enterSet10State6(a);
            break;
        case 119:
            levelLoader.enterSet10State7(a);
            break;
        case 120:
            levelLoader.enterSet10State8(a);
            break;
        case 121:
            levelLoader.enterSet10State9(a);
            break;
        case 122:
            levelLoader.enterSet10State10(a);
            break;
        case 123:
            levelLoader.enterSet10State11(a);
            break;
        case 124:
            levelLoader.enterSet10State12(a);
            break;
        case 125:
            levelLoader.enterSet10State12Turn(a);
            break;
        case 126:
            levelLoader.enterSet10State14(a);
            break;
        case 127:
            levelLoader.enterSet10State16(a);
            break;
        case 128:
            levelLoader.enterSet10State19(a);
            break;
        case 129:
            levelLoader.enterSet10State20(a);
            break;
        case 130:
            levelLoader.enterSet10State25(a);
            break;
        case 131:
            levelLoader.enterSet10State28(a);
            break;
        case 132:
            levelLoader.enterSet11State0(a);
            break;
        case 133:
            levelLoader.enterSet11State3(a);
            break;
        case 134:
            levelLoader.enterSet11State4(a);
            break;
        case 135:
            levelLoader.enterSet11State5(a);
            break;
        case 136:
            levelLoader.enterSet11State6(a);
            break;
        case 137:
            levelLoader.enterSet11State7(a);
            break;
        case 138:
            levelLoader.enterSet11State7Turn(a);
            break;
        case 139:
            levelLoader.enterSet11State9(a);
            break;
        case 140:
            levelLoader.enterSet12State0(a);
            break;
        case 141:
            levelLoader.enterSet12State2(a);
            break;
        case 142:
            levelLoader.enterSet12State3(a);
            break;
        case 143:
            levelLoader.enterSet12State4(a);
            break;
        case 144:
            levelLoader.enterSet12State5(a);
            break;
        case 145:
            levelLoader.enterSet12State6(a);
            break;
        case 146:
            levelLoader.enterSet12State6Turn(a);
            break;
        case 147:
            levelLoader.enterSet12State8(a);
            break;
        case 148:
            levelLoader.enterSet12State9(a);
            break;
        case 149:
            levelLoader.enterSet12State12(a);
            break;
        case 150:
            levelLoader.enterSet13State0(a);
            break;
        case 151:
            levelLoader.enterSet13State1(a);
            break;
        case 152:
            levelLoader.enterSet13State2(a);
            break;
        case 153:
            levelLoader.enterSet13State3(a);
            break;
        case 154:
            levelLoader.enterSet13State4(a);
            break;
        case 155:
            levelLoader.enterSet13State7(a);
            break;
        case 156:
            levelLoader.enterSet13State13(a);
            break;
        case 157:
            levelLoader.enterSet4State2Slash(a);
            break;
        // 158 has no case and falls to the default, as do 6 to 13 and codes above 160.
        case 159:
        case 160:
            levelLoader.enterSet13Beam(a);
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
        // Only the shared codes animate here and test their own exits; the move codes leave
        // animation and ending to their LevelLoader update methods.
        switch (code) {
        // Standing and walking: the player's actor reads the keys, other actors follow a running
        // script, and outside scripts kinds 2 and 5 think while kind 0 only animates.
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
            // Knock-back slows by a quarter each frame, truncated toward zero: 8 becomes 6, 4, 3,
            // 2, 1, 0, and -8 likewise reaches 0.
            a.velocityX = (short) (a.velocityX * 3 / 4);
            // After ten updates DONE ends the hurt, landing in IDLE or AIR as updateSlot decides.
            if (a.action.frame > 10) {
                updateSlot(a.slotId, a.action, DONE);
            }
            break;
        case HOLD:
            animate(a, true);
            // A held actor walks toward its column. It returns to IDLE only when no script runs
            // and it has no column left (targetX < 0).
            walkTo(a);
            if (!combat.renderer.state.scriptActive && a.targetX < 0) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        case DYING:
            animate(a, false);
            // Sixteen updates take fade from 0 to 32. After that any actor but kind 1 is
            // destroyed; kind 1 stays in DYING until another code is handed to it, as reset does.
            if (a.fade < 32) {
                a.fade += 2;
            } else if (a.kind != 1) {
                combat.sprites.destroyActor(a);
            }
            break;
        case AIR:
            animate(a, true);
            // Only kind 1 steers in the air; other actors keep the horizontal speed they jumped
            // with.
            if (a.kind == 1) {
                steer(a);
            }
            // Landing needs ground contact and a speed that is no longer upward. The jump clears
            // touched and sets velocityY to -14, so AIR cannot end on its first frame.
            if (a.touched && a.velocityY >= 0) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        case RECOVER:
            animate(a, true);
            // Frame 13 is the twelfth update after entering.
            if (a.action.frame > 12) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            break;
        // Move codes use the same table as enter: one LevelLoader update method per code or code
        // group.
        case 15:
            levelLoader.updateSet3State4(a);
            break;
        case 16:
            levelLoader.updateSet3State5(a);
            break;
        case 17:
            levelLoader.updateSet3State0(a);
            break;
        case 18:
            levelLoader.updateSet3State1(a);
            break;
        case 19:
        case 20:
        case 21:
            levelLoader.updateSet3State11(a);
            break;
        case 22:
        case 23:
            levelLoader.updateSet3State12(a);
            break;
        case 24:
            levelLoader.updateSet3State2(a);
            break;
        case 25:
        case 26:
            levelLoader.updateSet3State14(a);
            break;
        case 27:
            levelLoader.updateSet3State3(a);
            break;
        case 28:
            levelLoader.updateSet3State6(a);
            break;
        case 29:
            levelLoader.updateSet3State8(a);
            break;
        case 30:
            levelLoader.updateSet3State15(a);
            break;
        case 31:
            levelLoader.updateSet3State16(a);
            break;
        case 32:
            levelLoader.updateSet3State17(a);
            break;
        case 33:
            levelLoader.updateSet4State0(a);
            break;
        case 34:
            levelLoader.updateSet4State15(a);
            break;
        case 35:
            levelLoader.updateSet4State1(a);
            break;
        case 36:
            levelLoader.updateSet4State5(a);
            break;
        case 37:
            levelLoader.updateSet4State2(a);
            break;
        case 38:
            levelLoader.updateSet4State4(a);
            break;
        case 39:
            levelLoader.updateSet4State6(a);
            break;
        case 40:
        case 41:
            levelLoader.updateSet4State10(a);
            break;
        case 42:
        case 43:
            levelLoader.updateSet4State14(a);
            break;
        case 44:
            levelLoader.updateSet4State8(a);
            break;
        case 45:
            levelLoader.updateSet5State0(a);
            break;
        case 46:
            levelLoader.updateSet5State1(a);
            break;
        case 47:
            levelLoader.updateSet5State5(a);
            break;
        case 48:
            levelLoader.updateSet5State2(a);
            break;
        case 49:
            levelLoader.updateSet5State4(a);
            break;
        case 50:
            levelLoader.updateSet5State6(a);
            break;
        case 51:
        case 52:
        case 53:
            levelLoader.updateSet5State7(a);
            break;
        case 54:
            levelLoader.updateSet5State9(a);
            break;
        case 55:
            levelLoader.updateSet5State11(a);
            break;
        case 56:
            levelLoader.updateSet5State10(a);
            break;
        case 57:
            levelLoader.updateSet5State12(a);
            break;
        case 58:
            levelLoader.updateSet6State0(a);
            break;
        case 59:
            levelLoader.updateSet6State1(a);
            break;
        case 60:
            levelLoader.updateSet6State2(a);
            break;
        case 61:
            levelLoader.updateSet6State4(a);
            break;
        case 62:
            levelLoader.updateSet6State7(a);
            break;
        case 63:
        case 64:
            levelLoader.updateSet6State5(a);
            break;
        case 65:
            levelLoader.updateSet6State8(a);
            break;
        case 66:
            levelLoader.updateSet6State9(a);
            break;
        case 67:
            levelLoader.updateSet6State10(a);
            break;
        case 68:
            levelLoader.updateSet6State16(a);
            break;
        case 69:
            levelLoader.updateSet7State0(a);
            break;
        case 70:
            levelLoader.updateSet7State2(a);
            break;
        case 71:
            levelLoader.updateSet7State1(a);
            break;
        case 72:
            levelLoader.updateSet7State3(a);
            break;
        case 73:
            levelLoader.updateSet7State4(a);
            break;
        case 74:
            levelLoader.updateSet7State6(a);
            break;
        case 75:
            levelLoader.updateSet7State9(a);
            break;
        case 76:
        case 77:
        case 78:
            levelLoader.updateSet7State7(a);
            break;
        case 79:
            levelLoader.updateSet7State12(a);
            break;
        case 80:
            levelLoader.updateSet7State10(a);
            break;
        case 81:
            levelLoader.updateSet7State11(a);
            break;
        case 82:
            levelLoader.updateSet8State0(a);
            break;
        case 83:
            levelLoader.updateSet8State1(a);
            break;
        case 84:
            levelLoader.updateSet8State2(a);
            break;
        case 85:
            levelLoader.updateSet8State4(a);
            break;
        case 86:
            levelLoader.updateSet8State5(a);
            break;
        case 87:
            levelLoader.updateSet8State7(a);
            break;
        case 88:
            levelLoader.updateSet8State23(a);
            break;
        case 89:
            levelLoader.updateSet8State24(a);
            break;
        case 90:
            levelLoader.updateSet8State17(a);
            break;
        case 91:
        case 92:
        case 93:
            levelLoader.updateSet8Volley(a);
            break;
        case 94:
            levelLoader.updateSet9State0(a);
            break;
        case 95:
            levelLoader.updateSet9State1(a);
            break;
        case 96:
            levelLoader.updateSet9State3(a);
            break;
        case 97:
            levelLoader.updateSet9State4(a);
            break;
        case 98:
            levelLoader.updateSet9State5(a);
            break;
        case 99:
            levelLoader.updateSet9State6(a);
            break;
        case 100:
            levelLoader.updateSet9State7(a);
            break;
        case 101:
            levelLoader.updateSet9State8(a);
            break;
        case 102:
            levelLoader.updateSet9State9(a);
            break;
        case 103:
            levelLoader.updateSet9State10(a);
            break;
        case 104:
            levelLoader.updateSet9State11(a);
            break;
        case 105:
            levelLoader.updateSet9State12(a);
            break;
        case 106:
            levelLoader.updateSet9State13(a);
            break;
        case 107:
            levelLoader.updateSet9State15(a);
            break;
        case 108:
            levelLoader.updateSet9State18(a);
            break;
        case 109:
            levelLoader.updateSet9State19(a);
            break;
        case 110:
            levelLoader.updateSet9State23(a);
            break;
        case 111:
            levelLoader.updateSet9State26(a);
            break;
        case 112:
            levelLoader.updateSet9State27(a);
            break;
        case 113:
            levelLoader.updateSet10State0(a);
            break;
        case 114:
            levelLoader.updateSet10State1(a);
            break;
        case 115:
            levelLoader.updateSet10State3(a);
            break;
        case 116:
            levelLoader.updateSet10State4(a);
            break;
        case 117:
            levelLoader.updateSet10State5(a);
            break;
        case 118:
            levelLoader.updateSet10State6(a);
            break;
        case 119:
            levelLoader.updateSet10State7(a);
            break;
        case 120:
            levelLoader.updateSet10State8(a);
            break;
        case 121:
            levelLoader.updateSet10State9(a);
            break;
        case 122:
            levelLoader.updateSet10State10(a);
            break;
        case 123:
            levelLoader.updateSet10State11(a);
            break;
        case 124:
            levelLoader.updateSet10State12(a);
            break;
        case 125:
            levelLoader.updateSet10State12Turn(a);
            break;
        case 126:
            levelLoader.updateSet10State14(a);
            break;
        case 127:
            levelLoader.updateSet10State16(a);
            break;
        case 128:
            levelLoader.updateSet10State19(a);
            break;
        case 129:
            levelLoader.updateSet10State20(a);
            break;
        case 130:
            levelLoader.updateSet10State25(a);
            break;
        case 131:
            levelLoader.updateSet10State28(a);
            break;
        case 132:
            levelLoader.updateSet11State0(a);
            break;
        case 133:
            levelLoader.updateSet11State3(a);
            break;
        case 134:
            levelLoader.updateSet11State4(a);
            break;
        case 135:
            levelLoader.updateSet11State5(a);
            break;
        case 136:
            levelLoader.updateSet11State6(a);
            break;
        case 137:
            levelLoader.updateSet11State7(a);
            break;
        case 138:
            levelLoader.updateSet11State7Turn(a);
            break;
        case 139:
            levelLoader.updateSet11State9(a);
            break;
        case 140:
            levelLoader.updateSet12State0(a);
            break;
        case 141:
            levelLoader.updateSet12State2(a);
            break;
        case 142:
            levelLoader.updateSet12State3(a);
            break;
        case 143:
            levelLoader.updateSet12State4(a);
            break;
        case 144:
            levelLoader.updateSet12State5(a);
            break;
        case 145:
            levelLoader.updateSet12State6(a);
            break;
        case 146:
            levelLoader.updateSet12State6Turn(a);
            break;
        case 147:
            levelLoader.updateSet12State8(a);
            break;
        case 148:
            levelLoader.updateSet12State9(a);
            break;
        case 149:
            levelLoader.updateSet12State12(a);
            break;
        case 150:
            levelLoader.updateSet13State0(a);
            break;
        case 151:
            levelLoader.updateSet13State1(a);
            break;
        case 152:
            levelLoader.updateSet13State2(a);
            break;
        case 153:
            levelLoader.updateSet13State3(a);
            break;
        case 154:
            levelLoader.updateSet13State4(a);
            break;
        case 155:
            levelLoader.updateSet13State7(a);
            break;
        case 156:
            levelLoader.updateSet13State13(a);
            break;
        case 157:
            levelLoader.updateSet4State2Slash(a);
            break;
        case 159:
        case 160:
            levelLoader.updateSet13Beam(a);
            break;
        // Codes with no case do nothing here; enter already turns such codes into IDLE when they
        // are handed over.
        default:
            break;
        }
    }

    // an actor held by a script walks to the column the script gave it (targetX), until its
    // middle has passed the middle of that column
    private void walkTo(Actor a) {
        // With no column to reach, the actor stands.
        if (a.targetX < 0) {
            a.velocityX = 0;
            return;
        }
        TileMap map = combat.hud.level;
        // The goal is the middle pixel of column targetX. For example, tileSize 16 and targetX 5
        // give 88, and an actor at posX 70 with width 20 has its middle at 80.
        int middle = a.posX + a.width / 2;
        int goal = a.targetX * map.tileSize + map.tileSize / 2;
        // The test looks past the goal in the direction the actor faces (facingLeft true goes with
        // growing x here, see steer), so the facing has to point at the goal already. With the
        // middle at 80 and the goal at 88, facingLeft true walks on, while facingLeft false stops
        // at once.
        if (a.facingLeft ? middle > goal : middle < goal) {
            a.velocityX = 0;
            // Clearing targetX ends the walk, which also lets HOLD return to IDLE once the script
            // is over.
            a.targetX = -1;
            return;
        }
        // Walking speed 3 is set again every frame until the goal is passed.
        ActorManager.setVelocityX(a, 3);
    }

    // the player's left and right keys held: facing and walking speed
    private boolean steer(Actor a) {
        // Reads the held-key flags, not the one-shot presses that control consumes, so walking
        // continues while a key stays down.
        Engine keys = game.game;
        // The first mask pair is tested first and wins when both pairs are held; it sets speed -4
        // with facingLeft false.
        if ((keys.flags & (4 | 1048576)) != 0) {
            a.facingLeft = false;
            a.velocityX = -4;
            return true;
        }
        // The second pair sets speed 4 with facingLeft true.
        if ((keys.flags & (8 | 4194304)) != 0) {
            a.facingLeft = true;
            a.velocityX = 4;
            return true;
        }
        // With no walking key held, the actor stops and steer returns false, so control can fall
        // back to IDLE.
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
        // During a script the player's actor follows it like any other actor, and no key is read.
        if (combat.renderer.state.scriptActive) {
            walkTo(a);
            return;
        }
        // A locked input, or an action log that LevelLoader.isSafeTile rejects, stops the actor
        // and ignores the keys for this frame.
        if (combat.hud.level.state.lockInput || !LevelLoader.isSafeTile(a.action)) {
            a.velocityX = 0;
            return;
        }
        Engine keys = game.game;
        // lastState holds presses. Each press that is used is cleared to 0 so it acts once, and
        // only one press is acted on per frame.
        int pressed = keys.lastState;
        // Hotkeys are checked in slot order before attack and jump. The index of the first
        // matching mask (0 to 4) is the slot passed to useHotkey.
        for (int i = 0; i < HOTKEYS.length; i++) {
            if ((pressed & HOTKEYS[i]) != 0) {
                keys.lastState = 0;
                combat.useHotkey(i);
                return;
            }
        }
        // Attack takes priority over jump when both are pressed.
        if ((pressed & (64 | 2097152)) != 0) {
            keys.lastState = 0;
            updateSlot(a.slotId, a.action, ATTACK);
            return;
        }
        // A jump needs ground contact. Clearing touched together with the upward speed keeps AIR's
        // landing test false until the actor comes down.
        if ((pressed & (1 | 262144)) != 0 && a.touched) {
            keys.lastState = 0;
            a.velocityY = -14;
            a.touched = false;
            updateSlot(a.slotId, a.action, AIR);
            return;
        }
        // Held keys switch between IDLE and WALK only when the state changes, so a continuing walk
        // keeps its frame count.
        boolean walking = steer(a);
        if (walking && a.action.code == IDLE) {
            updateSlot(a.slotId, a.action, WALK);
            steer(a);
        } else if (!walking && a.action.code == WALK) {
            // Entering IDLE also zeroes the speed.
            updateSlot(a.slotId, a.action, IDLE);
        }
    }

    /**
     * A monster standing or walking: it turns to the player's actor, walks up to it when it is
     * near enough to see, and attacks when it is close (a boss with one of its moves).
     */
    private void think(Actor a) {
        // Runs in every standing or walking frame of kinds 2 and 5 while no script is active.
        Actor t = combat.gameState.leader;
        // Without a live leader, or with the leader dying, a walking monster stops and a standing
        // one stays put.
        if (t == null || !t.active || t.action.code == DYING) {
            if (a.action.code == WALK) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            return;
        }
        // dx compares middles and dy compares bottom edges. For example, a leader at posX 100 with
        // width 20 and a monster at posX 40 with width 30 give dx = 110 - 55 = 55; a positive dx
        // means the leader lies at greater x.
        int dx = t.posX + t.width / 2 - (a.posX + a.width / 2);
        int dy = t.posY + t.height - (a.posY + a.height);
        // The leader is out of sight when it is more than a screen width away sideways or more
        // than half a screen height up or down; then the monster stands.
        if (Math.abs(dx) > GameScreen2.screenWidth || Math.abs(dy) > GameScreen2.screenHeight / 2) {
            if (a.action.code == WALK) {
                updateSlot(a.slotId, a.action, IDLE);
            }
            return;
        }
        // Faces the leader, using the same convention as steer (facingLeft true goes with growing
        // x).
        a.facingLeft = dx > 0;
        // Reach is half the summed widths plus 12: widths 30 and 20 give 37, so a dx of 55 means
        // the monster walks on.
        if (Math.abs(dx) > (a.width + t.width) / 2 + 12) {
            if (a.action.code != WALK) {
                updateSlot(a.slotId, a.action, WALK);
            }
            // Set in every walking frame; a speed of 0 or less still moves by 1.
            ActorManager.setVelocityX(a, Math.max(1, a.speed));
        } else if (a.action.frame > 25) {
            // A boss (kind 5) draws an index from 0 to 4 into BOSS_MOVES; any other monster uses
            // MONSTER_ATTACK.
            updateSlot(a.slotId, a.action, a.kind == 5 ? BOSS_MOVES[combat.timer.roll(0, BOSS_MOVES.length - 1)] : MONSTER_ATTACK);
        } else if (a.action.code == WALK) {
            updateSlot(a.slotId, a.action, IDLE);
        }
    }

    // a phase of a projectile, effect, placed object or item lying in the room begins
    private void start(Actor a, int code) {
        // Switches on type, not on code; code is the phase being begun. Types without a case, and
        // phases a type does not list (type 12 phase 0), start nothing.
        switch (a.type) {
        case 12:
            // Only the burst phase of type 12 has start work.
            if (code == 1) {
                levelLoader.startOrbBurst(a);
            }
            break;
        case 13:
            // Phase 0 starts the strike; any other phase starts its fade.
            if (code == 0) {
                levelLoader.startFallingStrike(a);
            } else {
                levelLoader.startFallingStrikeFade(a);
            }
            break;
        case 14:
            // Types 14, 16 to 20, 22 and 25 use one start method for every phase.
            levelLoader.startPillar(a);
            break;
        case 15:
            // Type 15 has three phases: 0, 1, and any higher code.
            if (code == 0) {
                levelLoader.startWave(a);
            } else if (code == 1) {
                levelLoader.startWaveHold(a);
            } else {
                levelLoader.startWaveBurst(a);
            }
            break;
        case 16:
            levelLoader.startSlash(a);
            break;
        case 17:
            levelLoader.startSet13Effect(a);
            break;
        case 18:
            levelLoader.startSwordWave(a);
            break;
        case 19:
            levelLoader.startSet3Effect(a);
            break;
        case 20:
            levelLoader.startGroundSlash(a);
            break;
        case 21:
            // Types 21, 23 and 24 split phase 0 from all later phases.
            if (code == 0) {
                levelLoader.startFireball(a);
            } else {
                levelLoader.startFireballBurst(a);
            }
            break;
        case 22:
            levelLoader.startArrow(a);
            break;
        case 23:
            if (code == 0) {
                levelLoader.startMeteor(a);
            } else {
                levelLoader.startMeteorImpact(a);
            }
            break;
        case 24:
            if (code == 0) {
                levelLoader.startCraterFire(a);
            } else {
                levelLoader.startCraterFireFade(a);
            }
            break;
        case 25:
            levelLoader.startShockwave(a);
            break;
        default:
            break;
        }
    }

    // one frame of a projectile, effect, placed object or item lying in the room
    private void step(Actor a, int code) {
        // Runs every frame with the current phase; the split by type mirrors start.
        switch (a.type) {
        case 2:
            // An item (type 2) has no phases: pickUp runs every frame whatever its code.
            battle.pickUp(a);
            break;
        case 12:
            // Phase 0 is the orb in flight; any other phase is its burst.
            if (code == 0) {
                levelLoader.updateOrb(a);
            } else {
                levelLoader.updateOrbBurst(a);
            }
            break;
        case 13:
            if (code == 0) {
                levelLoader.updateFallingStrike(a);
            } else {
                levelLoader.updateFallingStrikeFade(a);
            }
            break;
        case 14:
            levelLoader.updatePillar(a);
            break;
        case 15:
            if (code == 0) {
                levelLoader.updateWave(a);
            } else if (code == 1) {
                levelLoader.updateWaveHold(a);
            } else {
                levelLoader.updateWaveBurst(a);
            }
            break;
        case 16:
            levelLoader.updateSlash(a);
            break;
        case 17:
            levelLoader.updateSet13Effect(a);
            break;
        case 18:
            levelLoader.updateSwordWave(a);
            break;
        case 19:
            levelLoader.updateSet3Effect(a);
            break;
        case 20:
            levelLoader.updateGroundSlash(a);
            break;
        case 21:
            if (code == 0) {
                levelLoader.updateFireball(a);
            } else {
                levelLoader.updateFireballBurst(a);
            }
            break;
        case 22:
            levelLoader.updateArrow(a);
            break;
        case 23:
            if (code == 0) {
                levelLoader.updateMeteor(a);
            } else {
                levelLoader.updateMeteorImpact(a);
            }
            break;
        case 24:
            if (code == 0) {
                levelLoader.updateCraterFire(a);
            } else {
                levelLoader.updateCraterFireFade(a);
            }
            break;
        case 25:
            levelLoader.updateShockwave(a);
            break;
        // Other types do nothing each frame.
        default:
            break;
        }
    }
}
