/*
 * Runs the player menu opened from a MapScene as one screen whose behaviour depends on an integer
 * state: main side menu (0), bag list (1), character status (3), stat-point allocation (4),
 * crafting panel (16), shop menu (27), purchase list (28), a bare list state (29), item panel (40)
 * and exit confirmation (41). enterState tears down the title bar, list and side menu, then builds
 * only the widgets the new state uses. onKeyPressed and paint dispatch on the same state and
 * expect those widgets to exist. An open dialog takes every key and is painted last; showMessage
 * disables global keys until closeDialog re-enables them. Stat allocation edits a local stats
 * table and writes it to the player only on confirm.
 */
package unnamed;

import com.GameScreen;
import com.MapScene;
import com.GameEngine;
import com.AboutMenu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 玩家界面主类，处理背包、角色状态、购买等功能
 */
public final class PlayerScreen extends BaseScreen implements KeyListener, PointerListener {
    /**
     * Owning scene; exitScene on it is how most back paths leave this screen, and onItemSelected
     * command 0 leaves the same way.
     */
    private MapScene host;

    // UI组件
    private TitleBar titleBar;
    /**
     * Built by enterState for the bag (1) and purchase (28) states and released on every state
     * change.
     */
    private ListView listView;
    /**
     * Exists only in state 0; enterState drops it on every transition and re-enables global keys
     * when it does.
     */
    private SelectionMenu sideMenu;
    /**
     * Non-null while dialogShown is true; showMessage replaces it and closeDialog releases it.
     */
    private DialogBox dialog;
    /**
     * Built on entering state 16; enterState's teardown does not touch it, so it is released only
     * when its own handleKey reports completion.
     */
    private com.SaveScreen craftPanel;
    /**
     * Built on entering state 40; released and nulled in onKeyPressed once its handleKey returns a
     * positive value.
     */
    private AboutMenu itemPanel;
    /**
     * Loaded on the first drawBottomButtons call and kept for the rest of the screen's life.
     */
    private Image buttonImage;
    /**
     * Vertical strip of five equal frames, one per stat row in state 4; loadStats reloads it each
     * time it runs.
     */
    private Image addPointIcon;

    /**
     * Starts at getMaxPoints in loadStats and moves opposite to pointsSpent, so the two always sum
     * to that value until the next reload.
     */
    private int pointsLeft; // 剩余点数
    private int pointsSpent; // 已花费点数
    /**
     * Row of the stats table under the cursor in state 4; up and down wrap it within 0..4.
     */
    private int statIndex; // 当前选中的属性索引

    private int scrollY;
    /**
     * Purchase count; the left key lowers it but never below 0, and cancelling or entering state
     * 28 resets it to 0.
     */
    private int quantity; // 购买数量

    /**
     * Set by loadPlayers. In state 3 it gates member switching; in state 4 any key press clears
     * it, which lets increaseStat and decreaseStat act and shows the row cursor.
     */
    private boolean selecting; // 是否处于选择模式
    /**
     * True after a purchase-list row is chosen; the list is deactivated while it holds.
     */
    private boolean buying; // 是否处于购买模式
    /**
     * While true, onKeyPressed sends every key to the dialog and paint draws the dialog over the
     * current state.
     */
    private boolean dialogShown; // 对话框是否显示

    /**
     * Holds two layouts: loadPlayers fills 15 slots for states 3 and 4, and the purchase panel
     * builds a four-image array after enterState(28) nulls this one.
     */
    private Image[] images; // 图像数组
    /**
     * Five rows, one per stat id 1..5. Column 0 is the editable base value, column 1 a derived
     * value, and row 4 has a second derived value in column 2.
     */
    private int[][] stats; // 属性数组，每个属性有当前值和可能的其他值
    /**
     * One count per unit row in the purchase panel; allocated on the first paint while buying.
     */
    private int[] selectedCounts; // 选中物品数量数组
    /**
     * Formation member ids from mapData; playerIndex selects the entry shown in states 3 and 4.
     */
    private int[] playerIds; // 玩家ID数组
    /**
     * Member behind playerIds[playerIndex], except after command 4 of onItemSelected, which points
     * it at member 10.
     */
    private PlayerData currentPlayer; // 当前玩家数据
    private int playerIndex; // 当前玩家索引
    /**
     * Reset by every press; onKeyHeld counts up from there to decide when auto-repeat starts.
     */
    private int heldTicks; // 按住按键的计数
    /**
     * Counter threaded through drawBlink on each state-3 paint; its value modulo 12 picks the
     * arrow position.
     */
    private int animFrame; // 动画帧
    /**
     * Cleared with pendingText on every enterState and clearPanels call.
     */
    private boolean hasText; // 是否有文本

    private String pendingText; // 待显示文本

    private PlayerScreen(MapScene host, byte mode) {
        super(host.game, 0);
        this.host = host;
        // Seeds the screen mode from the host's current state rather than from the mode argument.
        setMode(host.state, 0);
    }

