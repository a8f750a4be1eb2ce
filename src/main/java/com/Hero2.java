/*
 * Models one combatant in the turn-based fight. It owns a PlayerData with its numbers, a Vector of
 * Projectile effects with turns and triggers, a Sprite, and StepSequencer animations, and it reads
 * and changes the GameScreen2 battle. update() moves the turn through start-of-turn effects, a
 * death check and the chosen action. draw() paints the current mode and, when an animation stops,
 * finishes it. The sequencers report back through onStep, whose numbered cases carry a plain
 * attack (4, 7, 8, 3, 5) or a skill or item (6 or 10, then 9 and 1); later cases read what earlier
 * ones stored, such as damage from case 7 in case 8.
 */
package com;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Assets;
import unnamed.DialogScreen;
import unnamed.FixedMath;
import unnamed.PlayerData;
import unnamed.SceneController;
import unnamed.TalkScript;

public final class Hero2 implements StepListener, Renderable, SceneController {
    /**
     * Home position. setPosition stores it, and onStep 5 puts the sprite back here after a plain
     * attack has moved it onto the target; posY also sets the height of the returning marker in
     * onStep 3.
     */
    private int posX;
    private int posY;
    /**
     * Matched against column 2 of move rows in filterMoves, and written into state[0] by startMove
     * when the chosen foe is dead.
     */
    int heroType;
    /**
     * Four slots: [0] target index, [1] action (-1 takes no action, 0 plain attack, 1 and 2
     * skills, 3 item), [2] skill or item id, [3] a percent read by kind 3 skills in onStep 9.
     */
    int[] state;
    PlayerData stats;
    /**
     * Null until the first addEffect and set back to null by die; findEffect and findEffectsByType
     * return null while it is null.
     */
    Vector effects;
    /**
     * Animation rows keyed by name, each an int[][] handed to StepSequencer.setSteps; filled once
     * in the private constructor.
     */
    private Hashtable moveTable;
    /**
     * Selects what draw does: 0 and 14 paint the idle sprite (14 at or under 20 percent HP), 1
     * plays a skill or item windup, 3 runs a plain attack, 4 is dead, 5 plays the hit reaction.
     */
    int mode;
    GameScreen2 battle;
    private Sprite sprite;
    /**
     * 1 for heroes built from an id, 2 for those built from sprite names. It picks the direction
     * of the marker offsets (+24 or -24, -39 or +39) and whether 2 or 0 is passed to
     * addDamageNumber.
     */
    public byte side;
    /**
     * Matched against the skill element in onStep 9: values 1 to 3 scale spell damage up or down
     * by 20 percent, and any other value leaves it unchanged.
     */
    int affinity = 0;
    int actionCount;
    private TalkScript effectLayer;
    private DialogScreen overlay;
    /**
     * While true, draw paints the overlay on top and handleOverlayKey routes keys to it; die and
     * transition clear it.
     */
    private boolean overlayVisible;
    private boolean active;
    /**
     * Holds either the marker sequencer of a plain attack (built in startMove) or the skill
     * sequencer (built in setupSkill); onStep 1 and 5 clear it.
     */
    private StepSequencer effect;
    private StepSequencer pendingEffect;
    private StepSequencer skillEffect;
    public boolean busy = false;
    /**
     * 0 resolves start-of-turn effects, 2 checks for death, 3 runs the action; transition adds
     * one, and update resets it to 0 after the action.
     */
    private int phase;
    /**
     * Position in the trigger 0 effects being resolved in phase 0; reset to 0 once they are all
     * done.
     */
    private int stepIndex;
    Skill2 target;
    /**
     * The hero's own body animation: skill windup, the lunge in onStep 4, the hit reaction, or
     * death. Each case builds it only when it is null, so a reused sequencer keeps the scripts it
     * was first built with.
     */
    private StepSequencer animation;
    /**
     * Primary target of the current attack or skill. It is set in onStep 4 and setupSkill, and
     * read by onStep cases 2, 3, 7 and 8.
     */
    private Hero2 linkedHero;
    /**
     * Set by onStep 8 once the hit is resolved; draw in mode 3 waits for the damage numbers to
     * clear, then calls onStep(3), which clears it again.
     */
    private boolean hitPending;
    /**
     * Damage of the last plain hit, and 0 after a dodge or block, so onStep 8 reflects counters
     * only for a hit that landed. In onStep 9 it holds spell damage, which is negative after a
     * critical.
     */
    private int damage;
    /**
     * All targets of the current skill, chosen by setupSkill and walked by onStep 9.
     */
    private Hero2[] targets;
    private Skill skill;
    /**
     * Rows of the last vector passed to filterMoves whose column 2 equals heroType.
     */
    Vector filteredMoves;

    /**
     * Setup shared by both other constructors: fills moveTable and gives state four zero slots.
     * Each table is a list of three-int rows passed as they are to StepSequencer.setSteps.
     */
    private Hero2(GameScreen2 battle) {
        this.battle = battle;
        this.moveTable = new Hashtable();
        int[][] moves = new int[][]{{2, 2, 0}, {3, -1, 0}, {2, 2, 1}};
        this.moveTable.put("trickact", moves);
        moves = new int[][]{{1, 1, 0}, {1, 1, 1}};
        this.moveTable.put("shi", moves);
        moves = new int[][]{{7, 1, 0}};
        this.moveTable.put("acta", moves);
        moves = new int[][]{{4, 2, 0}};
        this.moveTable.put("bact", moves);
        moves = new int[][]{{6, 1, 0}};
        this.moveTable.put("death", moves);
        moves = new int[][]{{0, 1, 0}, {0, 1, 1}};
        this.moveTable.put("eatmed", moves);
        this.state = new int[]{0, 0, 0, 0};
    }

