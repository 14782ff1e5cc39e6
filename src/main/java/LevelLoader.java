/**
 * Runs the per-state behaviour of actors for the state tables in world.gameState.state[3] to
 * state[13], plus the short-lived projectile actors those states spawn. Each state has an enter
 * method, which usually queues a sound, sets flags or counters and calls world.enterState. Its
 * update method runs every frame, polls world.checkHit and leaves the state through
 * effects.updateSlot. Spawned actors come from the units pool, are typed and placed by a private
 * spawn helper, then driven by a start/update pair until they deactivate. world.session.counter
 * and each actor's timer and flag are shared scratch state, so the enter methods that rely on them
 * reset them first.
 */
public final class LevelLoader {

    /**
     * Holds the result of the last lift placement in updateSet13State4: blocked is set when the
     * lift fails its physics step, and savedCell keeps the tile count that the lift overwrites.
     */
    public LiftState liftState = new LiftState();
    public GameScreen2 screen;
    /**
     * The constructor assigns none of the collaborator fields except screen. They stay null until
     * set from outside, and every method here dereferences them without checking.
     */
    public MidiSoundPlayer sound;
    public CombatController world;
    public EffectDispatcher effects;
    public HudRenderer levelView;
    public SpriteManager animator;
    public Graphics2 painter;
    public Renderer hud;
    /**
     * Every random choice in this class comes from here: roll for ranges such as meteor positions
     * and tints, chance for the strike's facing coin flip.
     */
    public Dice random;
    /**
     * Lookup keyed by zone or stage and sub-stage. getSkillRange gives projectile damage;
     * getSkillDelay and getSkillTargets feed popups, the bonus roll, meteor hit intervals and
     * crater-fire damage.
     */
    public GameData table;
    public ActorManager units;
    public OptionsMenu music;
    public BossController boss;
    public Engine turret;
    /**
     * Horizontal pixel offsets from the camera centre. Entries 0 to 4 place the five falling
     * strikes of updateSet9State23 in sprite-state order; entry 5 places its pillar exactly at the
     * centre.
     */
    private short[] frameOffsets;

    public LevelLoader() {
        frameOffsets = new short[] {-10, -68, -25, 68, 15, 0};
        // Captures the GameScreen2 singleton as it is at construction; a later change to
        // GameScreen2.instance is not seen through this field.
        screen = GameScreen2.instance;
    }

    /**
     * Shape shared by most enter methods: queue a numbered sound first, then let world.enterState
     * load the numbered state from this set's table in world.gameState.state.
     */
    public final void enterSet5State0(Actor attacker) {
        sound.queue(14, false, 1);

        world.enterState(attacker, world.gameState.state[5], 0);
    }

    /**
     * Shape shared by most update methods: poll world.checkHit every frame, and only when it
     * reports true call effects.updateSlot with 1 to move on. While it reports false the actor
     * simply stays in the state.
     */
    public final void updateSet5State0(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State1(Actor attacker) {
        sound.queue(14, false, 1);

        world.enterState(attacker, world.gameState.state[5], 1);
    }

    public final void updateSet5State1(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State5(Actor attacker) {
        sound.queue(33, false, 1);

        world.enterState(attacker, world.gameState.state[5], 5);
    }

    public final void updateSet5State5(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        // Tint 3 is applied on every frame the sprite spends in state 4 or 5, not once per entry,
        // and it is applied even on the frame the state ends.
        if (attacker.sprite.state == 4 || attacker.sprite.state == 5) {
            HudRenderer.setTint(this.levelView.level, (byte) 3);
        }
    }

    public final void enterSet5State2(Actor attacker) {
        sound.queue(33, false, 1);

        world.enterState(attacker, world.gameState.state[5], 2);
    }

    public final void updateSet5State2(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State4(Actor attacker) {
        sound.queue(33, false, 1);

        world.enterState(attacker, world.gameState.state[5], 4);
    }

    public final void updateSet5State4(Actor attacker) {
        // Both conditions must hold in the same frame: if checkHit reports true while touched is
        // still false, no hand-off happens and the state is polled again next frame.
        if (world.checkHit(attacker, false) && attacker.touched) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State6(Actor attacker) {
        sound.queue(14, false, 1);

        world.enterState(attacker, world.gameState.state[5], 6);
    }

    public final void updateSet5State6(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State7(Actor attacker) {
        // flag is raised on entry and lowered only by endSet5State7, so that end method must run
        // whenever the actor leaves this state.
        attacker.flag = true;

        sound.queue(24, false, 1);

        // counter tallies completed passes for updateSet5State7; it must start at 0 for the
        // per-code pass limits there to land on the right pass.
        world.session.counter = 0;

        world.enterState(attacker, world.gameState.state[5], 7);
    }

    public final void updateSet5State7(Actor attacker) {
        // trackTarget runs every frame before the hit check, so the actor keeps following its
        // target even on the frame the state is handed off.
        world.trackTarget(attacker, true);
        if (world.checkHit(attacker, true)) {
            // Sprite kind 7 is a lead-in: its completion swaps to frame 8 of
            // world.gameState.sprites instead of counting as a pass.
            if (attacker.sprite.kind == 7) {
                SpriteManager.setSpriteFrame(world.gameState.sprites, attacker.sprite, 8);
            } else {
                world.session.counter++;
                // The pass limit depends on the action code: 51 ends on pass 7, 52 on pass 10, 53
                // on pass 15. Example: code 52 replays with sound 24 at counter 1 to 9 and hands
                // off at 10. Any other code never matches, so it replays on every completion.
                if ((attacker.action.code == 51 && world.session.counter == 7) || (attacker.action.code == 52 && world.session.counter == 10) || (attacker.action.code == 53 && world.session.counter == 15)) {
                    effects.updateSlot(attacker.slotId, attacker.action, 1);
                } else {
                    // Clearing the sprite data instead of calling updateSlot keeps the actor in
                    // this state for another pass.
                    SpriteManager.clearSpriteData(attacker.sprite);
                    sound.queue(24, false, 1);
                }
            }
        }
    }

    /**
     * Undoes enterSet5State7 by resetting the shared pass counter and lowering flag, so the next
     * state does not inherit either.
     */
    public final void endSet5State7(Actor attacker) {
        world.session.counter = 0;
        attacker.flag = false;
    }

    public final void enterSet5State9(Actor attacker) {
        sound.queue(24, false, 1);

        world.enterState(attacker, world.gameState.state[5], 9);
    }

    public final void updateSet5State9(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet5State11(Actor attacker) {
        sound.queue(9, false, 1);
        world.enterState(attacker, world.gameState.state[5], 11);
    }

    public final void updateSet5State11(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        // Sound 14 is queued on every frame the sprite sits in state 5, so a state lasting several
        // frames queues it several times.
        if (attacker.sprite.state == 5) {
            sound.queue(14, false, 1);
        }
    }

    public final void enterSet5State10(Actor attacker) {
        sound.queue(9, false, 1);
        world.enterState(attacker, world.gameState.state[5], 10);
    }

    public final void updateSet5State10(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        if (attacker.sprite.state == 1) {
            sound.queue(14, false, 1);
        }
    }

    public final void enterSet5State12(Actor attacker) {
        attacker.flag = true;

        sound.queue(9, false, 1);

        world.enterState(attacker, world.gameState.state[5], 12);
    }

    public final void updateSet5State12(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        // Tint 5 is applied only at sprite states 8 and 12, on top of the usual hand-off check.
        if ((attacker.sprite.state == 8) || (attacker.sprite.state == 12)) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
        }
    }

    public final void enterSet6State0(Actor attacker) {
        sound.queue(15, false, 1);

        world.enterState(attacker, world.gameState.state[6], 0);
    }

    public final void updateSet6State0(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State1(Actor attacker) {
        sound.queue(15, false, 1);

        world.enterState(attacker, world.gameState.state[6], 1);
    }

    public final void updateSet6State1(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State2(Actor attacker) {
        sound.queue(13, false, 1);

        world.enterState(attacker, world.gameState.state[6], 2);
    }

    public final void updateSet6State2(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State4(Actor attacker) {
        sound.queue(13, false, 1);

        world.enterState(attacker, world.gameState.state[6], 4);
    }

    public final void updateSet6State4(Actor attacker) {
        if (world.checkHit(attacker, false) && attacker.touched) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State5(Actor attacker) {
        // counter is cleared before entering because updateSet6State5 counts frames at sprite
        // state 6 in it to decide how many times to replay.
        world.session.counter = 0;

        world.enterState(attacker, world.gameState.state[6], 5);
        sound.queue(13, false, 1);
    }

    public final void updateSet6State5(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 6) {
            world.session.counter++;
            // Code 63 replays once (counter 1 is below 2, counter 2 is not), code 64 twice
            // (counters 1 and 2 are below 3). Other codes never replay. Each replay queues sound
            // 15 and clears the sprite data.
            if ((attacker.action.code == 63 && world.session.counter < 2) || (attacker.action.code == 64 && world.session.counter < 3)) {
                sound.queue(15, false, 1);
                SpriteManager.clearSpriteData(attacker.sprite);
            }
        }
    }

    public final void enterSet6State7(Actor attacker) {
        sound.queue(21, false, 1);
        world.enterState(attacker, world.gameState.state[6], 7);
    }

    public final void updateSet6State7(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State8(Actor attacker) {
        sound.queue(21, false, 1);
        world.enterState(attacker, world.gameState.state[6], 8);
    }

    public final void updateSet6State8(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State9(Actor attacker) {
        sound.queue(32, false, 1);

        world.enterState(attacker, world.gameState.state[6], 9);
    }

    public final void updateSet6State9(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet6State10(Actor attacker) {
        sound.queue(9, false, 1);

        attacker.flag = true;

        // counter, timer and flag all start fresh: counter counts completions toward 8 in
        // updateSet6State10, and timer drives the dark band.
        world.session.counter = 0;

        attacker.timer = 0;

        world.enterState(attacker, world.gameState.state[6], 10);
    }

    public final void updateSet6State10(Actor attacker) {
        // timer runs from 0 and is clamped at 5, so timer / 3 gives band value 0 for the first
        // three frames and 1 from the fourth frame on.
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), attacker.timer / 3, 32);

        if (world.checkHit(attacker, true)) {
            // Only the eighth reported completion hands off; the earlier seven are counted and the
            // actor stays in the state.
            world.session.counter++;
            if (world.session.counter == 8) {
                effects.updateSlot(attacker.slotId, attacker.action, 1);
            }
        } else {
            random.roll(2, 4);

            byte b = 1;
            // b starts at 1, so the post-decrement loop body runs exactly once per frame, spawning
            // a single meteor.
            while (b-- != 0) {
                // Meteor x is a random column between tileX + 1 and tileX + tilesWide - 1 times
                // tileSize, plus 0 to 16 pixels of jitter; y is a random row from tileY to tileY +
                // 5 times rowHeight, plus jitter. Example: column 6, tileSize 32, jitter 10 gives
                // x = 6 * 32 + 10 = 202.
                spawnMeteor(random.roll(this.levelView.level.tileX + 1, this.levelView.level.tileX + this.levelView.level.tilesWide - 1) * this.levelView.level.tileSize + random.roll(0, 16), random.roll(this.levelView.level.tileY, this.levelView.level.tileY + 5) * this.levelView.level.rowHeight + random.roll(0, 16));
            }

            HudRenderer.setTint(this.levelView.level, (byte) 3);
        }

        // timer increases after each frame's work and is held at 5, so it saturates after five
        // frames.
        attacker.timer++;
        if (attacker.timer > 5) {
            attacker.timer = 5;
        }
    }

    public final void enterSet6State16(Actor attacker) {
        attacker.flag = true;

        world.session.counter = 0;

        world.enterState(attacker, world.gameState.state[6], 16);
        sound.queue(9, false, 1);
    }

    public final void updateSet6State16(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if ((attacker.sprite.state == 20) && (attacker.sprite.frameTicks == 1)) {
            Actor actor = attacker;
            short pick = 0;
            // cumulative percentages for the bonus roll
            byte[] thresholds = {20, 40, 60, 75, 85, 90, 100};
            // pick is the index of the first threshold the roll does not exceed. Example: roll 50
            // passes 20 and 40 and stops at 60, giving pick 2; roll 95 gives pick 6. If no
            // threshold matches, pick stays 0.
            int roll = this.random.roll(0, 100);
            for (short n = 0; n < 7; n++) {
                if (roll <= thresholds[n]) {
                    pick = n;
                    break;
                }
            }

            // value is the skill delay for the zone and sub-stage raised by pick, e.g. delay 3
            // with pick 2 gives 5. getSkillTargets caps it: a value above that cap draws no number
            // and shows no icons.
            short value = (short) (pick + this.table.getSkillDelay(world.session.zone, world.session.subStage));
            if ((value >= this.table.getSkillDelay(world.session.zone, world.session.subStage)) && (value <= this.table.getSkillTargets(world.session.zone, world.session.subStage))) {
                // The number is drawn 50 pixels past the actor's right edge when facingLeft and 50
                // pixels left of posX otherwise, 20 pixels above the actor's bottom.
                if (actor.facingLeft) {
                    this.hud.drawValue(actor.posX + actor.width + 50, actor.posY + actor.height - 20, value);
                } else {
                    this.hud.drawValue(actor.posX - 50, actor.posY + actor.height - 20, value);
                }
                // Skill indices come in groups of three, and each group shows its own triple of
                // icons: 22 to 24, 25 to 27 or 28 to 30. Any other index shows none.
                switch (this.table.getSkillIndex(world.session.zone, world.session.subStage)) {
                case 77:
                case 78:
                case 79:
                    this.hud.showIcon(22, 0);
                    this.hud.showIcon(23, 0);
                    this.hud.showIcon(24, 0);
                    break;
                case 80:
                case 81:
                case 82:
                    this.hud.showIcon(25, 0);
                    this.hud.showIcon(26, 0);
                    this.hud.showIcon(27, 0);
                    break;
                case 83:
                case 84:
                case 85:
                    this.hud.showIcon(28, 0);
                    this.hud.showIcon(29, 0);
                    this.hud.showIcon(30, 0);
                    break;
                default:
                    break;
                }
            }
        }
    }

    public final void enterSet9State0(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 0);
    }

    public final void updateSet9State0(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            // limit is the pass on which the hand-off switches from 1 to 165: 2 by default, 4 when
            // inventory item 74 reaches its skill count, 6 when item 75 does. Item 75 is checked
            // first, so it wins when both hold.
            int limit = 2;
            if (world.session.inventory.items[75] >= this.table.getSkill(75).count) {
                limit = 6;
            } else if (world.session.inventory.items[74] >= this.table.getSkill(74).count) {
                limit = 4;
            }

            // stepCount is session-wide, and in this class only enterSet9State27 resets it, so
            // passes accumulate across entries. Example: limit 4 from stepCount 0 gives three
            // hand-offs with 1, then the fourth and all later ones pass 165.
            world.session.stepCount++;

            if (world.session.stepCount >= limit) {
                effects.updateSlot(attacker.slotId, attacker.action, 165);
            } else {
                effects.updateSlot(attacker.slotId, attacker.action, 1);
            }
        } else if (attacker.sprite.state == 2) {
            sound.queue(16, false, 1);

            world.emitEffect(attacker);
        }
    }

    public final void enterSet9State1(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 1);
    }

    public final void updateSet9State1(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            // Unlike most states, this one always hands off with 165 instead of 1.
            effects.updateSlot(attacker.slotId, attacker.action, 165);
        } else if ((attacker.sprite.state == 1) || (attacker.sprite.state == 3)) {
            sound.queue(16, false, 1);

            world.emitEffect(attacker);
        }
    }

    public final void enterSet9State3(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 3);
    }

    public final void updateSet9State3(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            if (attacker.touched) {
                effects.updateSlot(attacker.slotId, attacker.action, 1);
            }
        } else if (attacker.sprite.state == 2) {
            sound.queue(16, false, 1);

            world.emitEffect(attacker);
        }
    }

    public final void enterSet9State4(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 4);
    }

    public final void updateSet9State4(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 165);
        } else if (attacker.sprite.state == 1) {
            sound.queue(16, false, 1);
        }
    }