    public PlayerScreen(MapScene host) {
        this(host, (byte) 0);
    }

    /**
     * Returns true when the key is consumed. Key codes follow the file's own labels: 13 up, 14
     * down, 15 left, 16 right, 17 confirm, 18 back, with 19 also confirming in state 4.
     */
    public final boolean onKeyPressed(int keyCode) {
        // Restarts the ten-tick delay that onKeyHeld waits before repeating.
        heldTicks = 0;
        // Routing every key to an open dialog keeps the screen state from changing underneath a
        // message.
        if (dialogShown) {
            dialog.handleKey(keyCode);
            return true;
        }

        switch (getState()) {
            case 0: // 主菜单
                // Back leaves the scene outright; other keys count as consumed only when the side
                // menu's handleKey returns a positive value.
                if (keyCode == 18) {
                    host.exitScene();
                    return true;
                }
                if (sideMenu != null && sideMenu.handleKey(keyCode) > 0) {
                    return true;
                }
                return false;
            case 40:
                // A positive result closes the panel. The screen returns to the main menu with the
                // cursor at playerIndex, then the panel is released, because enterState leaves
                // itemPanel alone.
                if (itemPanel != null && itemPanel.handleKey(keyCode) > 0) {
                    enterState(0, playerIndex);
                    itemPanel.release();
                    itemPanel = null;
                }
                break;
            case 41: // 返回游戏确认
                switch (keyCode) {
                    // Confirm sets the global game mode to 2 and switches the game to state 1;
                    // back exits the scene.
                    case 17:
                        GameScreen.gameMode = 2;
                        GameScreen.switchState(1);
                        break;
                    case 18:
                        host.exitScene();
                        break;
                }
                break;
            case 4: // 属性加点界面
                // Clearing selecting before the switch means the first left or right press already
                // changes a stat.
                selecting = false;
                if (listView != null) {
                    listView.setActive(true);
                }
                switch (keyCode) {
                    case 18: // 返回
                        // Back throws away unconfirmed points: loadStats rebuilds stats from
                        // currentPlayer before the scene exits.
                        selecting = true;
                        statIndex = 0;
                        pointsSpent = pointsLeft = 0;
                        loadStats();
                        goBack();
                        break;
                    case 15: // 左
                        decreaseStat();
                        break;
                    case 16: // 右
                        increaseStat();
                        break;
                    case 17: // 确认
                    case 19:
                        // Writes back only when points were placed. The remaining points go to
                        // resetPoints and each row's base to stat id i+1, field 0. Example: max 5,
                        // two points on row 0 gives pointsLeft 3, so resetPoints(3) and setStat(1,
                        // 0, base+2). loadStats then reloads the values from the player.
                        if (pointsSpent > 0) {
                            currentPlayer.resetPoints(pointsLeft);
                            for (int i = 0; i < stats.length; i++) {
                                currentPlayer.setStat(i + 1, 0, stats[i][0]);
                            }
                            pointsSpent = 0;
                            loadStats();
                            showMessage(new String[]{"加点成功!"}, (byte) 1);
                        }
                        break;
                    case 14: // 下
                        statIndex++;
                        if (statIndex > 4) {
                            statIndex = 0;
                        }
                        break;
                    case 13: // 上
                        statIndex--;
                        if (statIndex < 0) {
                            statIndex = 4;
                        }
                        break;
                }
                return true;
            case 3: // 角色状态界面
                // Keys act only while selecting. Left and right cycle the formation with
                // wrap-around (three members at index 0, left gives index 2). loadStats runs after
                // any key to rebuild the table for the shown member.
                if (selecting) {
                    switch (keyCode) {
                        case 15: // 左
                            playerIndex--;
                            if (playerIndex < 0) {
                                playerIndex = playerIds.length - 1;
                            }
                            currentPlayer = game.mapData.findMember(playerIds[playerIndex]);
                            break;
                        case 16: // 右
                            playerIndex++;
                            if (playerIndex >= playerIds.length) {
                                playerIndex = 0;
                            }
                            currentPlayer = game.mapData.findMember(playerIds[playerIndex]);
                            break;
                        case 18: // 返回
                            goBack();
                            break;
                    }
                    loadStats();
                }
                return true;
            case 16:
                 // A positive result from the crafting panel releases its resources and leaves the
                 // scene.
                 if (craftPanel.handleKey(keyCode) > 0) {
                	 craftPanel.releaseResources();
                	 host.exitScene();
                 }
                break;
            case 1: // 背包界面
                // Back leaves the bag for the map; other keys move the list's cursor.
                if (keyCode == 18) {
                    goBack();
                    return true;
                }
                listView.handleKey(keyCode);
                return false;
            case 27: // 商城菜单
                if (keyCode == 18) {
                    goBack();
                    return true;
                }
                return false;
            case 28: // 购买界面
                // Outside buying, back returns to the shop menu through changeState, which also
                // resets playerIndex.
                if (!buying && keyCode == 18) {
                    changeState(27);
                    return true;
                }
                // While buying, only cancel and decrease are handled; cancel clears the count and
                // gives input back to the list.
                if (buying) {
                    switch (keyCode) {
                        case 18: // 取消
                            buying = false;
                            quantity = 0;
                            listView.setActive(true);
                            break;
                        case 15: // 减少
                            if (quantity > 0) {
                                quantity--;
                            }
                    }
                } else if (listView != null && listView.handleKey(keyCode) >= 0) {
                    // A non-negative result from the list is taken as a chosen row, so buying
                    // starts and the list stops reacting.
                    buying = true;
                    listView.setActive(false);
                }
                break;
            case 29: // 按取消键返回商城菜单
                if (keyCode == 18) {
                    changeState(27);
                    return true;
                }
                listView.handleKey(keyCode);
        }

        return false;
    }