    /**
     * Loads sprite data and image from the resource folder by id and places the hero on side 1.
     * Ids 2 and 3 reuse the files of id 1, so heroId 3 loads the files named 1.
     */
    Hero2(GameScreen2 battle, int heroId) {
        this(battle);
        int fileId = heroId;
        if (heroId == 2 || heroId == 3) {
            fileId = 1;
        }

        GameEngine.log("file:" + fileId);
        this.side = 1;
        this.sprite = new Sprite("/res/fight/hero/" + fileId + ".janedoe", Assets.loadImage("/res/fight/hero/" + fileId + ".png"));
    }

    /**
     * Builds a side 2 hero whose sprite data and image may come from different names; when the
     * flag is set, the sprite is given setFlip(2).
     */
    Hero2(GameScreen2 battle, String spriteName, String imageName, boolean translucent) {
        this(battle);
        this.side = 2;
        this.sprite = new Sprite("/res/fight/hero/" + spriteName + ".janedoe", Assets.loadImage("/res/fight/hero/" + imageName + ".png"));
        if (translucent) {
            this.sprite.setFlip(2);
        }

    }

    /**
     * Turns each stats.buffs entry, an int[] of template id and value, into a template copy with
     * turns -1, which addEffect keeps as permanent. Marking the copy active makes a type 4 effect
     * in phase 0 read its value as a percent of attack: attack 200 and value 10 give 20 instead of
     * a flat 10. onStep 9 calls this on revive because die empties the effect list.
     */
    final void applyStartEffects() {
        if (this.stats.buffs != null) {
            for (int index = 0; index < this.stats.buffs.size(); ++index) {
                int[] buff;
                Projectile copy = GameScreen2.findEffectTemplate((buff = (int[]) this.stats.buffs.elementAt(index))[0]).copy(-1, buff[1]);
                copy.active = true;
                this.addEffect(copy);
            }
        }

    }

    /**
     * Required by SceneController; it has no effect here.
     */
    public final void faceNpc(int value) {
    }

    /**
     * Closes the dialog overlay and moves update() on to the next phase. It also clears the
     * battle's paused flag and turns key input back on, so closing the dialog is what lets play
     * continue.
     */
    public final void transition(int id, int value) {
        this.overlayVisible = false;
        ++this.phase;
        this.battle.paused = false;
        if (this.overlay != null) {
            this.overlay.unload();
            this.overlay = null;
        }

        GameScreen.setKeyEnabled(true);
    }

    final void setState(int targetIndex, int action, int option) {
        // Stores the choice for the next turn and resets slot 3 to 0, creating the array if
        // needed.
        if (this.state == null) {
            this.state = new int[]{targetIndex, action, option, 0};
        } else {
            this.state[0] = targetIndex;
            this.state[1] = action;
            this.state[2] = option;
            this.state[3] = 0;
        }
    }

    /**
     * Changes only the target; slot 3 is raised to 1 only when it is still 0.
     */
    final void setIndex(int targetIndex) {
        this.state[0] = targetIndex;
        if (this.state[3] == 0) {
            this.state[3] = 1;
        }

    }

    /**
     * Paints by mode each frame. In modes 1 and 5, the first frame after the animation stops does
     * the cleanup: the sequencer is dropped and refreshMode picks the idle or low-HP pose, and
     * mode 1 also unpauses the battle. Mode 5 checks HP first, so a hit that empties HP starts the
     * death animation instead of the idle pose.
     */
    public final void draw(Graphics g) {
        switch (this.mode) {
            case 0:
            case 14:
                this.sprite.animate();
                this.sprite.paint(g);
                break;
            case 1:
                if (this.animation.running) {
                    this.animation.draw(g);
                } else {
                    this.battle.map.remove(null);
                    this.pendingEffect = null;
                    this.animation = null;
                    this.refreshMode();
                    this.sprite.paint(g);
                    this.battle.paused = false;
                }
                break;
            case 3:
                if (this.effect != null && this.effect.running) {
                    this.effect.draw(g);
                }

                // The plain attack holds here until battle.damageNumbers is null, so the marker
                // does not return while numbers are still shown.
                if (this.battle.damageNumbers == null && this.hitPending) {
                    this.onStep(3);
                }
                break;
            case 4:
                if (this.animation != null && this.animation.running) {
                    this.animation.draw(g);
                }
                break;
            case 5:
                if (this.stats.getHp() <= 0) {
                    this.animation = null;
                    this.die();
                    return;
                }

                if (this.animation != null && this.animation.running) {
                    this.animation.draw(g);
                } else {
                    this.animation = null;
                    this.mode = 0;
                    this.sprite.paint(g);
                    this.refreshMode();
                }
        }

        // Painted after the hero, so it sits on top.
        if (this.overlayVisible) {
            this.overlay.paint(g);
        }
    }

    /**
     * Adds a floating number at the sprite's horizontal center, 10 px above its y, then passes the
     * same amount to stats.takeDamage. Callers in this class pass negative amounts for hits and
     * positive ones for heals; the number style is 1 for negative amounts and 0 otherwise.
     */
    final void showDamage(int amount) {
        if (amount < 0) {
            this.battle.addDamageNumber(amount, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 1);
        } else {
            this.battle.addDamageNumber(amount, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 0);
        }

        this.consumeDamage(amount);
    }

    /**
     * Same placement as showDamage with style 3, then hands the amount to stats.spendEnergy.
     */
    final void spendEnergy(int amount) {
        this.battle.addDamageNumber(amount, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 3);
        this.stats.spendEnergy(amount);
    }

    /**
     * Style 2 form of showDamage, used for critical hits.
     */
    private void showBoost(int amount, boolean critical) {
        this.battle.addDamageNumber(amount, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 2);
        this.consumeDamage(amount);
    }

    private final void consumeDamage(int amount) {
        this.stats.takeDamage(amount);
    }

