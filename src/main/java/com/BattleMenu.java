/*
 * Runs the battle command menu: it shows the command list and the active unit's status panel, lets
 * the player choose a command, then pick a target, and keeps an undo stack of those choices.
 * menuState drives the flow. In state 10 keys go to the SelectionMenu, which calls onItemSelected;
 * option 0 switches to state 11, where keys move a cursor over the enemy units and key 19 commits
 * the target. After a commit, control passes to the next player unit. Key 18 in any state pops the
 * last undo entry. cursor is shared by both states as an index into whichever unit array
 * currentUnits holds.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.KeyListener;
import unnamed.SelectionMenu;
import unnamed.Assets;

public final class BattleMenu implements KeyListener {
    private GameScreen2 host;
    /**
     * Battle stage taken from the host screen; it supplies the fighter groups and the
     * cursor-stepping helpers.
     */
    private BattleManager selector;
    private Inventory inventory;
    /**
     * 10 is the command list, 11 is target picking, and 0 (set by reset) makes render and onAction
     * do nothing until setState is called.
     */
    private int menuState;
    private Hero2[] enemyUnits;
    private int selectedItem;
    private int selectedSkill;
    /**
     * Entries are int[3] of {menu state, menu cursor, cursor}; the vector is created on the first
     * command push and dropped by reset.
     */
    private Vector undoStack;
    private FrameAnimation handAnimation;
    /**
     * Index into currentUnits, so it points at an enemy in state 11 and at a player unit
     * otherwise.
     */
    int cursor;
    private SelectionMenu menu;
    private Image buffIcons;
    private Image stateFrame;
    private Image numbers;
    private Hero2 currentUnit;
    /**
     * Fighter group 1; slot 0 is the first acting unit.
     */
    private Hero2[] currentUnits;
    private Hero2[] playerUnits;

    /**
     * Groups must be resolved before setState, because setState copies playerUnits into
     * currentUnits.
     */
    private BattleMenu(GameScreen2 screen, int initialState) {
        host = screen;
        selector = screen.stage;
        inventory = screen.host.getInventory();
        playerUnits = selector.getFightersByGroup(1);
        enemyUnits = selector.getFightersByGroup(2);
        currentUnit = playerUnits[0];
        currentUnits = playerUnits;
        numbers = Assets.loadImage("/res/ui/num4.png");
        setState(10, cursor);
    }

    BattleMenu(GameScreen2 screen) {
        this(screen, 10);
    }

    /**
     * Every state resets currentUnits to the player group; only state 10 has extra setup, and it
     * reuses an existing menu instead of building a new one.
     */
    final void setState(int state, int menuCursor) {
        menuState = state;
        currentUnits = playerUnits;
        switch (state) {
            case 10:
                if (menu == null) {
                    menu = new SelectionMenu(this, new String[]{"攻击", "技能", "道具", "逃跑", "商城", "防御"}, 1);
                }

                setMenuCursor(menuCursor);
                break;
            default:
                break;
        }

    }

    public final boolean onAction(int key) {
        if (key == 18) {
            // undo the last choice: entries hold {menu state, menu cursor, unit index}
            if (undoStack != null && undoStack.size() > 0) {
                // The undone entry's cursor selects the player unit whose pending choice is
                // cleared, including any effect found under id 33.
                int[] entry = (int[]) undoStack.elementAt(undoStack.size() - 1);
                cursor = entry[2];
                playerUnits[cursor].busy = false;
                playerUnits[cursor].state = null;
                playerUnits[cursor].removeEffect(playerUnits[cursor].findEffect(33));
                setState(entry[0], entry[1]);
                undoStack.removeElement(entry);
            }

            return false;
        }

        switch (menuState) {
            case 10:
                if (menu != null) {
                    menu.handleKey(key);
                }
                break;
            case 11:
                switch (key) {
                    case 13:
                        // 13 and 14 step the target cursor in opposite directions through
                        // pickActor over the enemy list.
                        cursor = selector.pickActor(currentUnits, cursor, 0);
                        break;
                    case 14:
                        cursor = selector.pickActor(currentUnits, cursor, 1);
                        break;
                    case 19: {
                        // The chosen target index is stored on the acting unit before cursor is
                        // reused for that unit's heroType.
                        currentUnit.setIndex(cursor);
                        cursor = currentUnit.heroType;
                        currentUnit.filterMoves(undoStack);
                        // The stack holds at least the entry pushed by option 0. Entries from
                        // states other than 10 are dropped here, so undo only returns to
                        // command-list states.
                        int[] last = (int[]) undoStack.elementAt(undoStack.size() - 1);
                        if (last[0] != 10) {
                            undoStack.removeElement(last);
                        }

                        currentUnits = playerUnits;
                        menuState = 10;
                        // When no player unit is left, nextActor returns -1 and cursor falls back
                        // to 0.
                        cursor = selector.nextActor(playerUnits, cursor);
                        if (cursor != -1) {
                            if (host != null) {
                                // A unit with recorded moves whose first move is a state-10 entry
                                // gets that menu cursor and unit index back; a unit with no list
                                // starts at menu row 0.
                                if (playerUnits[cursor].filteredMoves != null) {
                                    if (playerUnits[cursor].filteredMoves.size() > 0) {
                                        int[] move = (int[]) playerUnits[cursor].filteredMoves.elementAt(0);
                                        if (move[0] == 10) {
                                            setMenuCursor(move[1]);
                                            cursor = move[2];
                                        }
                                    }
                                } else {
                                    setMenuCursor(0);
                                }
                            }
                            break;
                        }

                        cursor = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Only state 10 owns a SelectionMenu, so in other states the call is ignored.
     */
    final void setMenuCursor(int menuCursor) {
        switch (menuState) {
            case 10:
                menu.setCursor(menuCursor);
                break;
            default:
                break;
        }

    }

    public final void render(Graphics graphics) {
        switch (menuState) {
            case 10:
                if (menu != null) {
                    menu.render(graphics);
                }

                this.drawUnitStatus(graphics);
                return;
            // While picking a target, the command list is hidden and the status panel follows the
            // enemy under the cursor.
            case 11:
                this.drawUnitStatus(graphics);
                break;
            default:
                break;
        }

    }

    /**
     * The hand animation and the frame and icon images are loaded on first use and then kept.
     */
    private final void drawUnitStatus(Graphics graphics) {
        if (handAnimation == null) {
            handAnimation = new FrameAnimation(Assets.loadImage("/res/fight/hand1.png"), 4, 0, -1);
            handAnimation.setFrameDelay(100);
            handAnimation.start();
        }

        // pointing hand centred above the selected unit
        int handX = currentUnits[cursor].getLeftEdge() + (currentUnits[cursor].getBoundsWidth() - handAnimation.getWidth()) / 2;
        // The hand is centred over the unit; with left edge 50, bounds width 40 and hand width 20,
        // handX = 50 + 10 = 60, and it sits 5 pixels above the unit's top.
        handAnimation.setPosition2(handX, currentUnits[cursor].getBoundsTop() - handAnimation.getHeight() - 5);
        handAnimation.paint(graphics);
        Hero2 unit = currentUnits[cursor];
        // The panel is anchored 7 pixels below the HUD offset from the 320-pixel bottom; with hudY
        // 60, top is 267, the name is drawn at 258 and barY is 282.
        int top = 320 - host.hudY + 7;
        graphics.setColor(16777215);
        String name;
        // A unit carrying one fixed name is shown under a different fixed name; all other names
        // are drawn unchanged.
        if ((name = unit.stats.name).equals("\u53f6\u98de")) {
            name = "\u5510\u6587";
        }

        graphics.drawString(name, 3, top - 9, 0);
        if (stateFrame == null) {
            stateFrame = Assets.loadImage("/res/fight/stateFrame.png");
        }

        int barY = top + 15;
        stateFrame.getWidth();
        graphics.drawString("\u751f\u547d", 3, top + 9, 0);
        graphics.drawString("\u9b54\u6cd5", 3, top + 30, 0);
        // HP and MP are drawn as value/max strings centred in a 130-pixel column starting at x 3.
        drawNumber(graphics, numbers, 3, barY, 130, unit.stats.getHp(), unit.stats.getMaxHp());
        drawNumber(graphics, numbers, 3, top + 36, 130, unit.stats.getMp(), unit.stats.getMaxMp());
        graphics.drawString("\u7b49\u7ea7", 98, top - 9, 0);
        Assets.drawDigits(graphics, numbers, unit.stats.getLevel(), 148, top - 4, 11);

        // only effects with an icon are shown
        Vector effects = unit.effects;
        Vector buffs;
        if (effects == null) {
            buffs = null;
        } else {
            buffs = new Vector(1, 1);
            for (int i = 0; i < effects.size(); ++i) {
                Projectile effect = (Projectile) effects.elementAt(i);
                // Only iconFrame -1 is filtered out, so another negative frame still takes a
                // layout slot but is skipped by the later draw check.
                if (effect.iconFrame != -1) {
                    buffs.addElement(effect);
                }
            }
        }

        if (buffs != null) {
            if (buffIcons == null) {
                buffIcons = Assets.loadImage("/res/fight/buffIcon.png");
            }

            for (int i = 0; i < buffs.size(); ++i) {
                Projectile buff = (Projectile) buffs.elementAt(i);
                // Icons fill rows of five. With a 16x16 frame, icon 6 is at x = 103 + 8 + 1·18 =
                // 129 and y = barY + 8 + 1·21.
                int iconX = 103 + stateFrame.getWidth() / 2 + i % 5 * (stateFrame.getWidth() + 2);
                int iconY = barY + stateFrame.getHeight() / 2 + i / 5 * (stateFrame.getHeight() + 5);
                if (buff.iconFrame >= 0) {
                    // lifeTicks is used as a timestamp here. A one-turn buff draws only after 600
                    // ms since that stamp and restarts its cycle once 1000 ms have passed.
                    if (buff.turns == 1) {
                        // blinking icon: hidden for 600 ms, cycle restarts after 1000 ms
                        if (System.currentTimeMillis() - buff.lifeTicks > 600L) {
                            Assets.drawFrame(graphics, buffIcons, iconX, iconY, 10, 10, 0, buff.iconFrame, Graphics.HCENTER | Graphics.VCENTER);
                            if (System.currentTimeMillis() - buff.lifeTicks > 1000L) {
                                buff.lifeTicks = System.currentTimeMillis();
                            }
                        }
                    } else {
                        Assets.drawFrame(graphics, buffIcons, iconX, iconY, 10, 10, 0, buff.iconFrame, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    // Draws "value/maxValue" centred in the given width; frame 10 of the digit strip is the slash.
    private static final void drawNumber(Graphics graphics, Image digits, int x, int y, int width, int value, int maxValue) {
        if (digits != null) {
            // The digit strip holds 11 equal frames, 0 to 9 plus the slash at frame 10.
            int digitWidth = digits.getWidth() / 11;
            int height = digits.getHeight();
            // The shift applies to the whole difference. For 85/120 with 6-pixel digits, the width
            // is 2·6 + 3·6 + 6 = 36, so startX = x + (130 − 36) / 2 = x + 47.
            int startX = x + (width - (Integer.toString(value).length() * digitWidth + Integer.toString(maxValue).length() * digitWidth + digitWidth) >> 1);
            // The value returned after the first number is used as the x position of the slash,
            // and max follows one digit width after it.
            int slashX = Assets.drawDigits(graphics, digits, value, startX, y, 11);
            Assets.drawFrame(graphics, digits, slashX, y, digitWidth, height, 0, 10, Graphics.TOP | Graphics.LEFT);
            Assets.drawDigits(graphics, digits, maxValue, slashX + digitWidth, y, 11);
        }

    }

    /**
     * Releases the menu and drops references to the screen and stage; the object is not usable
     * afterwards.
     */
    public final void dispose() {
        inventory = null;
        selector = null;
        if (menu != null) {
            menu.release();
        }

        menu = null;
        inventory = null;
        enemyUnits = null;
        playerUnits = null;
        currentUnit = null;
        currentUnits = null;
        host = null;
        System.gc();
    }

    /**
     * Input stays disabled while the choice is handled and is re-enabled on every path.
     */
    public final void onItemSelected(int option) {
        GameScreen.setInputEnabled(false);
        currentUnit = selector.findFighterById(1, cursor);
        switch (option) {
            case 0:
                if (undoStack == null) {
                    undoStack = new Vector(1, 1);
                }

                // The entry records the command-list state before the switch to 11, so undo
                // returns to the same menu row and acting unit.
                undoStack.addElement(new int[]{menuState, option, cursor});
                currentUnit.setState(0, 0, 0);
                currentUnits = enemyUnits;
                // Passing -1 lets nextActor start from the first enemy that can be chosen.
                cursor = selector.nextActor(currentUnits, -1);
                menuState = 11;
                break;
            case 1:
                // The chance call decides whether the escape works; success sets pendingAction 3
                // and failure sets 1, and the host handles both after the dialog.
                if (Assets.chance(40)) {
                    host.showDialog(new String[]{"逃跑成功！"});
                    host.pendingAction = 3;
                    break;
                }

                host.showDialog(new String[]{"逃跑失败！"});
                host.pendingAction = 1;
                break;
            default:
                break;
        }

        GameScreen.setInputEnabled(true);
    }

    /**
     * Clears the acting unit's chosen move and target index, then moves cursor on to the next
     * player unit.
     */
    final void undoMove() {
        currentUnit.setState(0, -1, 0);
        currentUnit.setIndex(0);
        cursor = selector.nextActor(playerUnits, cursor);
    }

    /**
     * Leaves the menu object alive so the next setState(10, …) can reuse it.
     */
    final void reset() {
        if (undoStack != null) {
            undoStack.removeAllElements();
        }

        undoStack = null;
        cursor = 0;
        selectedItem = 0;
        selectedSkill = 0;
        menuState = 0;
    }
}