    /**
     * Adds delta to a row's base, moves the same amount from pointsLeft to pointsSpent, then
     * recomputes derived columns. Row 0 col 1 = base*11, row 1 col 1 = base*13, row 2 col 1 =
     * base*4 + row 3 base, row 3 col 1 = base*4, row 4 col 1 = base*3/20, and row 4 col 2 =
     * computeSpeed of rows 4, 2 and 1. Example: row 2 base 10 and row 3 base 5 give 45; row 4 base
     * 40 gives 6.
     */
    private final void adjustStat(int index, int delta) {
        final int[] selected = stats[index];
		selected[0] += delta; // 更新基础值
		pointsLeft -= delta; // 更新剩余点数
		pointsSpent += delta; // 更新已加点数
        // index+1 lines the cases up with the 1-based stat ids used by getStat and setStat. Every
        // case refreshes row 4, and cases 4 and 5 also refresh row 2, whose derived value reads
        // row 3's base.
        switch (index + 1) { // 重新计算受影响的派生值
        case 1:
            stats[index][1] = selected[0] * 11;
            stats[4][1] = stats[4][0] * 3 / 20;
            stats[4][2] = PlayerData.computeSpeed(stats[4][0], stats[2][0], stats[1][0]);
            break;
        case 2:
        	stats[index][1] = selected[0] * 13;
            stats[4][1] = stats[4][0] * 3 / 20;
            stats[4][2] = PlayerData.computeSpeed(stats[4][0], stats[2][0], stats[1][0]);
            break;
        case 3:
            selected[1] = (selected[0] << 2) + stats[3][0];
            stats[4][1] = stats[4][0] * 3 / 20;
            stats[4][2] = PlayerData.computeSpeed(stats[4][0], stats[2][0], stats[1][0]);
            break;
        case 4:
            stats[2][1] = (stats[2][0] << 2) + stats[3][0];
            stats[index][1] = stats[index][0] << 2;
            stats[4][1] = stats[4][0] * 3 / 20;
            stats[4][2] = PlayerData.computeSpeed(stats[4][0], stats[2][0], stats[1][0]);
            break;
        case 5:
            stats[2][1] = (stats[2][0] << 2) + stats[3][0];
            stats[index][1] = stats[4][0] * 3 / 20;
            stats[index][2] = PlayerData.computeSpeed(stats[4][0], stats[2][0], stats[1][0]);
            break;
        }
    }

    /**
     * Because loadStats starts pointsLeft at getMaxPoints, both the nonzero check and the
     * spent-below-max check stop adding once every point is placed.
     */
    private void increaseStat() {
        if (!selecting && pointsLeft != 0 && pointsSpent < currentPlayer.getMaxPoints()) {
            adjustStat(statIndex, 1);
        }
    }

    /**
     * A base may not drop below the player's stored value, so only points added since the last
     * loadStats can be taken back.
     */
    private void decreaseStat() {
        if (!selecting && stats[statIndex][0] > currentPlayer.getStat(statIndex + 1, 0) && (pointsLeft != 0 || pointsSpent > 0)) {
            adjustStat(statIndex, -1);
        }
    }

    /**
     * Calls 1 to 9 after a press return false; from the tenth call on, every call repeats one left
     * or right step in state 4.
     */
    public final boolean onKeyHeld(int keyCode) {
        ++heldTicks;
        if (heldTicks < 10) {
            return false;
        }
        switch (getState()) {
            // Repeat adjusts only in state 4, where any press has cleared selecting, so
            // increaseStat and decreaseStat act.
            case 4: // 属性加点界面
                switch (keyCode) {
                    case 15:
                        decreaseStat();
                        return true;
                    case 16:
                        increaseStat();
                        return true;
                }
                break;
        }

        return false;
    }

    /**
     * Pointer input is not handled; returning false leaves the event unconsumed.
     */
    public final boolean onPointerEvent(int x, int y) {
        return false;
    }