    /**
     * While the overlay is shown it receives every key and true reports the key as consumed;
     * otherwise false is returned and nothing happens.
     */
    final boolean handleOverlayKey(int key) {
        if (this.overlayVisible) {
            this.overlay.handleKey(key);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called on the defender. With a type 8 effect the hit is absorbed: a style 4 number of 0 is
     * shown and true is returned. Otherwise the "bact" reaction starts in mode 5, and false lets
     * the attacker apply damage.
     */
    private boolean blocksHit() {
        if (this.findEffect(8) != null) {
            this.battle.addDamageNumber(0, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 4);
            return true;
        } else {
            if (this.animation == null) {
                this.animation = new StepSequencer(this.sprite);
                this.animation.setListener(this);
            }

            this.animation.setSteps((int[][]) this.moveTable.get("bact"));
            this.mode = 5;
            return false;
        }
    }

    /**
     * Puts the hero in mode 4 with the "death" animation and removes each effect through
     * removeEffect, so each one is undone before the list is dropped. The index steps back after
     * each removal because removeElement shifts the next entry into the same slot. active,
     * effectLayer and the overlay are cleared as well.
     */
    private void die() {
        this.mode = 4;
        this.busy = false;
        if (this.animation == null) {
            this.animation = new StepSequencer(this.sprite);
            this.animation.setListener(this);
        }

        this.animation.setSteps((int[][]) this.moveTable.get("death"));
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                this.removeEffect((Projectile) this.effects.elementAt(index));
                --index;
            }
        }

        this.active = false;
        this.effectLayer = null;
        this.overlayVisible = false;
        this.effects = null;
        System.gc();
        this.mode = 4;
    }