    public final void enterSet9State5(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 5);
    }

    public final void updateSet9State5(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 1) {
            sound.queue(21, false, 1);
        }
    }

    public final void enterSet9State6(Actor attacker) {
        attacker.flag = true;

        sound.queue(22, false, 1);
        world.enterState(attacker, world.gameState.state[9], 6);
    }

    public final void updateSet9State6(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            // Horizontal speed is zeroed before the hand-off so the next state does not start with
            // the dash speed.
            attacker.velocityX = 0;

            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state < 5) {
            // Dash speed is 30 toward the facing side, negative when facingLeft, through sprite
            // state 4; from state 5 on the actor stops.
            attacker.velocityX = (short) (attacker.facingLeft ? -30 : 30);
        } else {
            attacker.velocityX = 0;
        }
    }

    public final void enterSet9State7(Actor attacker) {
        attacker.flag = true;

        sound.queue(22, false, 1);
        world.enterState(attacker, world.gameState.state[9], 7);
    }

    public final void updateSet9State7(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            attacker.velocityX = 0;

            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else {
            if ((attacker.sprite.state == 3) || (attacker.sprite.state == 5)) {
                sound.queue(16, false, 1);

                world.emitEffect(attacker);
            }
            if (attacker.sprite.state < 5) {
                attacker.velocityX = (short) (attacker.facingLeft ? -30 : 30);
            } else {
                attacker.velocityX = 0;
            }
        }
    }

    public final void enterSet9State8(Actor attacker) {
        attacker.flag = true;

        sound.queue(22, false, 1);
        world.enterState(attacker, world.gameState.state[9], 8);
    }

    public final void updateSet9State8(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            attacker.velocityX = 0;

            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else {
            // Effects fire at states 3, 5, 7 and 9, and the dash runs through state 6, longer than
            // the state-4 cutoff in updateSet9State7.
            if ((attacker.sprite.state == 3) || (attacker.sprite.state == 5) || (attacker.sprite.state == 7) || (attacker.sprite.state == 9)) {
                sound.queue(16, false, 1);

                world.emitEffect(attacker);
            }
            if (attacker.sprite.state < 7) {
                attacker.velocityX = (short) (attacker.facingLeft ? -30 : 30);
            } else {
                attacker.velocityX = 0;
            }
        }
    }

    public final void enterSet9State9(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 9);
    }

    public final void updateSet9State9(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 5) {
            sound.queue(16, false, 1);
        }
    }

    public final void enterSet9State10(Actor attacker) {
        sound.queue(32, false, 1);
        world.enterState(attacker, world.gameState.state[9], 10);
    }

    public final void updateSet9State10(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    public final void enterSet9State11(Actor attacker) {
        sound.queue(21, false, 1);
        world.enterState(attacker, world.gameState.state[9], 11);
    }

    public final void updateSet9State11(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if ((attacker.sprite.state == 12) || (attacker.sprite.state == 15) || (attacker.sprite.state == 18)) {
            sound.queue(16, false, 1);
        }
    }

    public final void enterSet9State12(Actor attacker) {
        attacker.flag = true;

        sound.queue(22, false, 1);
        world.enterState(attacker, world.gameState.state[9], 12);
    }

    public final void updateSet9State12(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        // States 4 to 9 move at 30 with the sign reversed from the dash states (positive when
        // facingLeft); any other state stops horizontal motion. This runs every frame, including
        // the hand-off frame, and several other sets reuse this method.
        if ((attacker.sprite.state == 4) || (attacker.sprite.state == 5) || (attacker.sprite.state == 6) || (attacker.sprite.state == 7) || (attacker.sprite.state == 8) || (attacker.sprite.state == 9)) {
            attacker.velocityX = (short) (attacker.facingLeft ? 30 : -30);
        } else {
            attacker.velocityX = 0;
        }
    }

    public final void enterSet9State13(Actor attacker) {
        attacker.flag = true;

        world.enterState(attacker, world.gameState.state[9], 13);
    }

    public final void updateSet9State13(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            // The flag raised by enterSet9State13 is lowered here on the completing frame, just
            // before the hand-off.
            attacker.flag = false;

            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 6) {
            // At sprite state 6 a small orb is launched 50 pixels above posY, on every frame spent
            // at that state.
            spawnOrb(attacker, attacker.posX, attacker.posY - 50, attacker.facingLeft, false);
        }
    }

    public final void enterSet9State15(Actor attacker) {
        world.session.counter = 0;

        attacker.flag = true;

        world.enterState(attacker, world.gameState.state[9], 15);
    }

    public final void updateSet9State15(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            attacker.flag = false;

            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 7) {
            spawnOrb(attacker, attacker.posX, attacker.posY - 50, attacker.facingLeft, true);
        }
    }

    public final void enterSet9State18(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 18);
    }

    public final void updateSet9State18(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 3) {
            sound.queue(32, false, 1);

            // States 3 to 5 creep at -4 when facingLeft or 3 otherwise, and only state 3 queues
            // sound 32; every other state holds still.
            attacker.velocityX = (short) (attacker.facingLeft ? -4 : 3);
        } else if ((attacker.sprite.state == 4) || (attacker.sprite.state == 5)) {
            attacker.velocityX = (short) (attacker.facingLeft ? -4 : 3);
        } else {
            attacker.velocityX = 0;
        }
    }

    public final void enterSet9State19(Actor attacker) {
        world.enterState(attacker, world.gameState.state[9], 19);
    }

    public final void updateSet9State19(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        } else if (attacker.sprite.state == 4) {
            // spawnWave fires one wave, or two on stage 5 with skill 72, on every frame spent at
            // sprite state 4.
            spawnWave(attacker);
        }
    }

    public final void enterSet9State23(Actor attacker) {
        // A counter of 3 sets the number of passes: updateSet9State23 spends one per completion
        // and hands off when it reaches 0.
        world.session.counter = 3;
        attacker.timer = 0;
        attacker.flag = true;
        world.enterState(attacker, world.gameState.state[9], 23);
    }

    public final void updateSet9State23(Actor attacker) {
        // The band value cycles 0, 1, 2 with timer % 3; timer grows once per frame, and twice per
        // frame during the final pass.
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), attacker.timer % 3, 32);
        attacker.timer++;
        // Blink stays on through sprite states 0 to 2 and is switched off from state 3 onward,
        // re-evaluated every frame.
        if (attacker.sprite.state < 3) {
            hud.setBlink(true);
        } else {
            hud.setBlink(false);
        }
        // Only the last remaining pass (counter 1) spawns the pillar, at sprite phase 8 with
        // hasBoost or phase 13 without. Earlier passes drop falling strikes at states 4, 8, 12, 14
        // and 19 using frameOffsets 0 to 4.
        if (world.session.counter == 1) {
            attacker.timer++;
            if (world.session.hasBoost) {
                if (attacker.sprite.ticks == 8) {
                    spawnPillar(attacker, frameOffsets[5]);
                }
            } else {
                if (attacker.sprite.ticks == 13) {
                    spawnPillar(attacker, frameOffsets[5]);
                }
            }
        } else if (attacker.sprite.state == 4) {
            spawnFallingStrike(attacker, frameOffsets[0]);
        } else if (attacker.sprite.state == 8) {
            spawnFallingStrike(attacker, frameOffsets[1]);
        } else if (attacker.sprite.state == 12) {
            spawnFallingStrike(attacker, frameOffsets[2]);
        } else if (attacker.sprite.state == 14) {
            spawnFallingStrike(attacker, frameOffsets[3]);
        } else if (attacker.sprite.state == 19) {
            spawnFallingStrike(attacker, frameOffsets[4]);
        }

        // A completed pass rewinds the sprite to state 2 and spends one count. From 3: the first
        // completion leaves 2, the second leaves 1 and switches to the pillar pass, the third
        // leaves 0 and hands off. Spawning runs before this check, so the completing frame still
        // spawns.
        if (world.checkHit(attacker, true)) {
            world.session.counter--;

            attacker.sprite.state = 2;

            if (world.session.counter <= 0) {
                effects.updateSlot(attacker.slotId, attacker.action, 1);
            }
        }
    }

    public final void enterSet9State26(Actor attacker) {
        attacker.flag = true;

        sound.queue(9, false, 1);
        world.enterState(attacker, world.gameState.state[9], 26);
        // The banner uses entry 28 of state set 9, centred horizontally and drawn 20 pixels above
        // the screen centre.
        this.hud.showBanner(world.gameState.state[9], 28, GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - 20);
    }

    public final void updateSet9State26(Actor attacker) {
        if (world.checkHit(attacker, true)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
        // Sound 17 is queued on every sprite state divisible by 5: 0, 5, 10 and so on.
        if ((attacker.sprite.state % 5) == 0) {
            this.sound.queue(17, false, 1);
        }
        // States 50 to 56 set music speed 0 and draw a white band whose value steps 0, 16, 32;
        // every other state draws a black band at 1. Example: state 53 gives a white band at 16.
        switch (attacker.sprite.state) {
        case 50:
        case 51:
        case 52:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 0, 32);
            break;
        case 53:
        case 54:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 16, 32);
            break;
        case 55:
        case 56:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 32, 32);
            break;
        default:
            this.hud.fillBand(Graphics2.rgb(0, 0, 0), 1, 32);
            break;
        }
        // advanceStep runs on two of every three states: state 50 (remainder 2) advances, state 51
        // (remainder 0) does not.
        if (attacker.sprite.state % 3 != 0) {
            world.advanceStep(attacker);
        }
    }

    public final void enterSet9State27(Actor attacker) {
        // Clears the pass tally read by updateSet9State0; this is the only place in this class
        // that resets stepCount.
        world.session.stepCount = 0;
        world.enterState(attacker, world.gameState.state[9], 27);
    }

    public final void updateSet9State27(Actor attacker) {
        if (world.checkHit(attacker, false)) {
            effects.updateSlot(attacker.slotId, attacker.action, 1);
        }
    }

    /**
     * Creates a type 12 orb for owner at (x, y). Large orbs are 30x30 with frame 16, small ones
     * 10x10 with frame 14. Damage is the skill range for stage and sub-stage. On stage 5 with
     * skill 72 a second orb is also created with the same setup but jump (10, 3) instead of (8,
     * 4). Sound 15 is queued only for the first orb.
     */
    private void spawnOrb(Actor owner, int x, int y, boolean facingLeft, boolean large) {
        Actor orb = this.units.acquireFreeActor();
        if (orb == null) {
            return;
        }

        orb.action.owner = orb;

        orb.type = 12;
        orb.parent = owner;
        orb.facingLeft = facingLeft;
        orb.group = owner.group;

        this.units.initByType(orb.type, orb);

        orb.action.priority = -1;

        this.effects.updateSlot(orb.slotId, orb.action, 0);

        orb.phase = 1;
        orb.gravity = 1;
        this.sound.queue(15, false, 1);

        if (large) {
            orb.width = 30;
            orb.height = 30;
            SpriteManager.setSpriteFrame(world.gameState.state[9], orb.sprite, 16);
        } else {
            orb.width = 10;
            orb.height = 10;
            SpriteManager.setSpriteFrame(world.gameState.state[9], orb.sprite, 14);
        }

        this.units.setPosition(orb, x, y);

        ActorManager.setJump(orb, (byte) 8, (byte) 4);

        orb.damage = this.table.getSkillRange(world.session.stage, world.session.subStage);
        // Orbs spawned off stage 5 return here, so the trailing stepSprite call is reached only on
        // stage 5.
        if (world.session.stage != 5) {
            return;
        }
        // stage 5 with skill 72 fires a second orb on a different arc
        if (world.hasSkill(72)) {
            orb = this.units.acquireFreeActor();
            if (orb == null) {
                return;
            }

            orb.action.owner = orb;

            orb.type = 12;
            orb.parent = owner;
            orb.facingLeft = facingLeft;
            orb.group = owner.group;

            this.units.initByType(orb.type, orb);

            orb.action.priority = -1;

            this.effects.updateSlot(orb.slotId, orb.action, 0);

            orb.phase = 1;
            orb.gravity = 1;

            if (large) {
                orb.width = 30;
                orb.height = 30;
                SpriteManager.setSpriteFrame(world.gameState.state[9], orb.sprite, 16);
            } else {
                orb.width = 10;
                orb.height = 10;
                SpriteManager.setSpriteFrame(world.gameState.state[9], orb.sprite, 14);
            }

            this.units.setPosition(orb, x, y);

            ActorManager.setJump(orb, (byte) 10, (byte) 3);

            orb.damage = this.table.getSkillRange(world.session.stage, world.session.subStage);
        }
        // Steps the sprite of the orb assigned last: the second orb when one was made, otherwise
        // the first.
        this.animator.stepSprite(world.gameState.state[9], orb.sprite, true);
    }

    public final void updateOrb(Actor proj) {
        int damage = proj.damage;
        this.animator.stepSprite(world.gameState.state[9], proj.sprite, true);

        // Boss flag 5 adds passive 5's bonus to this frame's damage only; proj.damage itself is
        // unchanged. Example: damage 20 with bonus 5 hits for 25.
        if (this.boss.hasFlag(5)) {
            damage += world.session.passives.items[5].bonus;
        }

        // The orb moves on when it is touched or when its area hit reports true, whichever comes
        // first; touched is checked first.
        if (proj.touched || world.checkHitArea(proj, world.gameState.state[9], damage)) {
            this.effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void startOrbBurst(Actor proj) {
        proj.charging = false;
        proj.ready = false;
        proj.timer = 0;
        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 17);
        // Height tells the sizes apart: 30 marks a large orb from spawnOrb and picks sound 31; any
        // other height picks sound 30.
        if (proj.height == 30) {
            sound.queue(31, false, 1);
        } else {
            sound.queue(30, false, 1);
        }
    }

    public final void updateOrbBurst(Actor proj) {
        // When the non-looping step returns true, the level is tinted 5 and the orb deactivated
        // before any damage is dealt that frame.
        if (this.animator.stepSprite(world.gameState.state[9], proj.sprite, false)) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
            ActorManager.deactivate(proj);
            return;
        }

        int damage = proj.damage;

        // A second step in looping mode follows the non-looping check, so the sprite advances
        // twice on every frame that does not end the burst.
        this.animator.stepSprite(world.gameState.state[9], proj.sprite, true);

        if (this.boss.hasFlag(5)) {
            damage += world.session.passives.items[5].bonus;
        }

        world.checkHitArea(proj, world.gameState.state[9], damage);
    }

    private void spawnFallingStrike(Actor owner, int offset) {
        Actor proj = this.units.acquireFreeActor();
        if (proj == null) {
            return;
        }

        proj.action.owner = proj;

        proj.type = 13;
        proj.parent = owner;
        proj.group = owner.group;

        this.units.initByType(proj.type, proj);

        // x is the camera's left pixel (tileX * 32) plus half the screen width and the offset,
        // minus half the strike's width so it is centred. Example: tileX 10, screenWidth 240,
        // offset -68, width 20 gives 320 + 120 - 68 - 10 = 362.
        proj.posX = (short) ((this.levelView.level.tileX << 5) + GameScreen2.screenWidth / 2 + offset - proj.width / 2);

        // Height runs from the top down to the floor row found under that x, in 32-pixel rows,
        // which is why posY is set to 0.
        proj.height = (short) (this.levelView.floorRowAt(this.levelView.level, proj.posX / 32, owner.floorRow) << 5);

        proj.posY = 0;

        this.units.setPosition(proj, proj.posX, proj.posY);

        proj.damage = this.table.getSkillRange(world.session.stage, world.session.subStage);

        this.sound.queue(11, false, 1);
    }

    public final void startFallingStrike(Actor proj) {
        // Facing is a 50% coin flip, so strikes drift either way once they start moving.
        proj.facingLeft = this.random.chance(50);

        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 24);
    }

    public final void updateFallingStrike(Actor proj) {
        int damage = proj.damage;

        if (this.boss.hasFlag(5)) {
            damage += world.session.passives.items[5].bonus;
        }

        // Damage is applied on every frame before the animation advances, so the final frame also
        // deals damage.
        world.hitArea(proj, 1, damage, 0, true);

        // The animation end deactivates the strike; at sprite state 1 the sprite kind becomes 25,
        // and from state 5 the strike gets speed 3 sideways.
        if (this.animator.stepSprite(world.gameState.state[9], proj.sprite, false)) {
            ActorManager.deactivate(proj);
        } else if (proj.sprite.state == 1) {
            proj.sprite.kind = 25;
        } else if (proj.sprite.state >= 5) {
            ActorManager.setVelocityX(proj, 3);
        }

        // Position is moved by velocityX after the state checks, so the speed set at state 5
        // applies on the same frame.
        proj.posX += proj.velocityX;
    }

    public final void startFallingStrikeFade(Actor proj) {
        // Halves the drift with an arithmetic shift, which rounds down: 3 becomes 1 and -3 becomes
        // -2.
        proj.velocityX >>= 1;
        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 17);
    }

    public final void updateFallingStrikeFade(Actor proj) {
        if (this.animator.stepSprite(world.gameState.state[9], proj.sprite, false)) {
            ActorManager.deactivate(proj);
        }
    }

    private void spawnWave(Actor owner) {
        Actor proj = this.units.acquireFreeActor();
        if (proj == null) {
            return;
        }

        proj.action.owner = proj;

        proj.type = 15;
        proj.parent = owner;
        proj.facingLeft = owner.facingLeft;
        // Variant 1 on level 37 makes updateWaveBurst use state set 13's burst frame and sound 31,
        // and show a popup for a chained actor.
        proj.variant = (byte) (world.session.level == 37 ? 1 : 0);
        proj.group = owner.group;

        this.units.initByType(proj.type, proj);

        ActorManager.setJump(proj, (byte) 10, (byte) 0);

        this.units.setPosition(proj, owner.posX, owner.posY - 40);

        this.sound.queue(15, false, 1);

        if (world.session.stage != 5) {
            return;
        }
        // Stage 5 with skill 72 adds a second wave with the lower jump (5, 1) instead of (10, 0).
        // It is positioned both before and after setJump.
        if (world.hasSkill(72)) {
            Actor second = this.units.acquireFreeActor();
            if (second == null) {
                return;
            }

            second.action.owner = second;

            second.type = 15;
            second.parent = owner;
            second.facingLeft = owner.facingLeft;
            second.variant = (byte) (world.session.level == 37 ? 1 : 0);
            second.group = owner.group;

            this.units.initByType(second.type, second);

            this.units.setPosition(second, owner.posX, owner.posY - 40);

            ActorManager.setJump(second, (byte) 5, (byte) 1);

            this.units.setPosition(second, owner.posX, owner.posY - 40);
        }
    }

    public final void startWave(Actor proj) {
        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 20);
        this.animator.stepSprite(world.gameState.state[9], proj.sprite, true);
    }

    public final void updateWave(Actor proj) {
        this.animator.stepSprite(world.gameState.state[9], proj.sprite, true);
        // Past the edge the wave is removed at once. Otherwise each touched frame raises timer and
        // sets speed 2; on the third touched frame (timer 3) it stops and hands off with 1.
        if (this.units.isPastEdge(proj)) {
            ActorManager.deactivate(proj);
        } else if (proj.touched) {
            proj.timer++;

            ActorManager.setVelocityX(proj, 2);

            if (proj.timer > 2) {
                ActorManager.setVelocityX(proj, 0);

                this.effects.updateSlot(proj.slotId, proj.action, 1);
            }
        }
    }

    public final void startWaveHold(Actor proj) {
        proj.velocityX = 0;
        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 21);
    }

    public final void updateWaveHold(Actor proj) {
        this.animator.stepSprite(this.world.gameState.state[9], proj.sprite, false);

        LevelLoader w = this;
        Actor a = proj;

        boolean hit = false;
        Rect overlapRect = new Rect();
        Rect bodyRect = new Rect();

        // The wave's body rect is raised by its bodyOffset; candidates are tested against this
        // rect below.
        Dice.setRect(bodyRect, a.posX, a.posY - a.bodyOffset, a.width, a.height);

        // Scans all 128 pool slots and stops at the first active, collidable actor whose rect or
        // hitbox overlaps the body; one overlap is enough to hand off with 2.
        for (int i = 0; i < 128; i++) {
            Actor a2 = w.units.actors[i];
            if (a2.active && (a != a2) && w.units.canCollide(a, a2)) {
                Rect rect = new Rect();

                Dice.setRect(rect, a2.posX, a2.posY - a.bodyOffset, a2.width, a2.height);

                if (w.units.overlap(overlapRect, bodyRect, rect) || w.units.overlapsHitbox(a2, bodyRect, overlapRect)) {
                    hit = true;
                    break;
                }
            }
        }

        if (hit) {
            this.effects.updateSlot(proj.slotId, proj.action, 2);
        }
    }

    public final void startWaveBurst(Actor proj) {
        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 22);
    }

    public final void updateWaveBurst(Actor proj) {
        // Two-stage burst. When the kind-22 animation ends, the level is tinted, a sound plays and
        // the sprite switches to frame 17, taken from set 13 for variant waves and set 9
        // otherwise. When that second animation ends, the level is tinted again and the wave
        // deactivated.
        if (this.animator.stepSprite(world.gameState.state[9], proj.sprite, false)) {
            if (proj.sprite.kind == 22) {
                HudRenderer.setTint(this.levelView.level, (byte) 5);

                if (proj.variant != 0) {
                    sound.queue(31, false, 1);
                    SpriteManager.setSpriteFrame(world.gameState.state[13], proj.sprite, 17);
                } else {
                    sound.queue(30, false, 1);
                    SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 17);
                }
            } else {
                HudRenderer.setTint(this.levelView.level, (byte) 5);

                ActorManager.deactivate(proj);
            }
        } else {
            // Damage is dealt only in the second stage. A variant wave with a chained actor shows
            // popup 3 with 100 on every frame its area hit reports true.
            if (proj.sprite.kind != 22) {
                int damage = proj.damage;

                if (this.boss.hasFlag(5)) {
                    damage += world.session.passives.items[5].bonus;
                }

                if (world.checkHitArea(proj, world.gameState.state[9], damage) && proj.variant != 0 && proj.chained != null) {
                    this.hud.showPopup(proj.chained, 3, 100, 0);
                }
            }
        }
    }

    private void spawnPillar(Actor owner, int offset) {
        Actor proj = this.units.acquireFreeActor();
        if (proj == null) {
            return;
        }

        proj.action.owner = proj;

        proj.type = 14;
        proj.parent = owner;
        proj.group = owner.group;

        this.units.initByType(proj.type, proj);

        // The pillar is placed offset pixels from the camera centre, spans the full screen height
        // and starts at topRow * 32. With frameOffsets[5] = 0 it sits exactly at the centre.
        proj.posX = (short) ((this.levelView.level.tileX << 5) + GameScreen2.screenWidth / 2 + offset);

        proj.height = (short) GameScreen2.screenHeight;

        proj.posY = (short) (this.levelView.level.topRow << 5);

        this.units.setPosition(proj, proj.posX, proj.posY);

        proj.damage = this.table.getSkillRange(world.session.stage, world.session.subStage);

        this.sound.queue(11, false, 1);
    }

    public final void startPillar(Actor proj) {
        // Music speed drops to 0 while the pillar lives; updatePillar restores it with
        // applySettings when the animation ends.
        music.applySpeed(0);

        SpriteManager.setSpriteFrame(world.gameState.state[9], proj.sprite, 24);
    }

    public final void updatePillar(Actor proj) {
        // On the frame the animation ends the pillar is deactivated and music restored, and the
        // strike loop below still runs that frame.
        if (this.animator.stepSprite(this.world.gameState.state[9], proj.sprite, false)) {
            music.applySettings();

            ActorManager.deactivate(proj);
        }

        LevelLoader w = this;
        Actor a = proj;

        Rect rect1 = new Rect();
        // Strikes every active, collidable actor still inside the view on every frame, each with
        // its own rollSkill result; this loop does no overlap test of its own.
        for (int i = 0; i < 128; i++) {
            Actor a2 = w.units.actors[i];
            if (a2.active && (a != a2) && w.units.canCollide(a, a2) && !w.units.isOutsideView(a2)) {
                int skill = w.world.rollSkill();

                Dice.setRect(rect1, a2.posX, a2.posY - a2.bodyOffset, a2.width, a2.height);
                w.world.strike(a, w.units.actors[i], rect1, 1, skill, 0, true);
            }
        }
    }

    /**
     * Draws a vertical bar of five strips centred on x: a dark purple then a light purple
     * one-pixel strip, a white core width - 2 wide, then light and dark purple again. Example: x
     * 100 and width 10 start the strips at 93, 94, 95, 104 and 105.
     */
    public final void drawBar(int x, int y, int width) {
        this.painter.setColor(Graphics2.rgb(146, 0, 255), 0, 48);
        this.painter.fillRect(x - width / 2 - 2, 0, 1, y);

        this.painter.setColor(Graphics2.rgb(219, 146, 255), 0, 48);
        this.painter.fillRect(x - width / 2 - 1, 0, 1, y);
        this.painter.setColor(Graphics2.rgb(255, 255, 255), 0, 48);
        this.painter.fillRect(x - width / 2, 0, width - 2, y);

        this.painter.setColor(Graphics2.rgb(219, 146, 255), 0, 48);
        this.painter.fillRect(x + width / 2 - 1, 0, 1, y);
        this.painter.setColor(Graphics2.rgb(146, 0, 255), 0, 48);
        this.painter.fillRect(x + width / 2, 0, 1, y);
    }

    public final void enterSet7State0(Actor proj) {
        sound.queue(14, false, 1);
        world.enterState(proj, this.world.gameState.state[7], 0);
    }

    public final void updateSet7State0(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State2(Actor proj) {
        sound.queue(33, false, 1);
        world.enterState(proj, this.world.gameState.state[7], 2);
    }

    public final void updateSet7State2(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State1(Actor proj) {
        world.enterState(proj, this.world.gameState.state[7], 1);
    }

    public final void updateSet7State1(Actor proj) {
        // Tint 5 is set before the hit check at sprite states 7 and 8, so it also applies on the
        // frame the state ends.
        if ((proj.sprite.state == 7) || (proj.sprite.state == 8)) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
        }
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State3(Actor proj) {
        sound.queue(14, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 3);
    }

    public final void updateSet7State3(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State4(Actor proj) {
        sound.queue(14, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 4);
    }

    public final void updateSet7State4(Actor proj) {
        if (world.checkHit(proj, false)) {
            if (proj.touched) {
                effects.updateSlot(proj.slotId, proj.action, 1);
            }
        }
    }

    public final void enterSet7State6(Actor proj) {
        sound.queue(14, false, 1);
        world.enterState(proj, this.world.gameState.state[7], 6);
    }

    public final void updateSet7State6(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State7(Actor proj) {
        proj.flag = true;

        sound.queue(24, false, 1);

        world.session.counter = 0;

        world.enterState(proj, this.world.gameState.state[7], 7);
    }

    public final void updateSet7State7(Actor proj) {
        world.trackTarget(proj, true);
        if (world.checkHit(proj, true)) {
            if (proj.sprite.kind == 7) {
                SpriteManager.setSpriteFrame(world.gameState.sprites, proj.sprite, 8);
            } else {
                world.session.counter++;
                // The same pass-count loop as set 5 state 7, keyed on codes 76, 77 and 78, which
                // end on passes 7, 10 and 15.
                if ((proj.action.code == 76 && world.session.counter == 7) || (proj.action.code == 77 && world.session.counter == 10) || (proj.action.code == 78 && world.session.counter == 15)) {
                    effects.updateSlot(proj.slotId, proj.action, 1);
                } else {
                    SpriteManager.clearSpriteData(proj.sprite);
                    sound.queue(24, false, 1);
                }
            }
        }
    }

    public final void enterSet7State9(Actor proj) {
        sound.queue(24, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 9);
    }

    public final void updateSet7State9(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet7State12(Actor proj) {
        sound.queue(9, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 12);
    }

    public final void updateSet7State12(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
        if (proj.sprite.state == 6) {
            sound.queue(14, false, 1);
        }
    }

    public final void enterSet7State10(Actor proj) {
        sound.queue(9, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 10);
    }

    public final void updateSet7State10(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
        if (proj.sprite.state == 4) {
            sound.queue(14, false, 1);
        }
    }

    public final void enterSet7State11(Actor proj) {
        proj.flag = true;

        sound.queue(9, false, 1);

        world.enterState(proj, this.world.gameState.state[7], 11);
    }

    public final void updateSet7State11(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
        if ((proj.sprite.state == 6) || (proj.sprite.state == 10)) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
        }
    }

    public final void enterSet11State0(Actor proj) {
        world.enterState(proj, this.world.gameState.state[11], 0);
    }

    public final void updateSet11State0(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        } else if (proj.sprite.state == 7) {
            // At sprite state 7 a slash spawns at an x offset of +45 when facingLeft or -45
            // otherwise, and 5 pixels below posY, on every frame at that state.
            spawnSlash(proj, proj.facingLeft ? 45 : -45, 5);
        }
    }

    public final void enterSet11State3(Actor proj) {
        proj.charging = false;
        proj.ready = false;
        world.enterState(proj, this.world.gameState.state[11], 3);
    }

    public final void updateSet11State3(Actor proj) {
        if (world.checkHit(proj, false)) {
            // On the first completion only, charging and ready are raised and velocity set to (0,
            // 10); later completions skip this because charging stays true. The state hands off
            // only once the actor is touched.
            if (!proj.charging) {
                proj.charging = true;

                proj.ready = true;

                proj.velocityY = 10;
                proj.velocityX = 0;
            }
            if (proj.touched) {
                effects.updateSlot(proj.slotId, proj.action, 1);
            }
        } else if (proj.sprite.state == 7) {
            spawnSlash(proj, proj.facingLeft ? 45 : -45, 8);
        }
    }

    public final void enterSet11State4(Actor proj) {
        world.enterState(proj, this.world.gameState.state[11], 4);
    }

    public final void updateSet11State4(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        } else if (proj.sprite.state == 3) {
            sound.queue(32, false, 1);

            proj.velocityX = (short) (proj.facingLeft ? -4 : 3);
        } else if ((proj.sprite.state == 4) || (proj.sprite.state == 5)) {
            proj.velocityX = (short) (proj.facingLeft ? -4 : 3);
        } else {
            proj.velocityX = 0;
        }
    }

    public final void enterSet11State5(Actor proj) {
        proj.flag = true;
        world.enterState(proj, this.world.gameState.state[11], 5);
    }

    public final void updateSet11State5(Actor proj) {
        if (world.checkHit(proj, false)) {
            // ready is raised only on the completing frame, and the return skips the slash and
            // movement code for that frame.
            proj.ready = true;

            effects.updateSlot(proj.slotId, proj.action, 1);
            return;
        }
        if (proj.sprite.state == 2) {
            spawnSlash(proj, proj.facingLeft ? 45 : -45, 5);
        }
        if (proj.sprite.state < 5) {
            proj.velocityX = (short) (proj.facingLeft ? -30 : 30);
        } else {
            proj.velocityX = 0;
        }
    }

    public final void enterSet11State6(Actor proj) {
        sound.queue(32, false, 1);

        world.enterState(proj, this.world.gameState.state[11], 6);
    }

    public final void updateSet11State6(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        }
    }

    public final void enterSet11State7(Actor proj) {
        proj.flag = true;

        sound.queue(22, false, 1);

        world.enterState(proj, this.world.gameState.state[11], 7);
    }

    public final void updateSet11State7(Actor proj) {
        // Delegates to the backward-move logic of updateSet9State12, including its hand-off with
        // 1.
        updateSet9State12(proj);
    }

    public final void enterSet11State7Turn(Actor proj) {
        proj.flag = true;

        sound.queue(22, false, 1);

        world.enterState(proj, this.world.gameState.state[11], 7);
    }

    public final void updateSet11State7Turn(Actor proj) {
        // Two phases: completion of kind 8 hands off with 136, while completion of any other kind
        // flips facing and enters state 8 of set 11. Movement applies only while the kind is 7.
        if (world.checkHit(proj, false)) {
            if (proj.sprite.kind == 8) {
                effects.updateSlot(proj.slotId, proj.action, 136);
            } else {
                proj.facingLeft = !proj.facingLeft;

                world.enterState(proj, this.world.gameState.state[11], 8);
            }
        } else {
            if (proj.sprite.kind == 7) {
                if ((proj.sprite.state == 4) || (proj.sprite.state == 5) || (proj.sprite.state == 6) || (proj.sprite.state == 7) || (proj.sprite.state == 8) || (proj.sprite.state == 9)) {
                    proj.velocityX = (short) (proj.facingLeft ? 30 : -30);
                } else {
                    proj.velocityX = 0;
                }
            }
        }
    }

    public final void enterSet11State9(Actor proj) {
        world.enterState(proj, this.world.gameState.state[11], 9);
    }

    public final void updateSet11State9(Actor proj) {
        if (world.checkHit(proj, false)) {
            effects.updateSlot(proj.slotId, proj.action, 1);
        } else if (proj.sprite.state == 4) {
            spawnWave(proj);
        }
    }

    /**
     * Creates a type 16 slash at the parent's position plus (x, y), facing the same way as the
     * parent, and queues sound 18.
     */
    private void spawnSlash(Actor parent, int x, int y) {
        Actor proj = this.units.acquireFreeActor();
        if (proj == null) {
            return;
        }

        proj.action.owner = proj;

        proj.type = 16;
        proj.parent = parent;
        proj.facingLeft = parent.facingLeft;

        this.units.initByType(proj.type, proj);

        this.units.setPosition(proj, parent.posX + x, parent.posY + y);

        this.sound.queue(18, false, 1);
    }

    public final void startSlash(Actor proj) {
        proj.timer = 0;

        SpriteManager.setSpriteFrame(world.gameState.state[11], proj.sprite, 1);
        this.animator.stepSprite(world.gameState.state[11], proj.sprite, true);
    }

    public final void updateSlash(Actor proj) {
        // timer counts update frames from 0 as set by startSlash; the slash survives three updates
        // and is deactivated on the fourth.
        proj.timer++;

        if (proj.timer > 3) {
            ActorManager.deactivate(proj);
            return;
        }

        if (this.units.isPastEdge(proj)) {
            ActorManager.deactivate(proj);
            return;
        }

        this.animator.stepSprite(this.world.gameState.state[11], proj.sprite, true);

        // Damage is dealt only at sprite state 0, and the area is built from the parent's
        // position, not the slash's.
        if (proj.sprite.state == 0) {
            LevelLoader w = this;
            Actor a = proj.parent;

            Rect hitRect = new Rect();
            Rect areaRect = new Rect();
            // the slash reaches from the owner to the screen edge it faces
            if (!a.facingLeft) {
                // When facingLeft is false, the area starts at the camera's left pixel and is
                // columnAt(owner posX) wide. Otherwise it starts at the owner's right edge and is
                // screenWidth - columnAt(right edge) - 1 wide. Both start 25 pixels above the body
                // top and are as tall as the owner.
                Dice.setBounds(areaRect, w.levelView.level.tileX * w.levelView.level.tileSize + w.levelView.level.offsetX, a.posY - a.bodyOffset - 25, HudRenderer.screenX(w.levelView.level, a.posX), a.height);
            } else {
                Dice.setBounds(areaRect, a.posX + a.width, a.posY - a.bodyOffset - 25, GameScreen2.screenWidth - HudRenderer.screenX(w.levelView.level, a.posX + a.width) - 1, a.height);
            }

            for (int i = 0; i < 128; i++) {
                Actor a2 = w.units.actors[i];
                if (a2.active && (a != a2) && w.units.canCollide(a, a2)) {
                    Rect rect = new Rect();

                    Dice.setRect(rect, a2.posX, a2.posY - a.bodyOffset, a2.width, a2.height);
                    if (w.units.overlap(hitRect, areaRect, rect) || w.units.overlapsHitbox(a2, areaRect, hitRect)) {
                        // Per-target damage is rollSkill, plus passive 5's bonus under boss flag
                        // 5, plus 30% with skill 69 using integer division. Example: 51 becomes 51
                        // + 15 = 66.
                        int skill = w.world.rollSkill();
                        if (w.boss.hasFlag(5)) {
                            skill += w.world.session.passives.items[5].bonus;
                        }
                        if (w.world.hasSkill(69)) {
                            skill += skill * 30 / 100;
                        }
                        w.world.strike(a, a2, hitRect, 4, skill, 0, false);
                    }
                }
            }
        }
    }

    public final void enterSet10State0(Actor parent) {
        this.world.session.counter = 0;

        world.enterState(parent, this.world.gameState.state[10], 0);
    }

    public final void updateSet10State0(Actor nme) {
        // The third completion hands off with 165. The first two clear the sprite data and stay in
        // the state; counter is reset on entry.
        if (world.checkHit(nme, true)) {
            this.world.session.counter++;
            if (this.world.session.counter >= 3) {
                effects.updateSlot(nme.slotId, nme.action, 165);
            } else {
                SpriteManager.clearSpriteData(nme.sprite);
            }
        } else if (nme.sprite.state == 1) {
            sound.queue(17, false, 1);
            world.emitEffect(nme);
        }
    }

    public final void enterSet10State1(Actor nme) {
        world.enterState(nme, this.world.gameState.state[10], 1);
    }

    public final void updateSet10State1(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 165);
        } else if ((nme.sprite.state == 1) || (nme.sprite.state == 3)) {
            sound.queue(17, false, 1);
            world.emitEffect(nme);
        }
    }

    public final void enterSet10State3(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 3);
    }

    public final void updateSet10State3(Actor nme) {
        if (world.checkHit(nme, false)) {
            if (nme.touched) {
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        } else if (nme.sprite.state == 2) {
            sound.queue(17, false, 1);

            world.emitEffect(nme);
        }
    }

    public final void enterSet10State4(Actor parent) {
        this.world.session.counter = 0;

        world.enterState(parent, this.world.gameState.state[10], 4);
    }

    public final void updateSet10State4(Actor nme) {
        if (world.checkHit(nme, true)) {
            this.world.session.counter++;
            if (this.world.session.counter >= 3) {
                effects.updateSlot(nme.slotId, nme.action, 165);
            } else {
                SpriteManager.clearSpriteData(nme.sprite);
            }
        } else if (nme.sprite.state == 1) {
            sound.queue(17, false, 1);
        }
    }

    public final void enterSet10State5(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 5);
    }

    public final void updateSet10State5(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 1) {
            sound.queue(21, false, 1);
        }
    }

    public final void enterSet10State6(Actor parent) {
        sound.queue(22, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 6);
    }

    public final void updateSet10State6(Actor nme) {
        if (world.checkHit(nme, false)) {
            nme.velocityX = 0;

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state < 5) {
            // Set 10 dashes at 15, half the speed used by the matching set 9 states.
            nme.velocityX = (short) (nme.facingLeft ? -15 : 15);
        } else {
            nme.velocityX = 0;
        }
    }

    public final void enterSet10State7(Actor parent) {
        sound.queue(22, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 7);
    }

    public final void updateSet10State7(Actor nme) {
        if (world.checkHit(nme, false)) {
            nme.velocityX = 0;

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else {
            if ((nme.sprite.state == 3) || (nme.sprite.state == 5)) {
                sound.queue(17, false, 1);

                world.emitEffect(nme);
            }
            if (nme.sprite.state < 5) {
                nme.velocityX = (short) (nme.facingLeft ? -15 : 15);
            } else {
                nme.velocityX = 0;
            }
        }
    }

    public final void enterSet10State8(Actor parent) {
        sound.queue(17, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 8);
    }

    public final void updateSet10State8(Actor nme) {
        if (world.checkHit(nme, false)) {
            nme.velocityX = 0;

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else {
            if ((nme.sprite.state == 3) || (nme.sprite.state == 5) || (nme.sprite.state == 7) || (nme.sprite.state == 9)) {
                sound.queue(17, false, 1);

                world.emitEffect(nme);
            }
            if (nme.sprite.state < 7) {
                nme.velocityX = (short) (nme.facingLeft ? -15 : 15);
            } else {
                nme.velocityX = 0;
            }
        }
    }

    public final void enterSet10State9(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 9);
    }

    public final void updateSet10State9(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 5) {
            sound.queue(17, false, 1);
        }
    }

    public final void enterSet10State10(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 10);
    }

    public final void updateSet10State10(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet10State11(Actor parent) {
        this.world.session.counter = 0;

        sound.queue(21, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 11);
    }

    public final void updateSet10State11(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if ((nme.sprite.state == 12) || (nme.sprite.state == 15) || (nme.sprite.state == 18)) {
            sound.queue(17, false, 1);
        }
    }

    public final void enterSet10State12(Actor parent) {
        parent.flag = true;
        sound.queue(22, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 12);
    }

    public final void updateSet10State12(Actor nme) {
        updateSet9State12(nme);
    }

    public final void enterSet10State12Turn(Actor parent) {
        parent.flag = true;
        sound.queue(22, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 12);
    }

    /**
     * Kind 12 moves backward at 30 in states 4 to 9, and at state 9 it flips facing and enters
     * state 13. A completion hands off (with 129) only when the kind is 13; completing kind 12
     * does nothing.
     */
    public final void updateSet10State12Turn(Actor nme) {
        if (world.checkHit(nme, false)) {
            if (nme.sprite.kind == 13) {
                effects.updateSlot(nme.slotId, nme.action, 129);
            }
        } else {
            if (nme.sprite.kind == 12) {
                if (nme.sprite.state == 9) {
                    nme.facingLeft = !nme.facingLeft;

                    world.enterState(nme, world.gameState.state[10], 13);
                }
                if ((nme.sprite.state == 4) || (nme.sprite.state == 5) || (nme.sprite.state == 6) || (nme.sprite.state == 7) || (nme.sprite.state == 8) || (nme.sprite.state == 9)) {
                    nme.velocityX = (short) (nme.facingLeft ? 30 : -30);
                } else {
                    nme.velocityX = 0;
                }
            }
        }
    }

    public final void enterSet10State14(Actor parent) {
        parent.flag = true;

        world.enterState(parent, this.world.gameState.state[10], 14);
    }

    public final void updateSet10State14(Actor nme) {
        if (world.checkHit(nme, true)) {
            nme.flag = false;

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 6) {
            spawnOrb(nme, nme.posX, nme.posY - 50, nme.facingLeft, false);
        }
    }

    public final void enterSet10State16(Actor parent) {
        this.world.session.counter = 0;

        parent.flag = true;

        world.enterState(parent, this.world.gameState.state[10], 16);
    }

    public final void updateSet10State16(Actor nme) {
        if (world.checkHit(nme, true)) {
            nme.flag = false;

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 7) {
            spawnOrb(nme, nme.posX, nme.posY - 50, nme.facingLeft, true);
        }
    }

    public final void enterSet10State19(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 19);
    }

    public final void updateSet10State19(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 3) {
            sound.queue(32, false, 1);

            nme.velocityX = (short) (nme.facingLeft ? -4 : 3);
        } else if ((nme.sprite.state == 4) || (nme.sprite.state == 5)) {
            nme.velocityX = (short) (nme.facingLeft ? -4 : 3);
        } else {
            nme.velocityX = 0;
        }
    }

    public final void enterSet10State20(Actor parent) {
        world.enterState(parent, this.world.gameState.state[10], 20);
    }

    public final void updateSet10State20(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 4) {
            spawnWave(nme);
        }
    }

    public final void enterSet10State25(Actor nme) {
        this.world.session.counter = 3;
        nme.timer = 0;
        nme.flag = true;

        world.enterState(nme, this.world.gameState.state[10], 25);
    }

    public final void updateSet10State25(Actor nme) {
        // Reuses updateSet9State23, after the same setup as enterSet9State23 (three passes).
        updateSet9State23(nme);
    }

    public final void enterSet10State28(Actor parent) {
        parent.flag = true;
        sound.queue(9, false, 1);

        world.enterState(parent, this.world.gameState.state[10], 28);
        this.hud.showBanner(world.gameState.state[10], 29, GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - 20);
    }

    public final void updateSet10State28(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
        if ((nme.sprite.state % 5) == 0) {
            this.sound.queue(17, false, 1);
        }
        // The same flash as updateSet9State26, five states earlier: white bands 0, 16 and 32 at
        // states 45 to 47, 48 to 49 and 50 to 51.
        switch (nme.sprite.state) {
        case 45:
        case 46:
        case 47:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 0, 32);
            break;
        case 48:
        case 49:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 16, 32);
            break;
        case 50:
        case 51:
            music.applySpeed(0);
            this.hud.fillBand(Graphics2.rgb(255, 255, 255), 32, 32);
            break;
        default:
            this.hud.fillBand(Graphics2.rgb(0, 0, 0), 1, 32);
            break;
        }
        if (nme.sprite.state % 3 != 0) {
            world.advanceStep(nme);
        }
    }

    public final void enterSet13State0(Actor parent) {
        sound.queue(10, false, 1);

        world.enterState(parent, this.world.gameState.state[13], 0);
    }

    public final void updateSet13State0(Actor parent) {
        // All behaviour for this state, including its hand-off, is left to world.dispatchState.
        world.dispatchState(parent);
    }

    public final void enterSet13State1(Actor parent) {
        world.enterState(parent, this.world.gameState.state[13], 1);
    }

    public final void updateSet13State1(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet13State2(Actor parent) {
        world.enterState(parent, this.world.gameState.state[13], 2);
    }

    public final void updateSet13State2(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet13State3(Actor parent) {
        world.enterState(parent, this.world.gameState.state[13], 3);
    }

    public final void updateSet13State3(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet13State4(Actor nme) {
        // If a lift is already placed the state is skipped: turret.lastState is zeroed and the
        // slot handed off at once, without entering state 4.
        if (world.session.liftPlaced) {
            this.turret.lastState = 0;
            effects.updateSlot(nme.slotId, nme.action, 1);
            return;
        }
        world.enterState(nme, this.world.gameState.state[13], 4);
    }

    public final void updateSet13State4(Actor parent) {
        // On completion a type 17 lift is placed at posX + 30 when facingLeft or posX - 20
        // otherwise, bottom-aligned with the actor and shifted by its vertical speed. The hand-off
        // with 1 happens whether or not placement succeeded.
        if (world.checkHit(parent, false)) {
            boolean placed;
            Actor actor = parent;

            Actor lift = units.acquireFreeActor();
            if (lift == null) {
                placed = false;
            } else {
                lift.action.owner = lift;

                lift.type = 17;
                lift.parent = actor;
                lift.facingLeft = actor.facingLeft;

                units.initByType(lift.type, lift);

                units.setPosition(lift, actor.facingLeft ? actor.posX + 30 : actor.posX - 20, actor.posY + actor.height - lift.height + actor.velocityY);

                liftState.blocked = false;

                // A failed physics step marks liftState blocked and discards the lift, so
                // liftPlaced stays false and a later entry can try again.
                if (!units.stepPhysicsSimple(lift)) {
                    liftState.blocked = true;
                    ActorManager.deactivate(lift);
                    lift.active = false;
                    placed = false;
                } else {
                    // Snaps x to the lift's column in 32-pixel units; column 7 gives 224.
                    units.setPosition(lift, lift.cellX << 5, lift.posY);

                    // remember the tile under the lift before marking it
                    liftState.savedCell = (short) HudRenderer.cellAt(this.levelView.level, lift.posX + lift.width / 2, lift.posY).count;
                    // The cell under the lift's bottom centre is looked up again after its count
                    // was saved, and now marked with count 2.
                    ThreeSlotState cell = HudRenderer.cellAt(this.levelView.level, lift.posX + lift.width / 2, lift.posY);
                    cell.count = 2;

                    placed = true;
                }
            }
            if (placed) {
                this.world.session.liftPlaced = true;
            }

            this.effects.updateSlot(parent.slotId, parent.action, 1);
        }
    }

    public final void enterSet13State7(Actor parent) {
        // Destroys every pool actor whose kind is 13, active or not, then clears liftPlaced so
        // enterSet13State4 can place a lift again.
        for (int i = 0; i < 128; i++) {
            Actor other = units.actors[i];
            if (other.kind == 13) {
                units.destroyActor(other);
            }
        }

        world.session.liftPlaced = false;

        world.enterState(parent, this.world.gameState.state[13], 7);
    }

    public final void updateSet13State7(Actor nme) {
        if (world.checkHit(nme, false)) {
            // turret.reset runs once, on the completing frame, just before the hand-off.
            this.turret.reset();
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet13Beam(Actor parent) {
        parent.flag = true;

        // Action code 159 uses state 8 and fires small orbs; any other code uses state 10, but
        // large orbs are fired only for code 160.
        if (parent.action.code == 159) {
            world.enterState(parent, this.world.gameState.state[13], 8);
        } else {
            world.enterState(parent, this.world.gameState.state[13], 10);
        }
    }

    public final void updateSet13Beam(Actor parent) {
        if (world.checkHit(parent, true)) {
            parent.flag = false;

            effects.updateSlot(parent.slotId, parent.action, 1);
            return;
        }
        if ((parent.action.code == 159) && (parent.sprite.state == 6)) {
            spawnOrb(parent, parent.posX, parent.posY - 50, parent.facingLeft, false);
        } else if ((parent.action.code == 160) && (parent.sprite.state == 7)) {
            spawnOrb(parent, parent.posX, parent.posY - 50, parent.facingLeft, true);
        }
    }

    public final void enterSet13State13(Actor nme) {
        world.enterState(nme, this.world.gameState.state[13], 13);
    }

    public final void updateSet13State13(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 4) {
            spawnWave(nme);
        }
    }

    public final void startSet13Effect(Actor parent) {
        parent.timer = 0;
        SpriteManager.setSpriteFrame(world.gameState.state[13], parent.sprite, 5);
        animator.stepSprite(world.gameState.state[13], parent.sprite, true);
    }

    public final void updateSet13Effect(Actor nme) {
        animator.stepSprite(world.gameState.state[13], nme.sprite, true);
    }

    public final void enterSet4State0(Actor parent) {
        sound.queue(13, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 0);
    }

    public final void updateSet4State0(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State15(Actor parent) {
        sound.queue(34, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 15);
    }

    public final void updateSet4State15(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State1(Actor parent) {
        sound.queue(13, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 1);
    }

    public final void updateSet4State1(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State2(Actor parent) {
        sound.queue(34, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 2);
    }

    public final void updateSet4State2(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State4(Actor parent) {
        sound.queue(34, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 4);
    }

    public final void updateSet4State4(Actor nme) {
        if (world.checkHit(nme, false) && nme.touched) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State5(Actor parent) {
        parent.flag = true;

        this.world.session.counter = 0;
        sound.queue(21, false, 1);

        world.enterState(parent, this.world.gameState.state[4], 5);
    }

    public final void updateSet4State5(Actor nme) {
        // resetActor runs every frame before the hit check, including the frame the state is
        // handed off.
        world.resetActor(nme);
        if (world.checkHit(nme, false)) {
            this.world.session.counter++;
            // With code 36 the first completion queues sound 32 and repeats the pass. Later
            // completions, and every completion for other codes, hand off only when touched.
            // counter is zeroed on entry.
            if ((nme.action.code == 36) && (this.world.session.counter == 1)) {
                sound.queue(32, false, 1);
                SpriteManager.clearSpriteData(nme.sprite);
            } else if (nme.touched) {
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        } else if (nme.sprite.state == 1) {
            // applyImpulse(2, 16) fires on every frame spent at sprite state 1.
            world.applyImpulse(nme, 2, 16);
        }
    }

    public final void enterSet4State6(Actor parent) {
        sound.queue(22, false, 1);

        // Speed is set here and again at the top of every update: 30, positive when facingLeft.
        parent.velocityX = (short) (parent.facingLeft ? 30 : -30);
        world.enterState(parent, this.world.gameState.state[4], 6);
    }

    public final void updateSet4State6(Actor nme) {
        nme.velocityX = (short) (nme.facingLeft ? 30 : -30);

        if (world.checkHit(nme, false)) {
            nme.velocityX = 0;

            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet4State8(Actor parent) {
        world.enterState(parent, this.world.gameState.state[4], 8);
        // timer starts at 32 and counts down to drive the band. The shake is centred on the
        // actor's middle plus 32 when facingLeft, minus 32 otherwise.
        parent.timer = 32;
        this.levelView.level.state.lockInput = true;
        if (parent.facingLeft) {
            this.levelView.shakeAt(this.levelView.level, parent.posX + 32 + parent.width / 2, parent.posY);
        } else {
            this.levelView.shakeAt(this.levelView.level, parent.posX - 32 + parent.width / 2, parent.posY);
        }
    }

    public final void updateSet4State8(Actor nme) {
        // The band takes the countdown directly: 32 on the first update, then 31, 30 and so on.
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), nme.timer, 16);

        this.levelView.level.state.lockInput = true;

        hud.setBlink(true);

        if (world.checkHit(nme, false)) {
            hud.setBlink(false);

            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if ((nme.sprite.state >= 10) && (nme.sprite.state <= 13)) {
            ActorManager.setVelocityX(nme, 30);
        } else {
            nme.velocityX = 0;
        }

        // Input is re-locked at the top of every update, so this release takes effect only from
        // state 16 on.
        if (nme.sprite.state > 15) {
            this.levelView.level.state.lockInput = false;
        }
        // From state 30, advanceStep runs on three of every four states (those not divisible by
        // 4); the banner with entry 9 appears at state 30.
        if ((nme.sprite.state >= 30) && (nme.sprite.state % 4 != 0)) {
            world.advanceStep(nme);
        }
        if (nme.sprite.state == 30) {
            this.hud.showBanner(world.gameState.state[4], 9, GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - 20);
        }
        nme.timer--;
        if (nme.timer > 32) {
            nme.timer = 0;
        }
    }

    public final void enterSet4State10(Actor parent) {
        this.world.session.counter = 0;

        world.enterState(parent, this.world.gameState.state[4], 10);

        sound.queue(13, false, 1);
    }

    public final void updateSet4State10(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 7) {
            this.world.session.counter++;
            if (((nme.action.code == 40) && (this.world.session.counter < 2)) || ((nme.action.code == 41) && (this.world.session.counter < 3))) {
                sound.queue(13, false, 1);
                SpriteManager.clearSpriteData(nme.sprite);
            }
        }
    }

    public final void enterSet4State14(Actor nme) {
        nme.timer = 32;

        nme.flag = true;

        sound.queue(9, false, 1);

        world.enterState(nme, this.world.gameState.state[4], 14);
        // Code 43 marks every active, visible actor of kind 1, 2 or 5 with a cursor at its floor
        // row in pixels, 3 pixels off its posX (plus when facingLeft) and flagged with the
        // opposite of its facing. Any other code queues one cursor one tile ahead of this actor.
        // Only 8 cursor slots exist, so further markers are dropped.
        if (nme.action.code == 43) {
            for (int i = 0; i < 128; i++) {
                Actor other;
                if (units.actors[i].active && !units.isOutsideView(units.actors[i])
                        && ((other = units.actors[i]).kind == 1 || other.kind == 5 || other.kind == 2)) {
                    if (other.facingLeft) {
                        queueCursor(11, (short) (other.posX + 3), other.floorRow << 5, !other.facingLeft);
                    } else {
                        queueCursor(11, (short) (other.posX - 3), other.floorRow << 5, !other.facingLeft);
                    }
                }
            }
            return;
        }
        queueCursor(11, (short) (nme.posX + (nme.facingLeft ? -1 : 1) * this.levelView.level.tileSize), nme.posY, !nme.facingLeft);
    }

    public final void updateSet4State14(Actor proj) {
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), proj.timer, 16);

        hud.setBlink(true);

        if (world.checkHit(proj, false)) {
            // Completion of kind 14 switches to frame 12 of world.gameState.sprites and sets
            // session mode 12 instead of ending. Later completions end the state once touched,
            // turning blink off and freeing all cursors.
            if (proj.sprite.kind == 14) {
                SpriteManager.setSpriteFrame(world.gameState.sprites, proj.sprite, 12);
                this.world.session.mode = 12;
            } else {
                if (proj.touched) {
                    hud.setBlink(false);
                    clearQueue();

                    effects.updateSlot(proj.slotId, proj.action, 1);
                }
            }
        }
        proj.timer--;
        if (proj.timer > 32) {
            proj.timer = 0;
        }
    }

    /**
     * Cleanup for leaving state 14 by any path: blink off, all cursor slots freed, flag lowered.
     */
    public final void endSet4State14(Actor proj) {
        hud.setBlink(false);
        clearQueue();

        proj.flag = false;
    }

    /**
     * Returns true only for action codes 0 and 14.
     */
    public static boolean isSafeTile(ActionLog state) {
        switch (state.code) {
        case 0:
        case 14:
            return true;
        default:
            return false;
        }
    }

    public final void enterSet4State2Slash(Actor parent) {
        world.enterState(parent, this.world.gameState.state[4], 2);
    }

    public final void updateSet4State2Slash(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 2) {
            spawnSwordWave(nme);
        }
    }

    /**
     * Sets session mode 11, then fills the first inactive slot of the 8 cursors with (x, y) and
     * flag. When all 8 are active the mode is still set but nothing is stored.
     */
    private void queueCursor(int index, int x, int y, boolean flag) {
        this.world.session.mode = 11;

        for (int n = 0; n < 8; n++) {
            if (!this.world.gameState.cursor[n].active) {
                this.world.gameState.cursor[n].active = true;

                this.world.gameState.cursor[n].flag = flag;
                this.world.gameState.cursor[n].x = (short) x;
                this.world.gameState.cursor[n].y = (short) y;
                return;
            }
        }
    }

    /**
     * Deactivates all 8 cursor slots; slots already inactive are left as they are.
     */
    public final void clearQueue() {
        for (int num = 0; num < 8; num++) {
            if (this.world.gameState.cursor[num].active) {
                this.world.gameState.cursor[num].active = false;
            }
        }
    }

    private void spawnSwordWave(Actor parent) {
        Actor proj = this.units.acquireFreeActor();
        if (proj == null) {
            return;
        }

        proj.type = 18;

        proj.action.owner = proj;
        proj.width = 40;
        proj.height = 90;
        proj.parent = parent;
        proj.facingLeft = parent.facingLeft;

        this.units.initByType(proj.type, proj);

        // Damage is rolled once at spawn and reused for every hit of this wave.
        proj.damage = (short) world.rollDamage();

        // The 40x90 wave is centred 30 pixels ahead (plus when facingLeft) and bottom-aligned with
        // the parent. Example: parent posX 100 facing left gives x = 100 + 30 - 20 = 110.
        this.units.setPosition(proj, parent.posX + (parent.facingLeft ? 30 : -30) - proj.width / 2, parent.posY + parent.height - proj.height);

        this.sound.queue(24, false, 1);
    }

    public final void startSwordWave(Actor nme) {
        ActorManager.setVelocityX(nme, 6);
        SpriteManager.setSpriteFrame(world.gameState.state[4], nme.sprite, 7);
        this.animator.stepSprite(world.gameState.state[4], nme.sprite, true);
    }

    public final void updateSwordWave(Actor nme) {
        if (this.animator.stepSprite(world.gameState.state[4], nme.sprite, false)) {
            ActorManager.deactivate(nme);
        }
        // Damage is dealt on odd sprite states only, such as 1, 3 and 5.
        if (nme.sprite.state % 2 != 0) {
            world.hitArea(nme, 1, nme.damage, 0, true);
        }
        if (this.units.isPastEdge(nme)) {
            ActorManager.deactivate(nme);
        }
    }

    public final void enterSet12State0(Actor parent) {
        sound.queue(19, false, 1);

        world.enterState(parent, this.world.gameState.state[12], 0);
    }

    public final void updateSet12State0(Actor nme) {
        if (world.checkHit(nme, false)) {
            // Set 12 state 0 always hands off with 165 instead of 1.
            effects.updateSlot(nme.slotId, nme.action, 165);
        }
    }

    public final void enterSet12State2(Actor parent) {
        sound.queue(19, false, 1);

        world.enterState(parent, this.world.gameState.state[12], 2);
    }

    public final void updateSet12State2(Actor nme) {
        if (world.checkHit(nme, false)) {
            if (nme.touched) {
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        }
    }

    public final void enterSet12State3(Actor parent) {
        world.enterState(parent, this.world.gameState.state[12], 3);
    }

    public final void updateSet12State3(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 165);
        } else if (nme.sprite.state == 1) {
            sound.queue(19, false, 1);
        }
    }

    public final void enterSet12State4(Actor parent) {
        world.enterState(parent, this.world.gameState.state[12], 4);
    }

    public final void updateSet12State4(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 9) {
            sound.queue(21, false, 1);
        }
    }

    public final void enterSet12State5(Actor parent) {
        sound.queue(32, false, 1);

        world.enterState(parent, this.world.gameState.state[12], 5);
    }

    public final void updateSet12State5(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet12State6(Actor parent) {
        parent.flag = true;
        world.enterState(parent, this.world.gameState.state[12], 6);
    }

    public final void updateSet12State6(Actor nme) {
        updateSet9State12(nme);
    }

    public final void enterSet12State6Turn(Actor parent) {
        parent.flag = true;

        sound.queue(22, false, 1);

        world.enterState(parent, this.world.gameState.state[12], 6);
    }

    /**
     * Kind 7 completion hands off with 150; completing any other kind flips facing and enters
     * state 7. Backward movement at 30 applies only while the kind is 6.
     */
    public final void updateSet12State6Turn(Actor nme) {
        if (world.checkHit(nme, false)) {
            if (nme.sprite.kind == 7) {
                effects.updateSlot(nme.slotId, nme.action, 150);
            } else {
                nme.facingLeft = !nme.facingLeft;

                world.enterState(nme, this.world.gameState.state[12], 7);
            }
        } else {
            if (nme.sprite.kind == 6) {
                if ((nme.sprite.state == 4) || (nme.sprite.state == 5) || (nme.sprite.state == 6) || (nme.sprite.state == 7) || (nme.sprite.state == 8) || (nme.sprite.state == 9)) {
                    nme.velocityX = (short) (nme.facingLeft ? 30 : -30);
                } else {
                    nme.velocityX = 0;
                }
            }
        }
    }

    public final void enterSet12State8(Actor parent) {
        world.enterState(parent, this.world.gameState.state[12], 8);
    }

    public final void updateSet12State8(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 3) {
            // States 3 and 4 creep: -4 both times when facingLeft, otherwise 3 at state 3 and 1 at
            // state 4.
            nme.velocityX = (short) (nme.facingLeft ? -4 : 3);
        } else if (nme.sprite.state == 4) {
            nme.velocityX = (short) (nme.facingLeft ? -4 : 1);
        } else {
            nme.velocityX = 0;
        }
    }

    public final void enterSet12State9(Actor parent) {
        // Same setup as enterSet9State23 (three passes, timer 0, flag raised), because the update
        // delegates to updateSet9State23.
        this.world.session.counter = 3;

        parent.timer = 0;

        parent.flag = true;
        world.enterState(parent, this.world.gameState.state[12], 9);
    }

    public final void updateSet12State9(Actor nme) {
        updateSet9State23(nme);
    }

    public final void enterSet12State12(Actor parent) {
        sound.queue(9, false, 1);

        world.enterState(parent, this.world.gameState.state[12], 12);
    }

    public final void updateSet12State12(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State0(Actor parent) {
        sound.queue(21, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 0);
    }

    public final void updateSet3State0(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State1(Actor parent) {
        world.enterState(parent, this.world.gameState.state[3], 1);
    }

    public final void updateSet3State1(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
        // At sprite state 7 tint 5 and sound 21 are applied on every frame spent there.
        if (nme.sprite.state == 7) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
            this.sound.queue(21, false, 1);
        }
    }

    public final void enterSet3State2(Actor parent) {
        sound.queue(12, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 2);
    }

    public final void updateSet3State2(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State3(Actor parent) {
        sound.queue(33, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 3);
    }

    public final void updateSet3State3(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State4(Actor parent) {
        sound.queue(33, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 4);
    }

    public final void updateSet3State4(Actor nme) {
        // The touch hand-off also clears comboChained, so set 3 state 5 can chain again
        // afterwards.
        if (world.checkHit(nme, false) && nme.touched) {
            world.session.comboChained = false;
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State5(Actor parent) {
        sound.queue(32, false, 1);
        // Impulse (2, 16) and resetActor are applied before the state is entered.
        world.applyImpulse(parent, 2, 16);
        world.resetActor(parent);
        world.enterState(parent, this.world.gameState.state[3], 5);
    }

    public final void updateSet3State5(Actor nme) {
        world.resetActor(nme);
        if (world.checkHit(nme, false)) {
            // The first completion with action code 16 while comboChained is false hands off with
            // 15 and sets comboChained, so that chain happens once. Later completions hand off
            // with 1 when touched and clear it.
            if (!world.session.comboChained && (nme.action.code == 16)) {
                effects.updateSlot(nme.slotId, nme.action, 15);
                world.session.comboChained = true;
                return;
            } else if (nme.touched) {
                world.session.comboChained = false;
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        }
    }

    public final void enterSet3State6(Actor parent) {
        sound.queue(21, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 6);
        parent.timer = 0;
        parent.flag = true;
        this.levelView.level.state.lockInput = true;
        if (parent.facingLeft) {
            this.levelView.shakeAt(this.levelView.level, parent.posX + 32 + parent.width / 2, parent.posY);
        } else {
            this.levelView.shakeAt(this.levelView.level, parent.posX - 32 + parent.width / 2, parent.posY);
        }
    }

    public final void updateSet3State6(Actor nme) {
        // painter is reset at the start of every frame, before the band is drawn.
        this.painter.reset();

        // timer counts up from 0 and is held at 5, so timer / 3 is 0 for three frames and then 1.
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), nme.timer / 3, 32);

        this.levelView.level.state.lockInput = true;

        hud.setBlink(true);

        if (world.checkHit(nme, false)) {
            hud.setBlink(false);
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if ((nme.sprite.state >= 10) && (nme.sprite.state <= 13)) {
            ActorManager.setVelocityX(nme, 30);
        } else {
            nme.velocityX = 0;
        }

        // Input unlocks from state 13 on, three states earlier than set 4 state 8.
        if (nme.sprite.state > 12) {
            this.levelView.level.state.lockInput = false;
        }
        if (nme.sprite.state == 30) {
            this.hud.showBanner(world.gameState.state[3], 7, GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - 20);
        }
        if ((nme.sprite.state >= 30) && (nme.sprite.state % 4 != 0)) {
            world.advanceStep(nme);
        }
        nme.timer++;
        if (nme.timer > 5) {
            nme.timer = 5;
        }
    }

    public final void enterSet3State8(Actor parent) {
        world.enterState(parent, this.world.gameState.state[3], 8);
    }

    public final void updateSet3State8(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 7) {
            spawnSwordWave(nme);
        }
    }

    public final void enterSet3State11(Actor parent) {
        sound.queue(24, false, 1);

        this.world.session.counter = 0;
        world.enterState(parent, this.world.gameState.state[3], 11);
    }

    public final void updateSet3State11(Actor nme) {
        world.trackTarget(nme, true);
        if (world.checkHit(nme, true)) {
            if (nme.sprite.kind == 10) {
                SpriteManager.setSpriteFrame(world.gameState.sprites, nme.sprite, 11);
            } else {
                this.world.session.counter++;
                // The pass-count loop again, keyed on codes 19, 20 and 21, which end on passes 7,
                // 10 and 15; kind 10 is the lead-in that swaps to frame 11.
                if ((nme.action.code == 19 && this.world.session.counter == 7) || (nme.action.code == 20 && this.world.session.counter == 10) || (nme.action.code == 21 && this.world.session.counter == 15)) {
                    effects.updateSlot(nme.slotId, nme.action, 1);
                } else {
                    SpriteManager.clearSpriteData(nme.sprite);
                    sound.queue(24, false, 1);
                }
            }
        }
    }

    public final void enterSet3State12(Actor parent) {
        sound.queue(9, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 12);
        // Action code 22 spawns ground slash variant 0, which uses frame 13; any other code spawns
        // variant 1, which uses frame 19.
        if (parent.action.code == 22) {
            spawnGroundSlash(parent, 0);
        } else {
            spawnGroundSlash(parent, 1);
        }
    }

    public final void updateSet3State12(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State15(Actor parent) {
        sound.queue(14, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 15);
    }

    public final void updateSet3State15(Actor nme) {
        // Tint 5 holds across sprite states 7 to 15 inclusive and is applied before the hand-off
        // check.
        if ((nme.sprite.state >= 7) && (nme.sprite.state <= 15)) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
        }
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State14(Actor parent) {
        this.world.session.counter = 0;

        world.enterState(parent, this.world.gameState.state[3], 14);
        sound.queue(13, false, 1);
    }

    public final void updateSet3State14(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 6) {
            this.world.session.counter++;
            // Code 25 repeats once and code 26 twice. Separately, sound 13 is queued on every
            // sprite state not divisible by 3.
            if ((nme.action.code == 25 && this.world.session.counter < 2) || (nme.action.code == 26 && this.world.session.counter < 3)) {
                SpriteManager.clearSpriteData(nme.sprite);
            }
        }
        if (nme.sprite.state % 3 != 0) {
            sound.queue(13, false, 1);
        }
    }

    public final void enterSet3State16(Actor parent) {
        sound.queue(12, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 16);
    }

    public final void updateSet3State16(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet3State17(Actor parent) {
        sound.queue(33, false, 1);

        world.enterState(parent, this.world.gameState.state[3], 17);
    }

    public final void updateSet3State17(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void startSet3Effect(Actor nme) {
        // The first step uses non-looping mode, matching the update, so the effect ends when its
        // animation ends.
        SpriteManager.setSpriteFrame(world.gameState.state[3], nme.sprite, 7);
        this.animator.stepSprite(world.gameState.state[3], nme.sprite, false);
    }

    public final void updateSet3Effect(Actor nme) {
        if (this.animator.stepSprite(world.gameState.state[3], nme.sprite, false)) {
            ActorManager.deactivate(nme);
        }
        // State 0 hits with mode 3 and odd states with mode 1, always with damage 0; even non-zero
        // states deal nothing.
        if (nme.sprite.state == 0) {
            world.hitArea(nme, 3, 0, 0, true);
        } else if (nme.sprite.state % 2 != 0) {
            world.hitArea(nme, 1, 0, 0, true);
        }
    }

    /**
     * Creates a type 20 slash at the parent's posX, bottom-aligned with it, with damage rolled
     * once here.
     */
    private void spawnGroundSlash(Actor parent, int variant) {
        Actor a = units.acquireFreeActor();
        if (a == null) {
            return;
        }
        a.type = 20;

        a.action.owner = a;
        a.parent = parent;
        a.facingLeft = parent.facingLeft;
        a.variant = (byte) variant;
        a.damage = (short) this.world.rollDamage();

        this.units.initByType(a.type, a);

        this.units.setPosition(a, parent.posX, parent.posY + parent.height - a.height);
    }

    public final void startGroundSlash(Actor nme) {
        if (nme.variant != 0) {
            SpriteManager.setSpriteFrame(world.gameState.state[3], nme.sprite, 19);
        } else {
            SpriteManager.setSpriteFrame(world.gameState.state[3], nme.sprite, 13);
        }
    }

    public final void updateGroundSlash(Actor nme) {
        // The area hit runs before the sprite steps, so the final frame still deals damage.
        world.checkHitArea(nme, world.gameState.state[3], nme.damage);

        if (this.animator.stepSprite(world.gameState.state[3], nme.sprite, false)) {
            ActorManager.deactivate(nme);
        }
    }

    public final void enterSet8State0(Actor parent) {
        sound.queue(15, false, 1);

        world.enterState(parent, this.world.gameState.state[8], 0);
    }

    public final void updateSet8State0(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet8State1(Actor parent) {
        sound.queue(15, false, 1);

        world.enterState(parent, this.world.gameState.state[8], 1);
    }

    public final void updateSet8State1(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet8State2(Actor parent) {
        sound.queue(13, false, 1);

        world.enterState(parent, this.world.gameState.state[8], 2);
    }

    public final void updateSet8State2(Actor nme) {
        if (world.checkHit(nme, false)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet8State4(Actor parent) {
        sound.queue(15, false, 1);

        world.enterState(parent, this.world.gameState.state[8], 4);
    }

    public final void updateSet8State4(Actor nme) {
        if (world.checkHit(nme, false) && nme.touched) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet8State5(Actor parent) {
        world.enterState(parent, this.world.gameState.state[8], 5);
    }

    public final void updateSet8State5(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 6) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);
            // At state 6 one fireball leaves 30 ahead and 5 below posY. Levels 18, 19 and 98 to
            // 101 add one at state 7 (35 ahead, 15 above); levels 19, 100 and 101 add another at
            // state 8 (30 ahead, 15 below). The extra fireballs restart on frame 25.
            spawnFireball(nme.posX + (nme.facingLeft ? 30 : -30), nme.posY + 5, nme.facingLeft);
        } else if ((nme.sprite.state == 7) && ((world.session.level == 19) || (world.session.level == 100) || (world.session.level == 101) || (world.session.level == 18) || (world.session.level == 98) || (world.session.level == 99))) {
            Actor a = spawnFireball(nme.posX + (nme.facingLeft ? 35 : -35), nme.posY - 15, nme.facingLeft);
            if (a != null) {
                SpriteManager.startSpriteFrame(world.gameState.state[8], a.sprite, 25);
            }
        } else if ((nme.sprite.state == 8) && ((world.session.level == 19) || (world.session.level == 100) || (world.session.level == 101))) {
            Actor a = spawnFireball(nme.posX + (nme.facingLeft ? 30 : -30), nme.posY + 15, nme.facingLeft);
            if (a != null) {
                SpriteManager.startSpriteFrame(world.gameState.state[8], a.sprite, 25);
            }
        }
    }

    public final void enterSet8State7(Actor parent) {
        parent.flag = true;

        this.world.session.counter = 0;
        parent.timer = 0;
        sound.queue(9, false, 1);
        world.enterState(parent, this.world.gameState.state[8], 7);
    }

    public final void updateSet8State7(Actor nme) {
        // Three phases: completing kind 7 enters state 8; kind 8 completions are counted and the
        // eighth enters state 9; completing any other kind hands off. While kind 7 or 8 runs
        // without completing, one meteor drops per frame and the level is tinted 3.
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), nme.timer / 3, 32);

        if (world.checkHit(nme, true)) {
            if (nme.sprite.kind == 7) {
                world.enterState(nme, world.gameState.state[8], 8);
            } else if (nme.sprite.kind == 8) {
                this.world.session.counter++;
                if (this.world.session.counter == 8) {
                    world.enterState(nme, world.gameState.state[8], 9);
                }
            } else {
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        } else if ((nme.sprite.kind == 7) || (nme.sprite.kind == 8)) {
            this.random.roll(2, 4);

            byte b = 1;
            while (b-- != 0) {
                spawnMeteor(this.random.roll(this.levelView.level.tileX + 1, this.levelView.level.tileX + this.levelView.level.tilesWide - 1) * this.levelView.level.tileSize + this.random.roll(0, 16), this.random.roll(this.levelView.level.tileY, this.levelView.level.tileY + 5) * this.levelView.level.rowHeight + this.random.roll(0, 16));
            }

            HudRenderer.setTint(this.levelView.level, (byte) 3);
        }

        nme.timer++;
        if (nme.timer > 5) {
            nme.timer = 5;
        }
    }

    public final void enterSet8Volley(Actor parent) {
        // Code 91 uses state 14, 92 state 15 and anything else state 16; updateSet8Volley keys the
        // arrow count on the same codes.
        if (parent.action.code == 91) {
            world.enterState(parent, world.gameState.state[8], 14);
        } else if (parent.action.code == 92) {
            world.enterState(parent, world.gameState.state[8], 15);
        } else {
            world.enterState(parent, this.world.gameState.state[8], 16);
        }
    }

    public final void updateSet8Volley(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        } else if (nme.sprite.state == 6) {
            HudRenderer.setTint(this.levelView.level, (byte) 5);

            // Code 91 fires one arrow forward; 92 adds one backward; other codes fire two level
            // and two diagonal arrows, one of each per side, plus one straight up from 60 above
            // posY.
            if (nme.action.code == 91) {
                spawnArrow(nme.posX + (nme.facingLeft ? 30 : -30), nme.posY - 20, nme.facingLeft, 0);
            } else if (nme.action.code == 92) {
                spawnArrow(nme.posX + (nme.facingLeft ? 30 : -30), nme.posY - 20, nme.facingLeft, 0);
                spawnArrow(nme.posX + (nme.facingLeft ? -30 : 30), nme.posY - 20, !nme.facingLeft, 0);
            } else {
                spawnArrow(nme.posX + (nme.facingLeft ? 30 : -30), nme.posY - 30, nme.facingLeft, 0);
                spawnArrow(nme.posX + (nme.facingLeft ? -30 : 30), nme.posY - 30, !nme.facingLeft, 0);
                spawnArrow(nme.posX + (nme.facingLeft ? 40 : -40), nme.posY - 40, nme.facingLeft, 1);
                spawnArrow(nme.posX + (nme.facingLeft ? -40 : 40), nme.posY - 40, !nme.facingLeft, 1);
                spawnArrow(nme.posX, nme.posY - 60, nme.facingLeft, 2);
            }
        }
    }

    public final void enterSet8State23(Actor parent) {
        sound.queue(14, false, 1);
        this.world.session.counter = 0;
        parent.timer = 0;
        parent.flag = true;
        world.enterState(parent, this.world.gameState.state[8], 23);
    }

    public final void updateSet8State23(Actor nme) {
        // The tint is rolled again between 5 and 10 on every frame.
        HudRenderer.setTint(this.levelView.level, (byte) this.random.roll(5, 10));
        this.hud.fillBand(Graphics2.rgb(0, 0, 0), nme.timer / 3, 32);

        // advanceStep runs every frame, before the hit check.
        world.advanceStep(nme);

        if (world.checkHit(nme, true)) {
            // On completion every active actor that can collide with nme gets popup 3 with the
            // skill delay, and the slot is updated with 3 once per such actor, before the final
            // update with 1.
            for (int i = 0; i < 128; i++) {
                Actor a = units.actors[i];
                if (a.active && (nme != a) && units.canCollide(nme, a)) {
                    effects.updateSlot(nme.slotId, nme.action, 3);

                    this.hud.showPopup(a, 3, this.table.getSkillDelay(world.session.zone, world.session.subStage), 0);
                }
            }

            effects.updateSlot(nme.slotId, nme.action, 1);
        }

        nme.timer++;
        if (nme.timer > 5) {
            nme.timer = 5;
        }
    }

    public final void enterSet8State24(Actor parent) {
        sound.queue(9, false, 1);

        // Popup 1 with the skill delay is shown over every active, collidable actor once, at
        // entry.
        for (int i = 0; i < 128; i++) {
            Actor a = units.actors[i];
            if (a.active && (parent != a) && units.canCollide(parent, a)) {
                this.hud.showPopup(a, 1, this.table.getSkillDelay(world.session.zone, world.session.subStage), 0);
            }
        }

        this.world.session.counter = 0;
        world.enterState(parent, this.world.gameState.state[8], 24);
    }

    public final void updateSet8State24(Actor nme) {
        if (world.checkHit(nme, true)) {
            effects.updateSlot(nme.slotId, nme.action, 1);
        }
    }

    public final void enterSet8State17(Actor nme) {
        // counter 5 is both the pass budget and, copied by spawnShockwave, the number of animation
        // loops each shockwave plays.
        this.world.session.counter = 5;
        nme.timer = 0;

        sound.queue(9, false, 1);
        world.enterState(nme, this.world.gameState.state[8], 17);
        spawnShockwave(nme);
    }

    public final void updateSet8State17(Actor nme) {
        HudRenderer.setTint(this.levelView.level, (byte) this.random.roll(5, 10));

        this.hud.fillBand(Graphics2.rgb(0, 0, 0), nme.timer / 3, 32);

        // Each completion spends one count, and the fifth hands off. A second shockwave spawns at
        // sprite state 5 only while the count is still 5, that is during the first pass.
        if (world.checkHit(nme, true)) {
            this.world.session.counter--;
            if (this.world.session.counter <= 0) {
                effects.updateSlot(nme.slotId, nme.action, 1);
            }
        }
        if (this.world.session.counter == 5 && nme.sprite.state == 5) {
            spawnShockwave(nme);
        }

        nme.timer++;
        if (nme.timer > 5) {
            nme.timer = 5;
        }
    }

    private Actor spawnFireball(int x, int y, boolean flip) {
        Actor a = units.acquireFreeActor();

        if (a != null) {
            short damage = this.table.getSkillRange(world.session.stage, world.session.subStage);

            a.action.owner = a;

            a.type = 21;

            a.facingLeft = flip;

            this.units.initByType(a.type, a);

            this.units.setPosition(a, x, y);

            // Positive table values are flat damage; negative ones are a percentage of
            // getBaseDamage. Example: -150 with base 40 gives 40 * 150 / 100 = 60. A zero assigns
            // nothing here.
            if (damage > 0) {
                a.damage = damage;
            } else if (damage < 0) {
                a.damage = (short) (this.world.getBaseDamage() * -damage / 100);
            }
            // With hasBoost the zone-keyed entry replaces that damage, and negative values scale
            // getBonusDamage the same way.
            if (world.session.hasBoost) {
                short boosted = this.table.getSkillRange(world.session.zone, world.session.subStage);
                if (boosted > 0) {
                    a.damage = boosted;
                } else if (boosted < 0) {
                    a.damage = (short) (this.world.getBonusDamage() * -boosted / 100);
                }
            }

            this.sound.queue(23, false, 1);

            return a;
        }
        return null;
    }

    public final void startFireball(Actor a) {
        // Speed 15 is set through setVelocityX, and the animation starts on frame 6 of set 8.
        ActorManager.setVelocityX(a, 15);

        SpriteManager.startSpriteFrame(world.gameState.state[8], a.sprite, 6);
    }

    public final void updateFireball(Actor a) {
        // Moves and refreshes the tile index before the edge check, so a fireball past the edge is
        // removed before it deals damage that frame.
        a.posX += a.velocityX;
        this.units.updateTileIndex(a);

        if (this.units.isPastEdge(a)) {
            ActorManager.deactivate(a);
            return;
        }

        int damage = a.damage;

        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);

        // Set 8 projectiles use boss flag 6 and passive 6, while set 9 projectiles use flag 5 and
        // passive 5.
        if (this.boss.hasFlag(6)) {
            damage += world.session.passives.items[6].bonus;
        }
        world.hitArea(a, 4, damage, 0, true);
    }

    public final void startFireballBurst(Actor a) {
        SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 24);
    }

    public final void updateFireballBurst(Actor a) {
        if (this.animator.stepSprite(world.gameState.state[8], a.sprite, false)) {
            ActorManager.deactivate(a);
        }
    }

    private void spawnArrow(int x, int y, boolean facingLeft, int pattern) {
        Actor a = this.units.acquireFreeActor();
        if (a == null) {
            return;
        }
        short damage = this.table.getSkillRange(world.session.stage, world.session.subStage);

        a.action.owner = a;

        a.type = 22;

        a.width = 11;
        a.height = 37;

        a.facingLeft = facingLeft;

        // Pattern 0 flies level at 16, pattern 1 rises diagonally at 10 across and -10 vertically,
        // and pattern 2 goes straight up at -16. The horizontal sign is positive when facingLeft.
        switch (pattern) {
        case 0:
            a.velocityX = (short) (a.facingLeft ? 16 : -16);

            a.velocityY = 0;

            SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 18);
            break;
        case 1:
            a.velocityX = (short) (a.facingLeft ? 10 : -10);

            a.velocityY = -10;

            SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 19);
            break;
        case 2:
            a.velocityY = -16;
            a.velocityX = 0;

            SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 20);
            break;
        default:
            break;
        }

        this.units.initByType(a.type, a);

        this.units.setPosition(a, x, y);

        if (damage > 0) {
            a.damage = damage;
        } else if (damage < 0) {
            a.damage = (short) (this.world.getBaseDamage() * -damage / 100);
        }
        if (world.session.hasBoost) {
            short boosted = this.table.getSkillRange(world.session.zone, world.session.subStage);
            if (boosted > 0) {
                a.damage = boosted;
            } else if (boosted < 0) {
                a.damage = (short) (this.world.getBonusDamage() * -boosted / 100);
            }
        }

        this.sound.queue(9, false, 1);
    }

    public final void startArrow(Actor a) {
        // variant stores the skill delay, which updateArrow shows as the popup value on a hit.
        a.variant = (byte) this.table.getSkillDelay(world.session.zone, world.session.subStage);
    }

    public final void updateArrow(Actor a) {
        int damage = a.damage;

        a.posX += a.velocityX;
        a.posY += a.velocityY;
        this.units.updateTileIndex(a);

        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);

        if (this.boss.hasFlag(6)) {
            damage += world.session.passives.items[6].bonus;
        }

        // When hitArea with mode 7 reports true, the arrow shows one popup and is removed, so each
        // arrow lands at most one hit. Otherwise it flies until it is past the edge.
        if (world.hitArea(a, 7, damage, 0, false)) {
            this.hud.showPopup(a, 0, a.variant, 0);
            ActorManager.deactivate(a);
            return;
        }
        if (this.units.isPastEdge(a)) {
            ActorManager.deactivate(a);
        }
    }

    private void spawnMeteor(int x, int y) {
        Actor a = this.units.acquireFreeActor();
        // The variant and power set below pass the zone's skill delay and targets on to the crater
        // fire this meteor leaves behind.
        short damage = this.table.getSkillRange(world.session.stage, world.session.subStage);

        if (a == null) {
            return;
        }

        a.action.owner = a;

        a.type = 23;

        a.width = 11;
        a.height = 37;
        if (damage > 0) {
            a.damage = damage;
        } else if (damage < 0) {
            a.damage = (short) (this.world.getBaseDamage() * -damage / 100);
        }
        if (world.session.hasBoost) {
            short boosted = this.table.getSkillRange(world.session.zone, world.session.subStage);
            if (boosted > 0) {
                a.damage = boosted;
            } else if (boosted < 0) {
                a.damage = (short) (this.world.getBonusDamage() * -boosted / 100);
            }
        }

        this.units.initByType(a.type, a);

        a.variant = (byte) this.table.getSkillDelay(world.session.zone, world.session.subStage);
        a.power = (byte) this.table.getSkillTargets(world.session.zone, world.session.subStage);

        // x is shifted right by half the meteor width, 5 for an 11-wide meteor after integer
        // division.
        this.units.setPosition(a, x + a.width / 2, y);

        this.sound.queue(9, false, 1);
    }

    public final void startMeteor(Actor a) {
        SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 11);
        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);
    }

    public final void updateMeteor(Actor a) {
        int damage = a.damage;

        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);

        if (this.boss.hasFlag(6)) {
            damage += world.session.passives.items[6].bonus;
        }

        world.hitArea(a, 4, damage, 0, true);

        // A touch ends the fall through updateSlot with 1, on the same frame as its last damage
        // tick.
        if (a.touched) {
            this.effects.updateSlot(a.slotId, a.action, 1);
        }
    }

    public final void startMeteorImpact(Actor a) {
        SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 12);
    }

    public final void updateMeteorImpact(Actor a) {
        if (this.animator.stepSprite(world.gameState.state[8], a.sprite, false)) {
            // The fire is placed at the meteor's bottom centre, with its 10-pixel height raised
            // above the landing line.
            int x = a.posX + a.width / 2;
            int y = a.posY + a.height;
            Actor fire = this.units.acquireFreeActor();

            // leaves a burning patch where the meteor landed
            if (fire != null) {
                fire.action.owner = fire;

                fire.type = 24;

                fire.width = 11;
                fire.height = 10;

                this.units.initByType(fire.type, fire);

                fire.damage = a.power;
                // timer 100 is the burn length in frames; variant becomes the hit interval and
                // power the damage per tick.
                fire.timer = 100;
                fire.variant = a.variant;

                this.units.setPosition(fire, x, y - fire.height);
            }
            ActorManager.deactivate(a);
        }
    }

    public final void startCraterFire(Actor a) {
        // The jump is random: the first value is rolled from 2 to 4 and the second from 3 to 4.
        ActorManager.setJump(a, (byte) this.random.roll(2, 4), (byte) this.random.roll(3, 4));

        SpriteManager.clearSpriteData(a.sprite);

        SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 10);
        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);
    }

    public final void updateCraterFire(Actor a) {
        this.animator.stepSprite(world.gameState.state[8], a.sprite, true);

        // Hits when timer is a multiple of variant, checked before the countdown, so variant must
        // be non-zero. Example: variant 10 hits at timer 100, 90 and so on down to 10, ten hits,
        // then the state ends when timer reaches 0.
        if (a.timer % a.variant == 0) {
            int damage = a.damage;

            if (this.boss.hasFlag(6)) {
                damage += world.session.passives.items[6].bonus;
            }

            world.hitArea(a, 4, damage, 0, true);
        }

        a.timer--;
        if (a.timer == 0) {
            this.effects.updateSlot(a.slotId, a.action, 1);
        }
    }

    public final void startCraterFireFade(Actor a) {
        SpriteManager.setSpriteFrame(world.gameState.state[8], a.sprite, 13);
    }

    public final void updateCraterFireFade(Actor a) {
        if (this.animator.stepSprite(world.gameState.state[8], a.sprite, false)) {
            ActorManager.deactivate(a);
        }
    }

    private void spawnShockwave(Actor parent) {
        Actor b = this.units.acquireFreeActor();

        if (b == null) {
            return;
        }

        b.action.owner = b;

        b.type = 25;

        this.units.initByType(b.type, b);

        b.parent = parent;
        // timer copies the current session counter, 5 when called from enterSet8State17, which
        // sets how many animation loops this shockwave plays.
        b.timer = (byte) this.world.session.counter;
        b.damage = this.table.getSkillRange(world.session.zone, world.session.subStage);

        b.facingLeft = parent.facingLeft;

        // Centred horizontally on the camera and bottom-aligned with the parent.
        this.units.setPosition(b, this.levelView.level.tileX * this.levelView.level.tileSize + GameScreen2.screenWidth / 2 - b.width / 2, parent.posY + parent.height - b.height);
    }

    public final void startShockwave(Actor a) {
        ActorManager.setJump(a, (byte) this.random.roll(2, 4), (byte) this.random.roll(3, 4));

        SpriteManager.startSpriteFrame(world.gameState.state[8], a.sprite, 22);
    }

    public final void updateShockwave(Actor a) {
        // Each completed loop spends one from timer, and the shockwave is deactivated when it
        // reaches 0; on frames without a loop end, advanceStep moves it.
        if (this.animator.stepSprite(world.gameState.state[8], a.sprite, true)) {
            a.timer--;
            if (a.timer == 0) {
                ActorManager.deactivate(a);
            }
        } else {
            world.advanceStep(a);
        }
    }
}