    /**
     * Starts a fresh allocation session from currentPlayer. Rows 0 and 1 take field 3 as their
     * derived value, rows 2 and 3 field 2, and row 4 fields 4 and 2. currentPlayer must already be
     * set, which loadPlayers does.
     */
    private void loadStats() {
        addPointIcon = Assets.loadImage("/res/ui/addPoint.png");
        pointsLeft = currentPlayer.getMaxPoints();
        pointsSpent = 0;
        PlayerData player = currentPlayer;
        stats = new int[][]{
                {player.getStat(1, 0), player.getStat(1, 3)},
                {player.getStat(2, 0), player.getStat(2, 3)},
                {player.getStat(3, 0), player.getStat(3, 2)},
                {player.getStat(4, 0), player.getStat(4, 2)},
                {player.getStat(5, 0), player.getStat(5, 4), player.getStat(5, 2)}
        };
        // Turns global keys back on after a message or side menu may have left them off.
        GameScreen.setKeyEnabled(true);
    }

    /**
     * Refreshes the formation, picks the member to show, turns on member selection and loads the
     * status-screen images.
     */
    private void loadPlayers() {
        playerIds = game.mapData.getFormation();
    	GameEngine.log(playerIds + "plistplist");
        // Falls back to the first member when the formation has shrunk below the remembered index.
        if (playerIndex >= playerIds.length) {
            playerIndex = 0;
        }
        selecting = true;
        currentPlayer = game.mapData.findMember(playerIds[playerIndex]);
        // Slot 7 is filled only in states 3 and 4. Entering the purchase screen drops this array,
        // and that screen builds its own.
        images = new Image[15];
        // Used slots: 1 name strip with one frame per member, 3 digit font, 4 two-half arrow, 5
        // six-frame label strip, 6 and 8 single labels.
        images[0] = null;
        images[1] = Assets.loadImage("/res/ui/name.png");
        images[2] = null;
        images[3] =  Assets.loadImage("/res/ui/num4.png");
        images[4] = Assets.loadImage("/res/ui/item.png");
        images[5] = Assets.loadImage("/res/ui/attrib.png");
        images[6] = Assets.loadImage("/res/ui/exp.png");
        images[8] = Assets.loadImage("/res/ui/grade.png");
        images[9] = null;
        images[10] = null;
        images[11] = null;
        images[12] = null;
        images[13] = null;
        images[14] = null;

        switch (getState()) {
            case 4: // 属性加点界面
            case 3: // 角色状态界面
                images[7] = Assets.loadImage("/res/ui/ptd.png");
                break;
        }
    }

    /**
     * Draws the left half of frameImg (frame 0) at left and the right half (frame 1) at right. It
     * returns the incremented counter so the caller can store it for the next paint.
     */
    public static int drawBlink(Graphics graphics, int left, int right, int y, Image frameImg, int frameIndex) {
        ++frameIndex;
        int halfWidth = frameImg.getWidth() >> 1;
        int frameHeight = frameImg.getHeight();
        // For six of every twelve counter values both halves shift 5 px outward, which makes the
        // arrows pulse. Example: passing 5 gives 6, which is drawn shifted; passing 11 gives 12,
        // which is drawn in place.
        if (frameIndex % 12 < 6) {
            Assets.drawFrame(graphics, frameImg, left, y, halfWidth, frameHeight, 0, 1);
            Assets.drawFrame(graphics, frameImg, right, y, halfWidth, frameHeight, 1, 1);
        } else {
            Assets.drawFrame(graphics, frameImg, left - 5, y, halfWidth, frameHeight, 0, 1);
            Assets.drawFrame(graphics, frameImg, right + 5, y, halfWidth, frameHeight, 1, 1);
        }
        return frameIndex;
    }

