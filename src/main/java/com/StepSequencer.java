/*
 * Drives a Sprite through a list of animation steps and runs small condition scripts tied to those
 * steps. Each step row holds a sequence number, an end mode and a direction flag, where 0 plays
 * frames forward and 1 plays them backward; applyStep selects the current row's sequence. Each
 * draw call first tests the active script's conditions, which are joined by "&", if that script
 * belongs to the current step. When all of them hold, it reports the script's mark to the listener
 * and takes the next script in the order added. It then advances the frame according to the step
 * and paints the sprite.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Assets;

public final class StepSequencer implements Renderable {

    private Sprite player;
    private StepListener listener;//步骤完成监听器
    /**
     * Holds Slot entries in the order they were added. scriptIndex points at the one held in
     * currentScript.
     */
    private Vector scripts;
    /**
     * Each row is {sequence, end mode, direction}. applyStep reads column 2, so every row needs at
     * least three entries.
     */
    private int[][] steps;
    /**
     * When set, the sprite is painted once at each of these positions every frame and is left at
     * the last one.
     */
    private int[][] moves;
    private int stepIndex;//当前步骤
    private int stepCount;//步骤总数
    private int scriptIndex;//当前脚本步骤
    private Slot currentScript;
    /**
     * Set once a move or mto condition has been met for the current script, so that condition is
     * not run again.
     */
    private boolean moved;
    private boolean finished;
    /**
     * Once this is false, draw does nothing at all, including painting.
     */
    public boolean running = true;
    private int counter = 0;
    private Mover path;

    public StepSequencer(Sprite sprite) {
        player = sprite;
    }

    public final void setListener(StepListener listener) {
        this.listener = listener;
    }

    public final void addMove(int x, int y) {
        if (moves == null) {
            moves = new int[1][2];
            moves[0] = new int[]{x, y};
        } else {
            moves = Assets.growArray(moves, 1);
            moves[moves.length - 1] = new int[]{x, y};
        }
    }

    public final void addStep(int type, int direction, int speed) {
        if (steps == null) {
            steps = new int[][]{{type, direction, 0}};
        } else {
            steps = Assets.growArray(steps, 1);
            // Rows added here have direction 0, so they always play forward.
            steps[steps.length - 1] = new int[]{type, direction, 0};
        }
        stepCount++;
        // This applies the step at stepIndex, which is not the row just added unless it is the
        // first.
        applyStep();
    }

    public final void setSteps(int[][] steps) {
        stepCount = steps.length;
        this.steps = new int[stepCount][];
        for (int i = 0; i < stepCount; i++) {
            // Each row is copied, so later changes to the caller's array do not reach this
            // sequencer.
            int[] copy = new int[steps[i].length];
            for (int j = 0; j < copy.length; j++) {
                copy[j] = steps[i][j];
            }
            this.steps[i] = copy;
        }
        applyStep();
    }

    /**
     * Past the last step, stepIndex wraps to the first.
     */
    public final void nextStep() {
        stepIndex++;
        if (stepIndex >= stepCount) {
            stepIndex = 0;
        }
        applyStep();
    }

    private final void applyStep() {
        // Skips the step if stepIndex lies past the current rows.
        if (stepIndex >= steps.length) {
            return;
        }
        player.setSequence(steps[stepIndex][0]);
        // A backward step starts on its last frame so that prevFrame can count down.
        if (steps[stepIndex][2] == 1) {
            player.setFrame(player.getFrameCount() - 1);
        }
    }

    public final void draw(Graphics g) {
        if (running) {
            // A script is tested only while its index equals the current step. Once it completes,
            // its index becomes -1 so it cannot match again.
            if (currentScript != null && currentScript.index == stepIndex) {//判断脚本是否执行
                // For example, "x>=100&f==fLast" has two parts, so it completes only when counter
                // reaches 2.
                String[] s = Assets.splitStrings(currentScript.name, "&");
                // A move or mto already done keeps counting; the other conditions count anew.
                counter = moved ? 1 : 0;
                for (int i = 0; i < s.length; i++) {
                    // The text after the x, y or f prefix is a checkCondition test, such as
                    // ">=100", applied to the sprite's x, its y or its current frame.
                    if (s[i].startsWith("x")) {
                        s[i] = s[i].substring(1);
                        if (checkCondition(s[i], player.x)) {
                            counter++;
                        }
                    } else if (s[i].startsWith("y")) {
                        s[i] = s[i].substring(1);
                        if (checkCondition(s[i], player.y)) {
                            counter++;
                        }
                    } else if (s[i].startsWith("f")) {
                        s[i] = s[i].substring(1);
                        if (checkCondition(s[i], player.getCurrentFrame())) {
                            counter++;
                        }
                    } else if (s[i].startsWith("move")) {
                        s[i] = s[i].substring(4);
                        // checkCondition's single "=" branch moves the player by the given offsets
                        // and returns true. For example, "move=5,0" shifts the sprite 5 to the
                        // right once.
                        if (!moved && checkCondition(s[i], 0)) {
                            moved = true;
                            counter++;
                        }
                    } else if (!moved && s[i].startsWith("mto")) {
                        // The substring skips the three letters of mto plus one separator
                        // character. What remains is the target x and y, separated by a comma.
                        String[] coords = Assets.splitStrings(s[i].substring(4), ",");
                        // The Mover is built only once per script, starting from the sprite's
                        // position with speed 15. computeAngle runs before updateDirection because
                        // it stores the dx and dy used to pick the signs.
                        if (path == null) {
                            path = new Mover();
                            path.setEnd(Assets.parseInt(coords[0]), Assets.parseInt(coords[1]));
                            path.setStart(player.x, player.y);
                            path.setSpeed(15, 15);
                            path.updateDirection(path.computeAngle());
                        }
                        // Arrival is judged only on x, by whether the sprite has reached or passed
                        // the target x in the Mover's state direction.
                        switch (path.state) {
                            case Mover.STATE_LEFT:
                                if (player.x <= Assets.parseInt(coords[0])) {
                                    counter++;
                                    moved = true;
                                }
                                break;
                            case Mover.STATE_RIGHT:
                                if (player.x >= Assets.parseInt(coords[0])) {
                                    counter++;
                                    moved = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // The sprite steps on every frame this branch runs, including the frame it
                        // arrives. After that, moved keeps it from running again.
                        player.move(path.getOffsetX(), path.getOffsetY());
                    } else if (s[i].startsWith("act")) {
                        // The act condition counts only while getActionState(0) is positive, and
                        // it is rechecked on every frame.
                        if (player.getActionState(0) > 0) {
                            counter++;
                        }
                    }
                }
                // When every part holds, the listener must already be set, because it is called
                // here with the script's mark.
                if (counter >= s.length) {
                    scriptIndex++;
                    listener.onStep(currentScript.count);
                    currentScript.index = -1;
                    currentScript = null;
                    // If no scripts remain, currentScript stays null and no further script is
                    // tested.
                    if (scriptIndex < scripts.size()) {
                        currentScript = (Slot) scripts.elementAt(scriptIndex);
                    }
                    moved = false;
                    counter = 0;
                    path = null;
                    System.gc();
                }
            }
            switch (steps[stepIndex][2]) {
                case 0:
                    // End mode 1 holds on the last frame, mode 2 moves on to the next step or ends
                    // on the last step, and any other mode keeps calling nextFrame.
                    switch (steps[stepIndex][1]) {
                        case 1:
                            if (player.getCurrentFrame() < player.getFrameCount() - 1) {
                                player.nextFrame();
                            }
                            break;
                        case 2:
                            if (player.getCurrentFrame() >= player.getFrameCount() - 1) {
                                // On the last step, the sequencer sets finished and stops running
                                // instead of wrapping back to the first step.
                                if (stepIndex >= stepCount - 1) {
                                    finished = true;
                                    running = false;
                                } else {
                                    nextStep();
                                }
                            } else {
                                player.nextFrame();
                            }
                            break;
                        default:
                            player.nextFrame();
                            break;
                    }
                    break;
                case 1:
                    switch (steps[stepIndex][1]) {
                        case 1:
                            if (player.getCurrentFrame() > 0) {
                                player.prevFrame();
                            } else {
                                // Backward mode 1 on the last step resets the sequence to 0 and
                                // stops running, but leaves finished false.
                                if (stepIndex >= stepCount - 1) {
                                    player.setSequence(0);
                                    running = false;
                                }
                            }
                            break;
                        case 2:
                            if (player.getCurrentFrame() <= 0) {
                                if (stepIndex >= stepCount - 1) {
                                    finished = true;
                                    player.setSequence(0);
                                    running = false;
                                } else {
                                    nextStep();
                                }
                            } else {
                                player.prevFrame();
                            }
                            break;
                        default:
                            player.prevFrame();
                            break;
                    }
                    break;
            }
            if (moves != null) {
                for (int i = 0; i < moves.length; i++) {
                    player.setPosition(moves[i][0], moves[i][1]);
                    player.paint(g);
                }
            } else {
                player.paint(g);
            }
        }
    }

    /**
     * The first script added becomes current immediately. index is the step during which it is
     * tested, and mark is what the listener receives.
     */
    public final void addScript(String script, int index, int mark) {
        Slot slot = new Slot();
        slot.name = script;
        slot.index = index;
        slot.count = mark;
        if (scripts == null) {
            scripts = new Vector();
            currentScript = slot;
        }
        scripts.addElement(slot);
    }

    /**
     * Recognises >, >=, <, <=, <> (not equal), ==N, ==fLast and ==fFrist, plus a single =x,y,
     * which moves the player and returns true. Any other text returns false. For example, ">=100"
     * with v 120 is true.
     */
    private boolean checkCondition(String s, int v) {
        if (s.startsWith(">")) {
            if (s.startsWith("=", 1)) {
                if (v >= Assets.parseInt(s.substring(2))) {
                    return true;
                }
            } else {
                if (v > Assets.parseInt(s.substring(1))) {
                    return true;
                }
            }
        } else if (s.startsWith("<")) {
            // Here "<>" means not equal. For example, "<>3" is true for every frame except 3.
            if (s.startsWith(">", 1)) {
                if (v != Assets.parseInt(s.substring(2))) {
                    return true;
                }
            } else if (s.startsWith("=", 1)) {
                if (v <= Assets.parseInt(s.substring(2))) {
                    return true;
                }
            } else {
                if (v < Assets.parseInt(s.substring(1))) {
                    return true;
                }
            }
        } else if (s.startsWith("=")) {
            if (!s.startsWith("=", 1)) {
                String[] coords = Assets.splitStrings(s.substring(1), ",");
                player.move(Assets.parseInt(coords[0]), Assets.parseInt(coords[1]));
                return true;
            } else {
                if (s.substring(2).equals("fLast")) {
                    // fLast holds once the frame reaches the last index of the current sequence.
                    if (v >= player.getFrameCount() - 1) {
                        return true;
                    }
                } else if (s.substring(2).equals("fFrist")) {
                    if (v == 0) {
                        return true;
                    }
                } else {
                    int i = Assets.parseInt(s.substring(2));
                    if (v == i) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void moveTo(int x, int y) {
        player.setPosition(x, y);
    }

    public final int getFrameIndex() {
        return -1;
    }

    /**
     * True only when end mode 2 finishes the last step, either forward or backward.
     */
    public final boolean isFinished() {
        return finished;
    }
}