    /**
     * Sets the home position that onStep 5 returns to, and places the sprite there.
     */
    final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.sprite.setPosition(x, y);
    }

    /**
     * Ignores null, so a findEffect result can be passed directly. Setting the turns
     * to 0 before applyTo lets the effect see that it is ending, so it takes its change back.
     */
    final void removeEffect(Projectile projectile) {
        if (projectile != null) {
            projectile.turns = 0;
            projectile.applyTo(this);
            this.effects.removeElement(projectile);
        }
    }

    /**
     * Merge rules. A type is never held twice: a repeated type keeps the larger damage and the
     * more turns, and negative turns make it permanent (-1). An existing permanent effect is
     * only raised in damage by another permanent one. Effects whose trigger is 6 apply as soon as
     * they are added.
     */
    final void addEffect(Projectile incoming) {
        // Before merging, an incoming type 8 clears every held kind 2 effect, and while a type 8
        // is held any kind 2 effect is refused with a style 4 number of 0. A held type 6 or 7
        // refuses the type named by its targetId.
        Projectile existing;
        if (incoming.itemId == 8 && this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                if ((existing = (Projectile) this.effects.elementAt(index)).kind == 2) {
                    this.removeEffect(existing);
                    --index;
                }
            }
        }

        if (this.findEffect(8) != null && incoming.kind == 2) {
            this.battle.addDamageNumber(0, this.getLeftEdge() + this.getBoundsWidth() / 2, this.sprite.y - 10, this.side == 1 ? 2 : 0, 4);
        } else if (this.findEffect(6) == null || incoming.itemId != this.findEffect(6).targetId) {
            if (this.findEffect(7) == null || incoming.itemId != this.findEffect(7).targetId) {
                if (this.effects == null) {
                    // The list starts with room for 5 entries and grows by 1.
                    this.effects = new Vector(5, 1);
                    this.effects.addElement(incoming);
                    if (incoming.trigger == 6) {
                        incoming.applyTo(this);
                    }
                } else {
                    int matches = 0;
                    for (int index = 0; index < this.effects.size(); ++index) {
                        existing = (Projectile) this.effects.elementAt(index);
                        if (existing.itemId == incoming.itemId) {
                            if (existing.turns != -1) {
                                // For example, existing {damage 10, turns 2} merged with incoming
                                // {damage 15, turns 3} becomes {15, 3}.
                                existing.damage = Math.max(existing.damage, incoming.damage);
                                if (incoming.turns < 0) {
                                    existing.turns = -1;
                                } else {
                                    existing.turns = Math.max(existing.turns, incoming.turns);
                                }
                            } else if (existing.turns < 0 && incoming.turns < 0) {
                                existing.damage = Math.max(existing.damage, incoming.damage);
                            }

                            ++matches;
                        }
                    }

                    // Only a new type is stored. A matched incoming object is discarded after
                    // merging, so a trigger 6 effect is applied only when its type is first added.
                    if (matches <= 0) {
                        this.effects.addElement(incoming);
                        if (incoming.trigger == 6) {
                            incoming.applyTo(this);
                        }
                    }
                }

                sortEffects(this.effects);
            }
        }
    }

    // Walks every pair of entries without changing their order.
    private static final void sortEffects(Vector list) {
        for (int first = 0; first < list.size(); ++first) {
            list.elementAt(first);

            for (int second = list.size() - 1; second > first; --second) {
                list.elementAt(second);
            }
        }

    }

    /**
     * Advances the turn by one step per call and returns true once the chosen action has started.
     * Phase 0 resolves start-of-turn effects one at a time, phase 2 checks for death, phase 3 runs
     * the action, and phase 1 waits for transition.
     */
    final boolean update() {
        // Returns false on every step except the one that finishes phase 3, or any phase above 3,
        // which also resets phase to 0.
        switch (this.phase) {
            case 0:
                Projectile[] pending;
                // These are the effects whose trigger is 0. Each one waits until its sprite stops
                // running, or when speed is 0 until the damage numbers are gone, before the next
                // one is handled.
                if ((pending = this.findEffectsByType(0)) != null) {
                    // All trigger 0 effects are done: move to the death check and reset the index
                    // for the next turn.
                    if (this.stepIndex >= pending.length) {
                        this.phase = 2;
                        this.stepIndex = 0;
                        break;
                    }

                    Projectile current = pending[this.stepIndex];
                    // hit marks that this effect has already acted, so its change happens once
                    // while later calls wait on its sprite or the numbers.
                    if (!current.hit) {
                        switch (current.itemId) {
                            case 1:
                                // Type 1 cancels this turn's action.
                                this.state[1] = -1;
                                break;
                            case 3:
                                this.showDamage(current.damage);
                                break;
                            case 4: {
                                int amount = current.damage;
                                if (current.active) {
                                    // An active effect (from applyStartEffects) reads its damage
                                    // as a percent of attack.
                                    amount = this.stats.getAttack() * current.damage / 100;
                                }

                                this.spendEnergy(amount);
                                break;
                            }
                            case 5:
                                this.showDamage(-current.damage);
                                break;
                            case 14:
                            case 34:
                                // Types 14 and 34 force a plain attack, but not over a cancelled
                                // turn (-1) or an item (3).
                                if (this.state[1] == -1 || this.state[1] == 3) {
                                    break;
                                }

                                this.state[1] = 0;
                                break;
                            default:
                                break;
                        }

                        current.ensureSprite(this);
                        current.hit = true;
                    }

                    // Effects with speed above 0 own a sprite, which is removed from the map once
                    // it stops; the others only wait for the damage numbers. hit and sprite are
                    // reset so the effect acts again next turn.
                    if (pending[this.stepIndex].speed > 0) {
                        if (!pending[this.stepIndex].sprite.running) {
                            this.battle.map.remove(pending[this.stepIndex].sprite);
                            pending[this.stepIndex].hit = false;
                            pending[this.stepIndex].sprite = null;
                            ++this.stepIndex;
                        }
                    } else if (this.battle.damageNumbers == null) {
                        pending[this.stepIndex].hit = false;
                        ++this.stepIndex;
                    }
                } else {
                    this.phase = 2;
                }
                break;
            case 1:
                break;
            case 2:
                // A hero with no HP left that is not already dead dies here and its action becomes
                // -1, with the phase left at 2. On the next call mode is 4, so the else branch
                // moves on to phase 3, where action -1 only unpauses the battle.
                if (this.stats.getHp() <= 0 && this.mode != 4) {
                    this.die();
                    this.state[1] = -1;
                    break;
                } else {
                    if (this.battle.damageNumbers == null) {
                        ++this.phase;
                    }
                    break;
                }
            case 3:
                // busy is cleared before the action starts.
                this.busy = false;
                switch (this.state[1]) {
                    case -1:
                        this.battle.paused = false;
                        break;
                    case 0:
                        this.startMove();
                        break;
                    case 1:
                        this.skill = this.stats.getSkill(this.state[2]);
                        // Without enough spirit the skill becomes a plain attack. Otherwise the
                        // cost is passed negated to stats.spendEnergy and the "trickact" windup
                        // plays in mode 1; it registers code 6, which onStep handles by building
                        // the skill.
                        if (this.skill.spiritCost > this.stats.getSpirit()) {
                            this.state[1] = 0;
                            this.startMove();
                            break;
                        } else {
                            this.stats.spendEnergy(-this.skill.spiritCost);
                            if (this.animation == null) {
                                this.animation = new StepSequencer(this.sprite);
                                this.animation.addScript("f==fLast", 0, 6);
                                this.animation.setListener(this);
                            }

                            this.animation.setSteps((int[][]) this.moveTable.get("trickact"));
                            this.mode = 1;
                            break;
                        }
                    case 2:
                        this.skill = this.stats.getSkill(this.state[2]);
                        // Same as case 1 with the "shi" windup, except that the fallback also
                        // resets the skill id slot to 0.
                        if (this.skill.spiritCost > this.stats.getSpirit()) {
                            this.state[1] = 0;
                            this.state[2] = 0;
                            this.startMove();
                            break;
                        } else {
                            this.stats.spendEnergy(-this.skill.spiritCost);
                            if (this.animation == null) {
                                this.animation = new StepSequencer(this.sprite);
                                this.animation.addScript("f==fLast", 0, 6);
                                this.animation.setListener(this);
                            }

                            this.animation.setSteps((int[][]) this.moveTable.get("shi"));
                            this.mode = 1;
                            break;
                        }
                    case 3:
                        // Items skip the spirit check. The "eatmed" animation registers code 10,
                        // and onStep then looks the item up with Inventory.findSkill.
                        if (this.animation == null) {
                            this.animation = new StepSequencer(this.sprite);
                            this.animation.addScript("f==fLast", 0, 10);
                            this.animation.setListener(this);
                        }

                        this.animation.setSteps((int[][]) this.moveTable.get("eatmed"));
                        this.mode = 1;
                }

                // Reset so the next turn starts with start-of-turn effects.
                this.phase = 0;
                return true;
            default:
                this.phase = 0;
                return true;
        }

        return false;
    }

    /**
     * Starts a plain attack in mode 3 with a marker sequencer. An out-of-range target index is
     * replaced by a random one, and a dead target by a random entry of getStageItems, whose
     * heroType is then stored in state[0]. The marker sits 24 px in front of the hero (posX 100
     * gives 124 on side 1 and 76 on side 2) and 30 px above the target, and its two steps are
     * added in opposite order per side. Code 4 on step 0 starts the lunge and code 5 on step 1
     * ends the attack.
     */
    private final void startMove() {
        Sprite marker = new Sprite("/res/fight/skill/yidong.a", Assets.loadImage("/res/fight/skill/yidong.png"));
        this.effect = new StepSequencer(marker);
        Hero2[] candidates = this.battle.getStageItemsAt(this.side, 1);
        if (this.state[0] >= candidates.length) {
            this.state[0] = Assets.randomBetween(0, candidates.length - 1);
        }

        Hero2 opponent;
        if ((opponent = candidates[this.state[0]]).mode == 4) {
            Hero2[] remaining = this.battle.getStageItems(this.side, 1);
            opponent = remaining[Assets.randomBetween(0, remaining.length - 1)];
            this.state[0] = opponent.heroType;
        }

        marker.setPosition(this.posX + (this.side == 1 ? 24 : -24), opponent.sprite.y - 30);
        if (this.side == 1) {
            this.effect.addStep(0, 1, 0);
            this.effect.addStep(1, 2, 0);
        } else {
            this.effect.addStep(1, 1, 0);
            this.effect.addStep(0, 2, 0);
        }

        this.effect.addScript("f==fLast", 0, 4);
        this.effect.addScript("f==fLast", 1, 5);
        this.effect.setListener(this);
        this.mode = 3;
    }

    /**
     * Returns the first effect with the given itemId, or null. addEffect never stores a second
     * effect of a held type, so that first match is the only one.
     */
    final Projectile findEffect(int type) {
        if (this.effects == null) {
            return null;
        } else {
            for (int index = 0; index < this.effects.size(); ++index) {
                Projectile candidate;
                if ((candidate = (Projectile) this.effects.elementAt(index)).itemId == type) {
                    return candidate;
                }
            }

            return null;
        }
    }

    /**
     * Matches on trigger, not itemId. Returns null instead of an empty array when nothing
     * matches.
     */
    private final Projectile[] findEffectsByType(int type) {
        // Collects the indices of matches first, growing the array by one per match, then copies
        // those entries into a new array in list order.
        if (this.effects == null) {
            return null;
        } else {
            int[] indices = null;

            int index;
            for (index = 0; index < this.effects.size(); ++index) {
                Projectile candidate;
                if ((candidate = (Projectile) this.effects.elementAt(index)).trigger == type) {
                    if (indices == null) {
                        indices = new int[]{index};
                    } else {
                        indices = Assets.growArray(indices, 1);
                        indices[indices.length - 1] = index;
                    }
                }
            }

            if (indices == null) {
                return null;
            } else {
                Projectile[] found = new Projectile[indices.length];

                for (index = 0; index < found.length; ++index) {
                    found[index] = (Projectile) this.effects.elementAt(indices[index]);
                }

                return found;
            }
        }
    }

    /**
     * Picks idle (0) or low HP (14) by integer percent: HP 19 of 100 gives 19 and mode 14, while
     * 21 gives mode 0. HP at or below 0 switches to mode 4 and calls die. A hero already in mode 4
     * is left unchanged, and getMaxHp must not be 0 because it is the divisor.
     */
    final void refreshMode() {
        if (this.mode != 4) {
            if (this.stats.getHp() * 100 / this.stats.getMaxHp() <= 20) {
                this.mode = 14;
            } else {
                this.mode = 0;
            }

            if (this.stats.getHp() <= 0) {
                this.mode = 4;
            }

            switch (this.mode) {
                case 0:
                    this.sprite.setSequence(0);
                    break;
                case 4:
                    this.die();
                    break;
                case 14:
                    this.sprite.setSequence(5);
            }

        }
    }

    /**
     * Receives codes from the sequencers this hero listens to. For a plain attack, 4 lunges and
     * plays "acta", 7 resolves the hit, 8 applies counters and sets hitPending, 3 sends the marker
     * back and 5 restores the hero. For skills and items, 6 or 10 build the skill, 9 applies it to
     * the targets and 1 ends it.
     */
    public final void onStep(int step) {
        switch (step) {
            case 1:
                // Ends a skill: the windup animation goes on to its next step and the skill
                // sequencer is taken off the map.
                this.animation.nextStep();
                this.battle.map.remove(this.effect);
                this.battle.map.remove(this.skillEffect);
                this.skillEffect = null;
                this.effect = null;
                break;
            case 2:
                // Moves the skill toward the target's part center before its next step.
                this.effect.moveTo(this.linkedHero.sprite.getPartCenterX(), this.linkedHero.sprite.getPartCenterY());
                this.effect.nextStep();
                break;
            case 3: {
                // Clears the sprites of types 12 and 13 that ensureSprite attached during the hit,
                // here and on the target, so the next hit shows them again.
                this.hitPending = false;
                this.battle.map.remove(this.animation);
                Projectile found;
                if ((found = this.findEffect(12)) != null && found.sprite != null) {
                    this.findEffect(12).sprite = null;
                }

                if ((found = this.findEffect(13)) != null && found.sprite != null) {
                    this.findEffect(13).sprite = null;
                }

                if (this.linkedHero != null && (found = this.linkedHero.findEffect(13)) != null && found.sprite != null) {
                    this.linkedHero.findEffect(13).sprite = null;
                }

                this.animation = null;
                // Restarts the paused marker and sends it 39 px back toward the hero's own side
                // from the current sprite x, at home height minus 30.
                this.effect.running = true;
                this.effect.nextStep();
                this.effect.moveTo(this.sprite.x + (this.side == 1 ? -39 : 39), this.posY - 30);
                break;
            }
            case 4:
                if (this.animation == null) {
                    this.animation = new StepSequencer(this.sprite);
                    this.animation.addScript("act", 0, 7);
                    this.animation.addScript("f==fLast", 0, 8);
                    this.animation.setListener(this);
                }

                // The sprite jumps onto the target, and the marker is paused until onStep 3
                // restarts it. A newly built animation registers code 7 on "act" and code 8 on the
                // last frame of step 0.
                this.linkedHero = this.battle.getStageItemsInRange(this.side, 1, this.state[0], 1)[0];
                this.sprite.setPosition(this.linkedHero.sprite.x, this.linkedHero.sprite.y);
                this.animation.setSteps((int[][]) this.moveTable.get("acta"));
                this.battle.map.add(this.animation);
                this.effect.running = false;
                break;
            case 5:
                // Back at home, unpaused, in the idle or low-HP pose that refreshMode picks.
                this.battle.paused = false;
                this.sprite.setPosition(this.posX, this.posY);
                this.effect = null;
                this.mode = 0;
                this.refreshMode();
                break;
            case 6:
                this.setupSkill();
                // Adds to the skill's speedFactor instead of setting it.
                this.skill.speedFactor += 1 + GameEngine.skillC;
                break;
            case 7: {
                // The roll is this hero's defense minus half the target's agility, plus a value
                // from -7 to 7: defense 40 and agility 20 give 23 to 37. A roll of 0 or less
                // becomes a random 1 to 10.
                int rolled = this.stats.getDefense() - (this.linkedHero.stats.getAgility() >> 1) + Assets.randomBetween(-7, 7);
                int baseDamage = rolled <= 0 ? Assets.randomBetween(1, 10) : rolled;
                Hero2 defender = this.linkedHero;
                // The defender dodges based on luck and the speed difference.
                if (!Assets.chance(defender.stats.getLuck() + (defender.stats.getSpeed() - this.stats.getSpeed()) / 15)) {
                    // With luck 5 and speeds 60 against 30, the dodge chance is 5 + 30 / 15 = 7
                    // percent.
                    if (!defender.blocksHit()) {
                        this.damage = baseDamage;
                        if (Assets.chance(this.stats.getCrit())) {
                            // A critical doubles the hit, so 30 becomes 60, shown with the style 2
                            // number.
                            this.damage <<= 1;
                            defender.showBoost(-this.damage, true);
                        } else {
                            defender.showDamage(-this.damage);
                        }

                        Projectile[] triggers;
                        // Effects with trigger 1 act on this hero's own hits. Type 12 heals by
                        // a percent of the damage dealt. The other types give the defender an
                        // effect, for 3 turns, with a value from trigger.damage, a fixed 500, or
                        // minus half of the stat named by the type.
                        if ((triggers = this.findEffectsByType(1)) != null) {
                            for (int index = 0; index < triggers.length; ++index) {
                                if (triggers[index].itemId == 12) {
                                    triggers[index].ensureSprite(this);
                                    this.showDamage(this.damage * triggers[index].damage / 100);
                                } else {
                                    Projectile trigger = triggers[index];
                                    switch (trigger.itemId) {
                                        case 2:
                                            if (Assets.chance(trigger.damage)) {
                                                defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, 0));
                                            }
                                            break;
                                        case 19:
                                            defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, 500));
                                            break;
                                        case 26:
                                            // Type 26 with a target agility of 30 gives a value of
                                            // -15.
                                            defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, -defender.stats.getAgility() * 50 / 100));
                                            break;
                                        case 27:
                                            defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, -defender.stats.getDefense() * 50 / 100));
                                            break;
                                        case 28:
                                            defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, -defender.stats.getCrit() * 50 / 100));
                                            break;
                                        case 29:
                                            defender.addEffect(GameScreen2.findEffectTemplate(trigger.targetId).copy(3, -defender.stats.getLuck() * 50 / 100));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // Blocked: blocksHit has already shown its number, and damage 0 keeps onStep 8
                    // from reflecting anything.
                    this.damage = 0;
                    break;
                }

                // Dodged: a style 4 number of 1 is shown over the defender, and damage 0 keeps
                // onStep 8 from reflecting anything.
                this.damage = 0;
                this.battle.addDamageNumber(1, defender.getLeftEdge() + defender.getBoundsWidth() / 2, defender.sprite.y - 10, defender.side == 1 ? 2 : 0, 4);
                return;
            }
            case 8: {
                Projectile[] counters;
                // Effects with trigger 4 on the defender act as counters: type 13 returns its
                // damage percent of the hit to the attacker.
                if ((counters = this.linkedHero.findEffectsByType(4)) != null) {
                    for (int index = 0; index < counters.length; ++index) {
                        // Counters fire only on a landed hit: damage 40 with a 25 percent counter
                        // shows -10 on the attacker.
                        if (counters[index].itemId == 13 && this.damage > 0) {
                            counters[index].ensureSprite(this.linkedHero);
                            this.showDamage(-this.damage * counters[index].damage / 100);
                        }
                    }
                }

                // Lets draw, in mode 3, call onStep(3) once the numbers clear.
                this.hitPending = true;
                break;
            }
            case 9:
                // Skill kind 1 hits enemies, 2 affects allies, and 3 revives and restores allies.
                switch (this.skill.kind) {
                    case 1:
                        // Each target goes through evasion, then block, then base damage scaled by
                        // affinity, map and the caster's effects, a -7 to 7 roll and a crit check.
                        // Receiver effects (side 1) apply only on a landed hit, while caster
                        // effects (side 2) are rolled once per target whatever the outcome.
                        for (int index = 0; index < this.targets.length; ++index) {
                            Hero2 defender = this.targets[index];
                            int base = this.skill.calcDamage(this.stats);
                            // The evasion rating is (2 × spell guard + intellect) / 3, read as
                            // hundredths; the term added after the percent is the defender's spell
                            // guard minus the caster's, divided by 15.
                            PlayerData defense = defender.stats;
                            // Evasion chance grows with the defender's rating r as r / (r + 3), in percent.
                            int evasion = FixedMath.toInt(FixedMath.multiply(FixedMath.divide(
                                    FixedMath.multiply(FixedMath.fromInt(((defense.getSpellGuard() << 1) + defense.getIntellect()) / 3), FixedMath.parse("0.01")),
                                    FixedMath.multiply(FixedMath.fromInt(((defense.getSpellGuard() << 1) + defense.getIntellect()) / 3), FixedMath.parse("0.01"))
                                            + FixedMath.fromInt(3)), FixedMath.fromInt(100)))
                                    + (defender.stats.getSpellGuard() - this.stats.getSpellGuard()) / 15;
                            // For example, spell guard 150 and intellect 0 give a rating of 1.0, so
                            // 1/(1+3) = 25%, plus the speed term.
                            if (!Assets.chance(evasion)) {
                                if (!defender.blocksHit()) {
                                    int affinity = defender.affinity;
                                    int element = this.skill.element;
                                    int mapId = MapScene.mapId;
                                    int total = base;
                                    // Affinity and element change damage by 20 percent of base or
                                    // of the running total: affinity 2 with element 1 raises 100
                                    // to 120.
                                    switch (affinity) {
                                        case 1:
                                            if (element == 2) {
                                                total = base - FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(base), FixedMath.parse("0.2")));
                                            }

                                            if (element == 3) {
                                                total += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.2")));
                                            }
                                            break;
                                        case 2:
                                            if (element == 1) {
                                                total = base + FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(base), FixedMath.parse("0.2")));
                                            }

                                            if (element == 3) {
                                                total -= FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.2")));
                                            }
                                            break;
                                        case 3:
                                            if (element == 2) {
                                                total = base + FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(base), FixedMath.parse("0.2")));
                                            }

                                            if (element == 1) {
                                                total -= FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.2")));
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // The map id applies another 10 percent. On 1001, element 3
                                    // loses and elements 1 and 2 gain; on 1004, element 3 loses
                                    // and element 2 gains; on any other map, element 3 gains and
                                    // element 2 loses.
                                    switch (mapId) {
                                        case 1001:
                                            if (element == 3) {
                                                total -= FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }

                                            if (element == 1) {
                                                total += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }

                                            if (element == 2) {
                                                total += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }
                                            break;
                                        case 1004:
                                            if (element == 3) {
                                                total -= FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }

                                            if (element == 2) {
                                                total += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }
                                            break;
                                        default:
                                            if (element == 3) {
                                                total += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }

                                            if (element == 2) {
                                                total -= FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(total), FixedMath.parse("0.1")));
                                            }
                                            break;
                                    }

                                    // Then a roll from -7 to 7 is added, and a result of 0 or less
                                    // becomes a random 1 to 10.
                                    this.damage = total + Assets.randomBetween(-7, 7);
                                    this.damage = this.damage <= 0 ? Assets.randomBetween(1, 10) : this.damage;
                                    if (this.skill.element == 1 && this.findEffect(22) != null) {
                                        this.damage += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.damage), FixedMath.parse("0.2")));
                                    }

                                    if (this.skill.element == 3 && this.findEffect(32) != null && Assets.chance(20)) {
                                        defender.addEffect(GameScreen2.findEffectTemplate(1).copy(3, 0));
                                    }

                                    if (this.skill.element == 2 && this.findEffect(21) != null && Assets.chance(20)) {
                                        defender.spendEnergy(defender.stats.getAttack() * 3 / 100);
                                    }

                                    if (this.skill.itemId == 3 && this.findEffect(31) != null) {
                                        this.damage += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.damage), FixedMath.parse("0.2")));
                                    }

                                    // A critical scales by 1.5 and stores the result negated, so
                                    // 120 becomes -180, which goes straight to showBoost.
                                    if (Assets.chance(this.stats.getCrit())) {
                                        this.damage = -FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.damage), FixedMath.parse("1.5")));
                                        defender.showBoost(this.damage, true);
                                    } else {
                                        defender.showDamage(-this.damage);
                                    }

                                    this.applySkillEffects(defender, 1);
                                }
                            } else {
                                // Evaded: a style 4 number of 2 is shown over the defender.
                                this.damage = 0;
                                this.battle.addDamageNumber(2, defender.getLeftEdge() + defender.getBoundsWidth() / 2, defender.sprite.y - 10, defender.side == 1 ? 2 : 0, 4);
                            }

                            this.applySkillEffects(this, 2);
                        }
                        return;
                    case 2:
                        for (int index = 0; index < this.targets.length; ++index) {
                            // Skill 45 removes eight effect types from targets[0] and returns,
                            // which ends the loop after the first target with no skill effects
                            // applied.
                            if (this.skill.itemId == 45) {
                                this.targets[index].removeEffect(this.targets[index].findEffect(1));
                                this.targets[index].removeEffect(this.targets[index].findEffect(5));
                                this.targets[index].removeEffect(this.targets[index].findEffect(14));
                                this.targets[index].removeEffect(this.targets[index].findEffect(23));
                                this.targets[index].removeEffect(this.targets[index].findEffect(24));
                                this.targets[index].removeEffect(this.targets[index].findEffect(25));
                                this.targets[index].removeEffect(this.targets[index].findEffect(29));
                                this.targets[index].removeEffect(this.targets[index].findEffect(30));
                                return;
                            }

                            // Healing skills restore calcDamage, 20 percent more with effect 15.
                            // refreshMode is skipped for the caster, and equals here is Object
                            // identity.
                            if (this.skill.restores != 0) {
                                int amount = this.skill.calcDamage(this.stats);
                                if (this.findEffect(15) != null) {
                                    amount += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(amount), FixedMath.parse("0.2")));
                                }

                                this.targets[index].showDamage(amount);
                                if (!this.targets[index].equals(this)) {
                                    this.targets[index].refreshMode();
                                }
                            }

                            this.applySkillEffects(this.targets[index], 1);
                            this.applySkillEffects(this, 2);
                        }
                        return;
                    case 3: {
                        // Revival happens only when there is more than one target. A revived
                        // target gets its permanent buffs back, the idle pose and mode 0, and
                        // action -1.
                        boolean revive = this.targets.length > 1 ? true : false;
                        this.target = null;

                        for (int index = 0; index < this.targets.length; ++index) {
                            if (revive && this.targets[index].mode == 4) {
                                Hero2 fallen = this.targets[index];
                                fallen.applyStartEffects();
                                fallen.sprite.setSequence(0);
                                fallen.animation = null;
                                fallen.mode = 0;
                                fallen.state[1] = -1;
                            }

                            // state[3] is the percent. restores -1 passes attack × state[3] / 100
                            // to spendEnergy, and restores 0 heals max HP × state[3] / 100, so 500
                            // and 30 give 150.
                            switch (this.skill.restores) {
                                case -1:
                                    this.targets[index].spendEnergy(this.targets[index].stats.getAttack() * this.state[3] / 100);
                                    if (!this.targets[index].equals(this)) {
                                        this.targets[index].refreshMode();
                                    }
                                    break;
                                case 0:
                                    this.targets[index].showDamage(this.targets[index].stats.getMaxHp() * this.state[3] / 100);
                                    if (!this.targets[index].equals(this)) {
                                        this.targets[index].refreshMode();
                                    }
                            }

                            this.applySkillEffects(this.targets[index], 1);
                            this.applySkillEffects(this, 2);
                        }
                    }
                }
                break;
            case 10:
                // Item path from action 3 in update: the item is looked up by id and set up like a
                // skill.
                this.skill = Inventory.findSkill(this.state[2]);
                this.setupSkill();
        }

    }

    /**
     * Each skill.effects row holds template id, side, turns, value and percent chance. The chance
     * is rolled before the side is checked, so each row is rolled in both the receiver (1) and
     * caster (2) calls. Side 1 rows go to receiver and side 2 rows to this hero; skill 15 with
     * effect 18 adds one turn.
     */
    private final void applySkillEffects(Hero2 receiver, int side) {
        if (this.skill.effects != null) {
            for (int index = 0; index < this.skill.effects.length; ++index) {
                if (Assets.chance(this.skill.effects[index][4])) {
                    int turns = this.skill.effects[index][2];
                    if (this.skill.itemId == 15 && this.findEffect(18) != null) {
                        ++turns;
                    }

                    if (this.skill.effects[index][1] == side) {
                        switch (side) {
                            case 1:
                                receiver.addEffect(GameScreen2.findEffectTemplate(this.skill.effects[index][0]).copy(turns, this.skill.effects[index][3]));
                                break;
                            case 2:
                                this.addEffect(GameScreen2.findEffectTemplate(this.skill.effects[index][0]).copy(turns, this.skill.effects[index][3]));
                        }
                    }
                }
            }

        }
    }

    /**
     * Chooses targets, builds the skill animation and adds it to the map with this hero as
     * listener. Kind 1 targets group 1 and kinds 2 and 3 group 2, and a multi-target kind 3
     * switches to stage.getTargetGroup(1, 2). linkedHero is the first target picked before that
     * switch. The factory binds at most as many targets as exist: a count of 3 with 2 targets
     * binds 2.
     */
    private final void setupSkill() {
        int group = 1;
        if (this.skill.kind == 2 || this.skill.kind == 3) {
            group = 2;
        }

        // Group 2 targets allies. getTargetCount sets how many targets are picked.
        this.targets = this.battle.getStageItemsInRange(this.side, group, this.state[0], this.skill.getTargetCount());
        this.linkedHero = this.targets[0];
        if (this.skill.kind == 3 && this.skill.getTargetCount() > 1) {
            this.targets = this.battle.stage.getTargetGroup(1, 2);
        }

        this.battle.map.addHero(this.linkedHero);
        SkillFactory factory = GameScreen2.findSkillAnimation(this.skill.slot);
        this.effect = factory.createSkill(this.side);
        if (this.skill.getTargetCount() > 1) {
            int count = this.skill.getTargetCount() > this.targets.length ? this.targets.length : this.skill.getTargetCount();

            for (int index = 0; index < count; ++index) {
                factory.bindSkill(this.effect, this.targets[index]);
            }
        } else {
            factory.bindSkill(this.effect, this.linkedHero);
        }

        StepSequencer sequence = this.effect;
        // Layout 0 plays the skill in place; layout 1 first moves it to the target.
        switch (0) {
            case 0:
            case 2:
                sequence.addStep(0, 1, 0);
                sequence.addScript("act", 0, 9);
                sequence.addScript("f==fLast", 0, 1);
                break;
            case 1:
                sequence.addStep(0, -1, 0);
                sequence.addStep(1, 1, 0);
                sequence.addScript("mto " + this.linkedHero.sprite.x + "," + this.linkedHero.sprite.getPartCenterY(), 0, 2);
                sequence.addScript("act", 1, 9);
                sequence.addScript("f==fLast", 1, 1);
        }

        this.battle.map.add(this.effect);
        this.effect.setListener(this);
    }

    /**
     * Rebuilds filteredMoves on each call from the int[] rows of moves whose column 2 equals
     * heroType, keeping their order.
     */
    final void filterMoves(Vector moves) {
        if (this.filteredMoves == null) {
            this.filteredMoves = new Vector(1, 1);
        } else {
            this.filteredMoves.removeAllElements();
            this.filteredMoves = null;
            this.filteredMoves = new Vector(1, 1);
        }

        for (int index = 0; index < moves.size(); ++index) {
            int[] move;
            if ((move = (int[]) moves.elementAt(index))[2] == this.heroType) {
                this.filteredMoves.addElement(move);
            }
        }

    }

    /**
     * Current sprite position, which differs from the home position while a plain attack has moved
     * the sprite.
     */
    public final int getSpriteX() {
        return this.sprite.x;
    }

    public final int getSpriteY() {
        return this.sprite.y;
    }

    /**
     * Interface method with no effect in this class.
     */
    public final void triggerEvent(int amount, int x, int y) {
    }

    /**
     * Interface method with no effect in this class.
     */
    public final void applyStateValue(int value) {
    }

    /**
     * Bounds come from the sprite with arguments 0, 0. The damage-number methods use left edge +
     * width / 2 as the number's x.
     */
    public final int getLeftEdge() {
        return this.sprite.getLeftEdge(0, 0);
    }

    public final int getBoundsTop() {
        return this.sprite.getTopEdge(0, 0);
    }

    public final int getBoundsWidth() {
        return this.sprite.getBoundWidthAt(0, 0);
    }

    /**
     * Always reports not finished.
     */
    public final boolean isFinished() {
        return false;
    }

    /**
     * Always reports frame -1.
     */
    public final int getFrameIndex() {
        return -1;
    }

    /**
     * Interface method with no effect in this class.
     */
    public final void setAlpha(int alpha) {
    }

    public final int getPartCenterX() {
        return this.sprite.getPartCenterX();
    }
}