    /**
     * Draws the screen for the current state on a 240x320 layout, then the dialog on top. State 0
     * draws its own dialog and returns early, so it is never drawn twice.
     */
    public final void paint(Graphics g) {
        switch (getState()) {
            case 0:
                sideMenu.render(g);
                if (dialogShown) {
                    dialog.paint(g);
                }
                return;
            case 1:
            case 26:
                Painter.drawBackground(g, 0, 0, 240, 320);
                titleBar.paint(g);
                listView.paint(g);
                drawBottomButtons(g, true, true);
                break;
            case 3: // 角色状态界面
                Painter.drawBackground(g, 0, 0, 240, 320);
                if (this.selecting) {
                    // The pulsing arrows around the name appear only while left and right switch
                    // members.
                    animFrame = drawBlink(g, 10, 10 + images[1].getWidth() + images[4].getWidth() / 2, 10, images[4],
                            animFrame);
                }
                int selectingOffsetX = 10 + (10 + images[4].getWidth() / 2);
                int playerNameOffsetX = selectingOffsetX - 10;
                int playerFrameIndex = 0;
                // Chooses the name frame by member id: 20 gives frame 1, 23 gives frame 2, and any
                // other id gives frame 0.
                if (playerIds[playerIndex] == 20) {
                    playerFrameIndex = 1;
                } else if (playerIds[playerIndex] == 23) {
                    playerFrameIndex = 2;
                }
                
                Assets.drawFrame(g, images[1], playerNameOffsetX, 10, images[1].getWidth(),
                        images[1].getHeight(), playerFrameIndex, 1);
                
                g.drawImage(images[8], selectingOffsetX - 10, 10 + images[1].getHeight() + 10, 0);
                
                Assets.drawDigits(g, images[3], currentPlayer.getLevel(), selectingOffsetX + images[8].getWidth() - 10, 10 + images[1].getHeight() + 12, 11);
                selectingOffsetX -= 80;
                // images[5] splits into six equal-height frames. Here frame 0 heads the HP pair
                // and frame 1 the MP pair, each drawn with the digit font.
                Assets.drawFrame(g, images[5], selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + 20, 50, images[5].getWidth(), images[5].getHeight() / 6, 0, 0);
                Assets.drawNumberPair(g, images[3], currentPlayer.getHp(), currentPlayer.getMaxHp(), selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + images[5].getWidth() + 30, 53, 11, 10);
                Assets.drawFrame(g, images[5], selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + 20, 50 + images[5].getHeight() / 6 + 5, images[5].getWidth(), images[5].getHeight() / 6, 1, 0);
                Assets.drawNumberPair(g, images[3], currentPlayer.getMp(), currentPlayer.getMaxMp(), selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + images[5].getWidth() + 30, 56 + images[3].getHeight() + 5, 11, 10);
                
                g.drawImage(images[6], selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + 20, 50 + (images[5].getHeight() / 6 << 1) + 11, 0);
                Assets.drawNumberPair(g, images[3], currentPlayer.getExp(), currentPlayer.getNextLevelExp(), selectingOffsetX + images[4].getWidth() / 2 + images[1].getWidth() + 10 + images[6].getWidth() + 27, 50 + (images[5].getHeight() / 6 << 1) + 14, 11, 10);
                drawBottomButtons(g, true, true);
                break;
            case 4: // 属性加点界面
                Painter.drawBackground(g, 0, 0, 240, 320);
                int widthDiff = 0;
                g.drawImage(images[7], 20, 10, 0);
                Assets.drawDigits(g, images[3], pointsLeft, 20 + images[7].getWidth(), 12, 11);
                int statPosY = 10 + (images[7].getHeight() + 1);
                // Despite its name this is a row height: one fifth of addPointIcon. Rows 0, 2 and
                // 4 sit at x 10 and rows 1 and 3 at x 125, and the right half of images[4] marks
                // the row under the cursor once selecting is off.
                int statWidth = addPointIcon.getHeight() / 5;
                if (statIndex == 0 && !selecting) {
                    Assets.drawFrame(g, images[4], 10 - (images[4].getWidth() >> 1), statPosY + (statWidth - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                Assets.drawFrame(g, addPointIcon, 10, statPosY, addPointIcon.getWidth(), statWidth, 0, widthDiff);
                int numberWidth = 10 + addPointIcon.getWidth() + 5;
                Assets.drawDigits(g, images[3], stats[0][0], numberWidth, statPosY + 2, 11);
                if (statIndex == 1 && !selecting) {
                    Assets.drawFrame(g, images[4], 125 - (images[4].getWidth() >> 1), statPosY + (statWidth - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                Assets.drawFrame(g, addPointIcon, 125, statPosY, addPointIcon.getWidth(), statWidth, 1, widthDiff);
                numberWidth = 125 + (addPointIcon.getWidth() + 5);
                Assets.drawDigits(g, images[3], stats[1][0], numberWidth, statPosY + 2, 11);
                statPosY += addPointIcon.getHeight() / 5 + 1;
                if (statIndex == 2 && !selecting) {
                    Assets.drawFrame(g, images[4], 10 - (images[4].getWidth() >> 1), statPosY + (statWidth - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                Assets.drawFrame(g, addPointIcon, 10, statPosY, addPointIcon.getWidth(), statWidth, 2, widthDiff);
                numberWidth = 10 + (addPointIcon.getWidth() + 5);
                Assets.drawDigits(g, images[3], stats[2][0], numberWidth, statPosY + 2, 11);
                if (statIndex == 3 && !selecting) {
                    Assets.drawFrame(g, images[4], 125 - (images[4].getWidth() >> 1), statPosY + (statWidth - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                Assets.drawFrame(g, addPointIcon, 125, statPosY, addPointIcon.getWidth(), statWidth, 3, widthDiff);
                numberWidth = 125 + (addPointIcon.getWidth() + 5);
                Assets.drawDigits(g, images[3], stats[3][0], numberWidth, statPosY + 2, 11);
                statPosY += addPointIcon.getHeight() / 5 + 1;
                if (statIndex == 4 && !selecting) {
                    Assets.drawFrame(g, images[4], 10 - (images[4].getWidth() >> 1), statPosY + (statWidth - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                Assets.drawFrame(g, addPointIcon, 10, statPosY, addPointIcon.getWidth(), statWidth, 4, widthDiff);
                numberWidth = 10 + (addPointIcon.getWidth() + 5);
                Assets.drawDigits(g, images[3], stats[4][0], numberWidth, statPosY + 2, 11);
                // Below the divider, label frames 0 to 5 show column 1 of rows 0 to 4, then row
                // 4's column 2.
                Painter.drawDivider(g, 10, statPosY + 2 + statWidth, 220);
                statPosY += statWidth + 5;
                statWidth = images[5].getHeight() / 6;
                Assets.drawFrame(g, images[5], 10, statPosY, images[5].getWidth(), statWidth, 0, widthDiff);
                numberWidth = 10 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[0][1], numberWidth, statPosY + 3, 11);
                Assets.drawFrame(g, images[5], 125, statPosY, images[5].getWidth(), statWidth, 1, widthDiff);
                numberWidth = 125 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[1][1], numberWidth, statPosY + 3, 11);
                statPosY += statWidth + 1;
                Assets.drawFrame(g, images[5], 10, statPosY, images[5].getWidth(), statWidth, 2, widthDiff);
                numberWidth = 10 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[2][1], numberWidth, statPosY + 3, 11);
                Assets.drawFrame(g, images[5], 125, statPosY, images[5].getWidth(), statWidth, 3, widthDiff);
                numberWidth = 125 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[3][1], numberWidth, statPosY + 3, 11);
                statPosY += statWidth + 1;
                Assets.drawFrame(g, images[5], 10, statPosY, images[5].getWidth(), statWidth, 4, widthDiff);
                numberWidth = 10 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[4][1], numberWidth, statPosY + 3, 11);
                Assets.drawFrame(g, images[5], 125, statPosY, images[5].getWidth(), statWidth, 5, widthDiff);
                numberWidth = 125 + images[5].getWidth();
                Assets.drawDigits(g, images[3], stats[4][2], numberWidth, statPosY + 3, 11);
                drawBottomButtons(g, true, true);
                break;
            default:
                break;
            case 16:
            	Painter.drawBackground(g, 0, 0, 240, 320);
            	if (craftPanel != null) 
            		craftPanel.paint(g);
            	break;

            case 27: // 商城菜单
            {
            	GameEngine.resourceCache.drawMenu(g, "商城", new String[]{"短信商城", "神秘商店", "领取奖励", "随身合成", "随身锻造"}, 120, 160, 0xFFFFFF, 0);
            	break;	
            }
            case 28: {// 购买界面
                Painter.drawBackground(g, 0, 0, 240, 320);
                titleBar.paint(g);
                listView.paint(g);
                if (buying) {
                    // Both are built lazily here because enterState(28) nulls images; without
                    // that, the purchase panel would index the 15-slot status layout.
                    if (selectedCounts == null) {
                        selectedCounts = new int[3];
                    }
                    if (images == null) {
                        images = new Image[]{
                            Assets.loadImage("/res/ui/danwei.png"), Assets.loadImage("/res/ui/item.png"),
                            Assets.loadImage("/res/ui/num4.png"), Assets.loadImage("/res/ui/or.png")
                        };
                    }
                   
                    // Panel at x 60, y 85, 120x110. The halves of images[3] go at its bottom
                    // corners, then three unit rows step down by images[0]'s height plus 5.
                    int y = 85;
                    Painter.drawPanel(g, 60, y, 120, 110);
                    
                    Assets.drawFrame(g, images[3], 175 - images[3].getWidth() / 2, 190 - images[3].getHeight(), 
                            images[3].getWidth() / 2, images[3].getHeight(), 1, 1);
                    Assets.drawFrame(g, images[3], 65, 190 - images[3].getHeight(), 
                            images[3].getWidth() / 2, images[3].getHeight(), 0, 1);
                    y += 15;
                    for (int i = 0; i < 3; i++) {
                        Assets.drawFrame(g, images[0], 95, y, images[0].getWidth() / 3, images[0].getHeight(), i, 1);
                        Assets.drawDigits(g, images[2], selectedCounts[i], 115 + images[0].getWidth() / 3, y + 2, 11);
                        y += images[0].getHeight() + 5;
                    }
                    scrollY += 10;
                    if (quantity > 0) {
                        Assets.drawFrame(g, images[1], 110 - images[1].getWidth() / 2, y, images[1].getWidth() / 2, images[1].getHeight(), 0, 1);
                    } else {
                        Assets.drawDigits(g, images[2], quantity, 120, y + 2, 11);
                    }
                }
                drawBottomButtons(g, true, true);
                break;
            }
            case 29:
                Painter.drawBackground(g, 0, 0, 240, 320);
                titleBar.paint(g);
                listView.paint(g);
                drawBottomButtons(g, true, true);
                break;
            case 40:
                itemPanel.paint(g);
                break;
            case 41: // 返回游戏确认
            	paintConfirmDialog(g);
                break;
        }
        // Draws the dialog over every state that reaches this point.
        if (dialogShown) {
            dialog.paint(g);
        }
        g.setColor(255, 0, 0);

    }
    
    /**
	 * 绘制确认对话框
	 */
	private static void paintConfirmDialog(Graphics g) {
		// Saves and restores the colour so the caller's colour survives the full-screen black fill
		// and white text.
		int oldColor = g.getColor();
		
		// 绘制背景
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		
		// 绘制文字
		g.setColor(0xFFFFFF);
		g.drawString("确认返回", (240  - Assets.font.stringWidth("是否退出")) / 2 + 3,
				320 / 2, 0);
		g.drawString("是", 3 * 2, 320
				- Assets.buttonHeight, 0);
		g.drawString("否", 240 - Assets.font.stringWidth("否") - 3 * 2, 320
				- Assets.buttonHeight, 0);
		
		g.setColor(oldColor);
	}

    /**
     * Releases the title and list like enterState but drops the side menu without re-enabling
     * global keys.
     */
    public final void clearPanels() {
        if (titleBar != null) {
            titleBar.release();
            titleBar = null;
        }
        if (listView != null) {
            listView.release();
            listView = null;
        }
        if (sideMenu != null) {
            sideMenu = null;
        }

        hasText = false;
        pendingText = null;
    }

    /**
     * Sets the state first and tears down shared widgets before building new ones. arg is the menu
     * cursor for state 0, the crafting panel's entry argument for 16, and the bag category for 1;
     * other states ignore it.
     */
    final void enterState(int state, int arg) {
        setState(state);
        hasText = false;
        pendingText = null;
        if (titleBar != null) {
            titleBar.release();
            titleBar = null;
        }
        if (listView != null) {
            listView.release();
            listView = null;
        }
        if (sideMenu != null) {
            sideMenu = null;
            // Leaving the side menu re-enables global keys.
            GameScreen.setKeyEnabled(true);
        }
        switch (state) {
            case 0: // main menu
                sideMenu = new SelectionMenu(this, new String[]{"属性", "装备", "物品", "技能", "任务", "系统"}, 0);
                sideMenu.setCursor(arg);
                return;
            case 40:
                itemPanel = new AboutMenu(host.game);
                itemPanel.open(1);
                return;
            case 16: 
            	craftPanel = new com.SaveScreen(game, this);
            	craftPanel.enter(arg);
            	return;
            case 1: // 背包界面
                listView = new ListView();
                titleBar = new TitleBar();
                titleBar.setBounds(5, 5, 230, 30);
                titleBar.setTitleImage(Assets.loadImage("/res/ui/packTitle.png"), 0, 4, 0);
                titleBar.setTextIndex(arg);
                titleBar.setFrame(3);
                // The list sits 8 px under the title bar, matches its width and is 144 px tall.
                listView.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 144);
                listView.setItems(inventory.getItems(arg), arg, 1, 0);
                return;
            case 28:
                quantity = 0;
                buying = false;
                // Dropping the image array makes the purchase paint build its own four-image set.
                images = null;
                listView = new ListView();
                titleBar = new TitleBar();
                titleBar.setBounds(5, 5, 230, 30);
                titleBar.setTitleImage(Assets.loadImage("/res/ui/shop.png"), 0, 3, 1);
                titleBar.setTextIndex(1);
                listView.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 144);
                listView.setItems(inventory.listMaterials(3), 3, 28, 0);
                return;
            case 3:
            case 4:
            	titleBar = new TitleBar();
                titleBar.setBounds(5, 5, 230, 30);
                titleBar.setTitleImage(Assets.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setTextIndex(4);
            	// loadPlayers must run before loadStats, because loadStats reads the currentPlayer
            	// that loadPlayers sets.
            	loadPlayers();
                loadStats();
                break;
            case 29:
                return;
        }
    }

    /**
     * Resetting playerIndex makes states 3 and 4 open on the first formation member, and passes 0
     * as enterState's arg.
     */
    public final void changeState(int newState) {
        playerIndex = 0;
        enterState(newState, 0);
    }

    private final void drawBottomButtons(Graphics g, boolean showLeft, boolean showRight) {
        if (buttonImage == null) {
            buttonImage = Assets.loadImage("/res/ui/button.png");
        }
        // The button image holds two halves: the left one is anchored bottom-left at (5, 315) and
        // the right one bottom-right at (235, 315).
        Assets.drawFrame(g, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
        Assets.drawFrame(g, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Maps a command number to an action: 0 leaves the scene, 1 to 3 and 5 change state through
     * changeState, 4 restores a member, and 6 asks for exit confirmation.
     */
    public final void onItemSelected(int command) {
        setMode(0, command);

        switch (command) {
            case 0:
                host.exitScene();
                break;
            case 1:
                changeState(3);
                break;
            case 2:
                changeState(4);
                break;
            case 3:
            	changeState(16);
                break;
            case 4: // 恢复状态
                // Command 4 points currentPlayer at member 10 and restores it with its max HP as
                // the amount, then shows a message.
                currentPlayer = game.mapData.findMember(10);
                currentPlayer.restore(currentPlayer.getMaxHp());
                showMessage(new String[]{"你的状态已恢复"}, (byte) 1);
                break;
            case 5:
                changeState(40);
                break;
            case 6: // 返回游戏确认
            	// Plain setState skips enterState's teardown, so the side menu object is kept
            	// while state 41 is shown.
            	setState(41);
            	break;
        }
    }

    /**
     * Leaves the scene entirely rather than returning to state 0.
     */
    final void goBack() {
        host.exitScene();
    }

    /**
     * Does nothing to the dialog when none exists, but always clears the flag and re-enables
     * global keys.
     */
    public final void closeDialog() {
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        dialogShown = false;
        GameScreen.setKeyEnabled(true);
    }

    /**
     * Closes any existing dialog first so only one is live, registers this screen as its listener
     * and disables global keys until closeDialog.
     */
    public final void showMessage(String[] lines, byte buttonType) {
        MessageContent msg = new MessageContent();
        msg.setLabels(lines);
        msg.style = 1;
        closeDialog();
        dialog = new DialogBox();
        dialog.setContent(msg);
        dialog.setListener(this);
        dialogShown = true;
        GameScreen.setKeyEnabled(false);
    }



    public final void dismissDialog() {
        // Result 1 closes the dialog at once. Other results are acted on only in the bag state;
        // anything unmatched falls through to closeDialog.
        if (dialog.getResult() == 1) {
            closeDialog();
            return;
        }

        switch (getState()) {
            case 1:
                // The title text index is the bag category passed to enterState(1, arg). Together
                // with the button count, it decides which selection means discard.
                switch (titleBar.getTextIndex()) {
                    case 0:
                        switch (dialog.getSelection()) {
                            case 1:
                                // Removes one of the selected row's item. On success the bag is
                                // rebuilt for the same category so the list shows the removal, and
                                // the new message stays on top because enterState leaves the
                                // dialog alone.
                                if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                    showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                    enterState(1, titleBar.getTextIndex());
                                    return;
                                }

                                showMessage(new String[]{"不能丢弃！"}, (byte) 1);
                                return;
                        }
                        break;
                    case 1:
                        if (dialog.getButtonCount() == 3) {
                            switch (dialog.getSelection()) {
                                case 1:
                                    // With three buttons in category 1, selection 1 returns
                                    // without closing, so the dialog stays open.
                                    return;
                                case 2:
                                    if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                        showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                        enterState(1, titleBar.getTextIndex());
                                        return;
                                    }

                                    showMessage(new String[]{"丢弃失败！"}, (byte) 1);
                                    return;
                            }
                            break;
                        } else if (dialog.getButtonCount() == 2) {
                            switch (dialog.getSelection()) {
                                case 0:
                                    closeDialog();
                                    return;
                                case 1:
                                    if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                        showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                        enterState(1, titleBar.getTextIndex());
                                        return;
                                    }

                                    showMessage(new String[]{"丢弃失败！"}, (byte) 1);
                                    return;
                            }
                        }
                        break;
                    case 3:
                        if (dialog.getButtonCount() == 3) {
                            switch (dialog.getSelection()) {
                                case 1:
                                    if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                        showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                        enterState(1, titleBar.getTextIndex());
                                        return;
                                    }

                                    showMessage(new String[]{"不能丢弃！"}, (byte) 1);
                                    return;
                            }
                            break;
                        } else if (dialog.getButtonCount() == 2) {
                            switch (dialog.getSelection()) {
                                case 0:
                                    if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                        showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                        enterState(1, titleBar.getTextIndex());
                                        return;
                                    }

                                    showMessage(new String[]{"不能丢弃！"}, (byte) 1);
                                    return;
                            }
                        }
                        break;

                    default:
                        switch (dialog.getSelection()) {
                            case 0:
                                if (inventory.removeItem(listView.getItems()[listView.getSelectedIndex()], 1)) {
                                    showMessage(new String[]{"丢弃成功！"}, (byte) 1);
                                    enterState(1, titleBar.getTextIndex());
                                    return;
                                }

                                showMessage(new String[]{"不能丢弃！"}, (byte) 1);
                                return;
                        }
                        break;
                }
                break;
        }

        closeDialog();
    }

    /**
     * No per-tick work; the arrow animation advances in paint through drawBlink.
     */
    public final void onTick(int ticks) {
        /* do nothing */
    }
}
