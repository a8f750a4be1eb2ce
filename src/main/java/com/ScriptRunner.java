/*
 * Plays a scripted cutscene on a MapScene as a state machine that advances one step for each call
 * to run(). In state 0 it advances the Script and turns the command name into an op code. In state
 * 1 it repeats that op, plus any walking subState, on every frame until the op sets state back to
 * 0. In state 2 only the tick counter moves, while paint() and onKey() finish the flash, text or
 * face animation that mode selects. The shared tick is reset whenever a command is fetched, so
 * delays and animations count frames from that point. Commands name characters by id, matched
 * against getFrameIndex on the player (id 10), scene npcs, script actors, up to three fellow
 * sprites and up to two path-walking NPCs.
 */
package com;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import unnamed.Actor;
import unnamed.Assets;
import unnamed.Dialog;
import unnamed.Effect;
import unnamed.GameState;
import unnamed.MessageContent;
import unnamed.PlayerData;
import unnamed.Walker;

public final class ScriptRunner {

    /**
     * Static, so it is shared with code outside this runner; black_screen sets it to 1, and
     * nothing in this class sets it back.
     */
    public static int blackScreen;                      // 黑屏标志
    private Script script;                              // 脚本维护器实例
    private MapScene game;                              // 游戏场景实例
    /**
     * Actors created by add_npc or add_all_npc; every id-based NPC command searches this list by
     * getFrameIndex.
     */
    private Vector actors;                              // 活动的NPC
    /**
     * Exactly three slots for fellows added by add_fellow; entries may be null, and removeSprite
     * packs the non-null ones toward the front.
     */
    private GameState[] sprites;                        // 显示列表中的精灵序列
    /**
     * Index of the next free slot in sprites used by add_fellow.
     */
    private int spriteCount;
    /**
     * 0 fetches the next command, 1 re-runs the current op every frame, 2 waits while paint and
     * onKey drive an animation.
     */
    private int state = 0;                              // 当前执行状态
    /**
     * Chooses what paint draws: 1 a colour flash, 2 the interlude text box, 3 character faces;
     * other values draw nothing.
     */
    private int mode = 0;                               // 当前剧情演绎动画模式
    private int op = 0;                                 // 当前的剧情命令运算标志
    /**
     * Set to 1 only when the script has no more commands; nothing in this class resets it.
     */
    public int done = 0;                                // 脚本是否已执行完毕
    /**
     * Walking sub-mode handled before the op on each state-1 frame: 1 player path, 2 and 4
     * straight moves, 3 fixed tempSprite path, 5 one NPC path, 20 two NPC paths.
     */
    private int subState = 0;                           // 当前执行状态的子状态
    /**
     * Frame counter reset to 0 on each fetched command and advanced by tick() in states 1 and 2;
     * it stays within 0 to 500.
     */
    private int tick;                                   // 程序计时器
    /**
     * Last fellow picked by showFace; it is also the walker used by subStates 3 and 4.
     */
    private GameState tempSprite;                       // 临时显示的精灵
    /**
     * Two walker slots: npc_walk fills only index 0, npcs_walk fills both.
     */
    private Actor[] npcs;                               // 记录需要执行特定动作的NPC
    /**
     * Waypoints as {x, y} rows for the player path (subState 1) or the first NPC (subStates 5 and
     * 20).
     */
    private int[][] stepPoints;                         // 设定NPC移动坐标的数据
    /**
     * Waypoints for npcs[1], used only by the two-NPC walk of subState 20.
     */
    private int[][] stepPoints2;                        // 第二组设定NPC移动坐标的数据
    //对话
    private Dialog dialog;                              // 对话框
    /**
     * Result of the latest animated draw of the interlude box; paint and onKey both require it
     * before closing.
     */
    private boolean dialogDone;
    private int counter = 1;

    /**
     * 初始化所有活动的角色，把角色设置为隐藏
     */
    public final void resetActors(){
        // Hides every script actor without removing it from the list or the map layer, so
        // show_npcs can make them visible again.
        if((this.actors != null)){
            for(int i = 0; i < this.actors.size(); ++i){
                ((Actor)this.actors.elementAt(i)).setVisible(false);
            }
        }
    }
    /**
     * 游戏场景的脚本演示器
     * @param game MapScene
     * @param storyId int 
     */
    public ScriptRunner(MapScene game, int storyId){
        this.game = game;
        // The story id chooses the script, which is read one command per state-0 frame.
        this.script = new Script(storyId);
        this.actors = new Vector();
        // Three slots, the most fellows add_fellow can hold before one is removed.
        this.sprites = new GameState[3];
        // Two walkers for the simultaneous path walk started by npcs_walk.
        this.npcs = new Actor[2];
    }

    /**
     * 根据当前执行个脚本状态，来做出相应动作
     * @throws java.io.IOException
     */
    public final void run() throws IOException{
        // Both early returns come before tick(), so while a talk or dialog is open, timed ops and
        // walks resume exactly where they paused.
        if(game.hasTalk){   //正在说话 不继续演出剧情
            return;
        }
        if(game.hasDialog){ //正在对话，不继续演出剧情
            return;
        }
        switch(state){
            case 0:
                // Each command restarts the frame count, so delay and animation limits are
                // measured from the frame on which it was fetched.
                tick = 0;
                String action;
                // One command per frame; an unrecognised name leaves state at 0, so the next frame
                // just reads the following command.
                if(script.hasNext()){
                    script.advance();
                    action = script.getCommand();
                    //播放剧情中的特效的相关动画
                    if(action.equals("draw_flash_screen")){
                        // The flash skips state 1 and goes straight to state 2; paint draws it
                        // from this command's arguments and ends it when tick reaches 10.
                        mode = 1;
                        state = 2;
                        op = 0;
                    }else if(action.equals("set_interluder")){//显示一段过场文字
                        mode  = 0;
                        // Op 20 builds the interlude text on the next frame and switches to state
                        // 2 itself.
                        state = 1;
                        op    = 20;
                    }else if(action.equals("player_walk_to")){//主角跑到一个指定点
                        mode  = 0;
                        state = 1;
                        op    = 1;
                    }else if(action.equals("add_npc")){         //加入一个NPC到当前地图
                        mode  = 0;
                        state = 1;
                        op    = 2;
                    }else if(action.equals("role_stop")){
                        mode  = 0;
                        state = 1;
                        op    = 3;
                    }else if(action.equals("tip")){             //显示特效文字
                        mode  = 0;
                        state = 1;
                        op    = 4;
                    }else if(action.equals("move_window")){     //移动地图
                        mode  = 0;
                        state = 1;
                        op    = 5;
                    }else if(action.equals("role_turn")){      // 设置NPC的方向
                        mode  = 0;
                        state = 1;
                        op    = 8;
                    }else if(action.equals("bind_film")){       //设置旋屏效果
                        mode  = 0;
                        state = 1;
                        op    = 10;
                    }else if(action.equals("add_fellow")){      //在当前地图显示一个主角已经路过的NPC
                        mode  = 0;
                        state = 1;
                        op    = 11;
                    }else if(action.equals("remove_fellow")){   //隐藏一个主角已经路过的NPC
                        mode  = 0;
                        state = 1;
                        op    = 12;
                    }else if(action.equals("set_face")){
                        mode  = 0;
                        state = 1;
                        // Op 15 hands over to state 2 with mode 3, so paint shows the face for
                        // about ten frames.
                        op    = 15;
                    }else if(action.equals("set_talk")){        //开始对话
                        mode  = 0;
                        state = 1;
                        op    = 16;
                    }else if(action.equals("go_to_sence")){
                        mode  = 0;
                        state = 1;
                        op    = 17;
                    }else if(action.equals("release_film")){
                        mode  = 0;
                        state = 1;
                        op    = 19;
                    }else if(action.equals("add_all_npc")){
                        mode  = 0;
                        state = 1;
                        op    = 21;
                    }else if(action.equals("accept_main_mission")){
                        mode  = 0;
                        state = 1;
                        op    = 22;
                    }else if(action.equals("npc_walk")){        //获取NPC的相关参数并执行动画
                        mode = 0;
                        state = 1;
                        op    = 23;
                    }else if(action.equals("set_window")){
                        mode = 0;
                        state = 1;
                        op    = 36;
                    }else if(action.equals("black_screen")){
                        mode = 0;
                        state = 1;
                        op = 38;
                    }else if(action.equals("hide_all_role")){
                        mode = 0;
                        state = 1;
                        op = 40;
                    }else if(action.equals("set_all_face")){
                        mode = 0;
                        state = 1;
                        op    = 42;
                    }else if(action.equals("set_player_pos")){
                        mode = 0;
                        state = 1;
                        op    = 47;
                    }else if(action.equals("delay")){
                        mode = 0;
                        state = 1;
                        op = 48;
                    }else if(action.equals("over_mission")){
                        mode = 0;
                        state = 1;
                        op = 49;
                    }else if(action.equals("npcs_walk")){       //设置多个NPC的移动路径，并移动
                        mode = 0;
                        state = 1;
                        op = 50;
                    }else if(action.equals("roles_turn")){
                        mode = 0;
                        state = 1;
                        op = 51;
                    }else if(action.equals("repaint_black")){
                        mode = 0;
                        state = 1;
                        op = 53;
                    }else if(action.equals("set_npcs_pos")){
                        mode = 0;
                        state = 1;
                        op = 54;
                    }else if(action.equals("show_npcs")){
                        mode = 0;
                        state = 1;
                        op = 55;
                    }else if(action.equals("go_to_fight")){
                        mode = 0;
                        state = 1;
                        op = 18;
                    }else if(action.equals("fight_boss")){      //进入战斗
                        mode = 0;
                        state = 1;
                        op = 63;
                    }else if(action.equals("back_menu")){       //返回主菜单
                        mode = 0;
                        state = 1;
                        op = 77;
                    }
                }else{
                    // Lets the owner see that the cutscene has ended.
                    done = 1;
                    // This is reached on every frame after the script ends, because state stays 0,
                    // so finish() is called repeatedly.
                    script.finish();
                }
                break;
            // Each frame: advance tick, tick fellows, run the walking subState, then the op; a
            // one-frame op sets state to 0 at once, while a lasting op leaves it at 1.
            case 1:
                /**
                 * 一些精灵逻辑的处理
                 */
                tick();
                // 处理游戏中的所有精灵的动作
                for(int i = 0; i < sprites.length; i++){
                    if(sprites[i] != null)
                        sprites[i].tick();
                }
                /**
                 * 对于当前脚本片段,特殊执行处理的状态
                 */
                switch(subState){
                    // The player follows the waypoints from player_walk_to; walkPath returning
                    // true ends the command.
                    case 1:// 脚本导致当前主角走向某点
                        game.player.tick();
                        game.player.setState(Walker.walking);
                        if(game.player.walkPath(stepPoints)){
                            state = 0;
                            subState = 0;
                        }
                        break;
                    case 2:
                        // The target is read again from the current command's first two arguments
                        // on every frame; moveTowards gets axis flag 0 when isMoreHorizontal
                        // holds, otherwise 1.
                        int walkX = Integer.parseInt(script.getArgs()[0]);
                        int walkY = Integer.parseInt(script.getArgs()[1]);
                        game.player.tick();
                        game.player.setState(Walker.walking);
                        // 根据与目标点的距离选择移动方式
                        if(game.player.isMoreHorizontal( 0, 0, walkX, walkY)){
                            if(game.player.moveTowards(0,0, walkX, walkY, 0)){
                                state = 0;
                                subState = 0;
                            }
                        }else
                            if(game.player.moveTowards(0, 0, walkX, walkY, 1)){
                                state = 0;
                                subState = 0;
                            }
                        break;
                    case 3:
                        // tempSprite follows a fixed two-point path, and the script resumes when
                        // it arrives.
                        tempSprite.tick();
                        tempSprite.setState(Walker.walking);
                        if(tempSprite.walkPath( new int[][]{
                            {130, 100},
                            {200, 100}
                        }))
                        {
                            subState = 0;
                            state = 0;
                        }
                        break;
                    case 4://npc去向屏幕的某个坐标处
                        tempSprite.tick();
                        tempSprite.setState(Walker.walking);
                        // 根据与目标点的距离选择移动方式
                        if(tempSprite.isMoreHorizontal( 0, 0, 10, 10)){
                            if(tempSprite.moveTowards(0, 0, 10,10, 0)){
                                state = 0;
                                subState = 0;
                            }
                        }else
                            if(tempSprite.moveTowards( 0, 0, 15, 10, 1)){
                                state = 0;
                                subState = 0;
                        }
                        break;
                    case 5://NPC按路径表移动
                        //当前有特定行走路径表的NPC
                        npcs[0].stop();
                        npcs[0].setState(Walker.walking);
                        //指定NPC开始按路径表移动
                        if(npcs[0].walkPath(stepPoints)){
                            subState = 0;
                            state = 0;
                        }
                        break;
                    case 20://两个npc同时按路径表移动
                        npcs[0].stop();
                        npcs[1].stop();

                        npcs[0].setState(Walker.walking);
                        npcs[1].setState(Walker.walking);

                        // Both walkPath calls run every frame before the test, so each NPC keeps
                        // stepping even after the other is done; the test passes only when both
                        // calls return true on the same frame.
                        boolean walkFinishFlag0 = npcs[0].walkPath(stepPoints);
                        boolean walkFinishFlag1 = npcs[1].walkPath(stepPoints2);
                        //当所有角色完成行走后归为初始状态

                        if (walkFinishFlag0 & walkFinishFlag1){
                            // The pair is disabled once both paths are complete.
                            npcs[0].enabled = false;
                            npcs[1].enabled = false;
                            subState = 0;
                            state = 0;
                        }
                        break;
                    default:
                        break;
                }

                /**
                 * 脚本片段的操作命令。
                 * 一些特殊的需要读取脚本生成的数据才能运行的片段
                 */
                switch(op){
                    case 1:// 控制主角的移动
                        // Each argument "x|y" becomes one waypoint; e.g. arguments "40|60" and
                        // "40|120" give {{40,60},{40,120}}.
                        int[][] tmpPoints = new int[script.getArgs().length][];
                        for(int i =0;i < script.getArgs().length;i++ ){
                            tmpPoints[i] = Assets.splitToInts(script.getArgs()[i], "|");
                        }
                        stepPoints = tmpPoints;
                        subState = 1;
                        op = 0;
                        break;
                    case 2:// 加载NPC及显示的方式，并且在场景图中显示出来
                        // Arguments in order: type, id, x, y, show flag, image spec, frame width,
                        // frame height.
                        int npcType = Integer.parseInt(script.getArgs()[0]);
                        int npcId = Integer.parseInt(script.getArgs()[1]);
                        int x = Integer.parseInt(script.getArgs()[2]);
                        int y = Integer.parseInt(script.getArgs()[3]);
                        int showThis = Integer.parseInt(script.getArgs()[4]);
                        String npcImgPath = script.getArgs()[5];
                        int frameW = Integer.parseInt(script.getArgs()[6]);
                        int frameH = Integer.parseInt(script.getArgs()[7]);
                        Actor actor = null;
                        switch(npcType){
                            case 0:
                                // Type 0 loads a single image from "/res/npc/" plus the image
                                // spec.
                                actor = new Actor(game, npcId, x, y, showThis, 0,
                                        Assets.loadImage("/res/npc/" + npcImgPath), frameW, frameH, null, null, 0, 0, null);
                                break;
                            case 1:
                                // Types 1 and 2 split the image spec on '|' into two names; type 2
                                // also turns the actor to direction 0.
                                String[] actor1 = Assets.splitStrings(npcImgPath, "|");
                                actor = new Actor(game, npcId, x, y, showThis, 0,
                                    actor1[0], actor1[1], null, null, 0 ,0, null, (byte) 0);
                                break;
                            case 2:
                                String[] actor2 = Assets.splitStrings(npcImgPath, "|");
                                actor = new Actor(game, npcId, x, y, showThis, 0,
                                    actor2[0], actor2[1],null, null, 0, 0, null);
                                actor.setDirection(0);
                                break;
                        }
                        // Added to the map layer for drawing and to actors so that later id-based
                        // commands can find it.
                        game.map.layer.addSprite(actor);
                        actors.addElement(actor);
                        state = 0;
                        break;
                    case 3://设置指定角色的动作
                        // Type 0 targets the player (id 10) or fellows, type 1 targets script
                        // actors; actOnSprites ends the op itself.
                        int type = Integer.parseInt(script.getArgs()[0]);
                        int id = Integer.parseInt(script.getArgs()[1]);
                        actOnSprites(type, id);
                        break;
                    case 4://剧情文字及称呼
                        // Every argument becomes a label of the message; the game.hasDialog check
                        // at the top of run then holds the script while that flag is set.
                        String[] contents = script.getArgs();
                        MessageContent smdt = new MessageContent();
                        smdt.setLabels(contents);
                        smdt.style = 1;
                        smdt.setMode((byte) 2);
                        game.showDialog(smdt);
                        state = 0;
                        break;
                    case 5://移动镜头 必须都为正数，系统对方向做了区分
                        // Arguments: target x, target y, step per frame, direction 1 to 8; the op
                        // stays in state 1 and moves one step per frame until the camera is on or
                        // past the target side.
                        int sX = Integer.parseInt(script.getArgs()[0]);
                        int sY = Integer.parseInt(script.getArgs()[1]);
                        int speed = Integer.parseInt(script.getArgs()[2]);
                        int dir = Integer.parseInt(script.getArgs()[3]);
                        switch(dir){
                            case 1:
                                // Moving right also stops at map width minus 240, the same width
                                // paint uses for the screen, so a target beyond the map edge still
                                // ends.
                                if(MapScene.cameraX < sX){
                                    game.moveCamera(speed, 0);
                                    if(MapScene.cameraX >= (game.getMapWidth() - 240)){
                                        state = 0;
                                    }
                                }else
                                    state = 0;
                                break;
                            case 2:
                                if(MapScene.cameraY < sY){
                                    game.moveCamera(0, speed);
                                    // Moving down likewise stops at map height minus 320, the
                                    // screen height used in paint.
                                    if(MapScene.cameraY >= (game.getMapHeight() - 320)){
                                        state = 0;
                                    }
                                }else
                                    state = 0;
                                break;
                            case 3:
                                // Directions 3 and 4 move left and up and have no edge check.
                                if(MapScene.cameraX > sX)
                                    game.moveCamera(-speed, 0);
                                else
                                    state = 0;
                                break;
                            case 4:
                                if(MapScene.cameraY > sY)
                                    game.moveCamera( 0, -speed);
                                else
                                    state = 0;
                                break;
                            case 5:
                                // Diagonals 5 to 8 stop as soon as either axis reaches its target;
                                // e.g. with cameraX 0, sX 100 and each call adding 8, the camera
                                // moves on 13 frames, reaching 104, and the op ends on the 14th.
                                if(MapScene.cameraX < sX && MapScene.cameraY < sY)
                                    game.moveCamera( speed, speed);
                                else
                                    state = 0;
                                break;
                            case 6:
                                if(MapScene.cameraX < sX && MapScene.cameraY > sY)
                                    game.moveCamera(speed, -speed);
                                else
                                    state = 0;
                                break;
                            case 7:
                                if(MapScene.cameraX > sX && MapScene.cameraY < sY)
                                    game.moveCamera(-speed, speed);
                                else
                                    state = 0;
                                break;
                            case 8:
                                if(MapScene.cameraX > sX && MapScene.cameraY > sY)
                                    game.moveCamera(-speed, -speed);
                                else
                                    state = 0;
                                break;
                        }
                        break;
                    case 8:// 设置NPC角色的移动方向
                        // Arguments: id, type, direction; setSpriteDirection sets state back to 0
                        // itself.
                        int spriteId = Integer.parseInt(script.getArgs()[0]);
                        int spriteType = Integer.parseInt(script.getArgs()[1]);
                        int direction = Integer.parseInt(script.getArgs()[2]);
                        setSpriteDirection(spriteId, spriteType, direction);
                        break;
                    case 10:// 设置旋屏效果类型
                        int effectID = Integer.parseInt(script.getArgs()[0]);
                        // The loaded effect replaces the shared GameState.currentEffect, and gc is
                        // requested after the swap.
                        Effect e = Effect.load(effectID);
                        GameState.currentEffect = e;
                        state = 0;
                        System.gc();
                        break;
                    case 11:// 显示一个主角已经路过的npc 参数：角色id,x, y,方向
                        // Arguments: id, x, y, direction; the fellow's player data is created from
                        // the same id.
                        int aId = Integer.parseInt(script.getArgs()[0]);
                        int aX = Integer.parseInt(script.getArgs()[1]);
                        int aY = Integer.parseInt(script.getArgs()[2]);
                        int aDir = Integer.parseInt(script.getArgs()[3]);
                        GameState fellow = new GameState(game, aId);
                        fellow.init();
                        fellow.playerData = PlayerData.createPlayer(aId);
                        fellow.setPosition(aX, aY);
                        fellow.setDirection(aDir);
                        // spriteCount points at the next free slot; with three slots, a fourth
                        // fellow needs a remove_fellow first.
                        sprites[spriteCount] = fellow;
                        spriteCount++;
                        game.map.layer.addSprite(fellow);
                        state = 0;
                        break;
                    case 12:// 移除一个npcId为['id']的角色
                        int bId = Integer.parseInt(script.getArgs()[0]);
                        removeSprite(bId);
                        break;
                    case 15:// 播放指定角色的动作
                        int fsId = Integer.parseInt(script.getArgs()[0]);
                        // The second argument is passed as the character type (0 player or fellow,
                        // 1 script actor) and the third as the face id.
                        int fsStance = Integer.parseInt(script.getArgs()[1]);
                        int fsCycle = Integer.parseInt(script.getArgs()[2]);
                        showFace(fsId, fsStance, fsCycle);
                        op = 0;
                        // Hands timing to state 2; once tick passes 10, paint in mode 3 clears the
                        // faces and resets op, state, mode and subState.
                        state = 2;
                        subState = 17;
                        mode = 3;
                        break;
                    case 19: //释放老效果
                        // Because release_film falls through into set_talk, it also needs a talk
                        // id as its first argument and starts that talk.
                        GameState.currentEffect = null;
                        // No stage is bound, so its scene must not play again.
                        GameState.stageInfo = null;
                        state = 0;
                        System.gc();//释放效果后，强制系统gc回收
                        // 没有break，继续执行case 16
                    case 16: // 开始对话
                        // Characters are made idle before startTalk; the game.hasTalk check at the
                        // top of run then pauses the script while that flag is set.
                        int talkId = Integer.parseInt(script.getArgs()[0]);
                        // Every scripted character is put into action 4 before the talk starts,
                        // except the player guard and the fixed actor ids listed in stopAllSprites.
                        stopAllSprites();
                        game.startTalk(talkId);
                        state = 0;
                        break;
                    case 17: // 切换场景
                        // The target map id goes into the static MapScene.mapId before
                        // switchToStage and enterMode run.
                        int targetId = Integer.parseInt(script.getArgs()[0]);
                        MapScene.mapId = targetId;
                        GameEngine.switchToStage();
                        game.enterMode(1, -1);
                        state = 0;
                        break;
                    case 18:
                        GameEngine.switchToBattle();
                        state = 0;
                        break;
                    case 20:
                        // Only the first argument is used; e.g. "Hello|World" becomes
                        // "Hello\nWorld\n", while a single piece is used as is, with no newline
                        // added.
                        String args = "";
                        String[] lines = script.getArgs();
                        String[] ntr = Assets.splitStrings(lines[0].trim(), "|");

                        for(int i = 0; i < ntr.length; i++){
                            args += ntr[i] + "\n";
                        }
                        if(ntr.length == 1){
                            args = ntr[0];
                        }

                        // showDialog switches to state 2 and clears op, so this op runs only once.
                        showDialog(args);
                        break;
                    case 21: //加入配置的npc组到地图中
                        final int groupID = Integer.parseInt(script.getArgs()[0]);
                        addSpriteGroup(groupID);
                        break;
                    case 22: // 接受主线任务
                        // Accepting the main mission does nothing here beyond ending the op.
                        state = 0;
                        break;
                    case 23: // 根据脚本命令填充坐标显示NPC下一步要移动的位置
                        // The first argument is the NPC id; setWalkPath reads the remaining
                        // arguments as waypoints and starts subState 5.
                        final int npcIds = Integer.parseInt(script.getArgs()[0]);
                        setWalkPath(npcIds);
                        break;
                    case 35: // 隐藏一个指定id角色
                        // Hides by id across the player (10), scene npcs, fellows and script
                        // actors.
                        int npcIdE = Integer.parseInt(script.getArgs()[0]);
                        hideSprite(npcIdE);
                        break;
                    case 36: //设置游戏地图移动
                        // Moves the camera straight to the position, with no stepping and no edge
                        // check.
                        MapScene.cameraX = Integer.parseInt(script.getArgs()[0]);
                        MapScene.cameraY = Integer.parseInt(script.getArgs()[1]);
                        state = 0;
                        break;
                    case 38: //游戏渐入黑屏
                        blackScreen = 1;
                        state = 0;
                        break;
                    case 40: //隐藏多个指定id角色
                        // Every argument is one id to hide.
                        int[] hids = new int[script.getArgs().length];
                        for(int i = 0; i < hids.length; i++){
                            hids[i] = Integer.parseInt(script.getArgs()[i]);
                        }
                        hideSpriteIds(hids);
                        break;
                    case 42: //设置多个游戏角色
                        String[] stanceArgs = script.getArgs();
                        // Each argument "id|type|face" fills one row; e.g. "10|0|3" shows face 3
                        // on the player.
                        int[][] stanceCmd = new int[stanceArgs.length][3];
                        for(int i = 0; i < stanceArgs.length; i++){
                            final String[] tmp = Assets.splitStrings(stanceArgs[i], "|");
                            for(int j = 0; j < tmp.length; ++j){
                                stanceCmd[i][j] = Integer.parseInt(tmp[j]);
                            }
                        }
                        // All faces are set at once and then share the same state-2 timing as
                        // set_face.
                        showFaces(stanceCmd);
                        op = 0;
                        state = 2;
                        subState = 17;
                        mode = 3;
                        break;
                    case 47:
                        int spX = Integer.parseInt(script.getArgs()[0]);
                        int spY = Integer.parseInt(script.getArgs()[1]);
                        game.player.setPosition(spX, spY);
                        state = 0;
                        break;
                    case 48:// 延迟执行多少个tick
                        // Example: with k = 30, tick is 0 on the fetch frame and 1 on the first
                        // state-1 frame, so the op ends on the 31st frame after the fetch.
                        int k = Integer.parseInt(script.getArgs()[0]);
                        if(tick > k){
                            state = 0;
                        }
                        break;
                    case 49://结束主线任务
                        state = 0;
                        break;
                    case 50://多个npc开始移动操作
                        // setupWalk parses both paths, sets subState 20 and clears op, so the
                        // paired walk begins on the next frame.
                        setupWalk();
                        break;
                    case 51://设置多个Npc的朝向
                        // Each argument "id|type|dir" is one turn; setSpriteDirection sets state 0
                        // on every call, which only takes effect after the loop.
                        String[] turn = script.getArgs();
                        for(int i = 0; i < turn.length; i++){
                            String[] single = Assets.splitStrings(turn[i],"|");
                            //将单个地点数据转换为整数
                            setSpriteDirection(Integer.parseInt(single[0]), Integer.parseInt(single[1]), Integer.parseInt(single[2]));
                        }
                        state = 0;
                        break;
                    case 53://重置黑屏计时
                        game.introTimer = 0;
                        state = 0;
                        break;
                    case 54://设置多个Npc的坐标
                        // Each argument "id|x|y" moves every script actor with that id.
                        moveActors();
                        break;
                    case 55://设置显示多个指定NPC
                        // Each argument is one id; matching script actors and scene npcs become
                        // visible.
                        showActors();
                        break;
                    case 63://切换场景到战斗场景,加入掉落表id
                        int potionId = Integer.parseInt(script.getArgs()[0]);
                        int equipId = Integer.parseInt(script.getArgs()[1]);
                        // The two ids are registered through GameScreen2.addEnemy before the
                        // battle switch.
                        GameScreen2.addEnemy(potionId, equipId);
                        // The enemy is registered before the switch, so the following
                        // fight can pick it up.
                        GameEngine.switchToBattle();
                        state = 0;
                        break;
                    case 77:
                        GameScreen.gameMode = 2;
                        GameScreen.switchState(1);
                        state = 0;
                        break;
                }
                break;
            // State 2 only advances tick; paint and onKey decide when to go back to state 0.
            case 2:
                tick();
                break;
        }
    }

    /**
     * Draws what the current mode needs; for modes 1 and 3 it also ends the animation by changing
     * state, so it must be called every frame alongside run for those animations to finish.
     */
    public final void paint(Graphics g){
        int buf, cntr;
        String[] imgArgs;
        int baseColor, effectColor;
        switch(mode){
            case 1:
                // The colours are read from the current command's arguments on each paint; the
                // script does not advance during state 2, so they stay those of draw_flash_screen.
                imgArgs = script.getArgs();
                baseColor = Assets.parseColor(imgArgs[0]);
                effectColor = Assets.parseColor(imgArgs[1]);
                // The third argument, also parsed with parseColor, is the period; e.g. with 2,
                // even ticks fill with the base colour and odd ticks with the effect colour.
                cntr = Assets.parseColor(imgArgs[2]);
                // The graphics colour is saved and restored around each full-screen fill.
                buf = g.getColor();
                if((tick % cntr) == 0){
                    g.setColor(baseColor);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(buf);
                }else{
                    g.setColor(effectColor);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(buf);
                }
                // Only state is reset here; mode stays 1 until the next fetched command sets a new
                // mode.
                if(tick == 10){
                    state = 0;
                }
                break;
            case 2:
                // Blacks out the 240x320 screen behind the interlude text.
                buf = g.getColor();
                g.setColor(0x00000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(buf);
                dialogDone = dialog.drawAnimated(g, 0x00ffffff, 0xff000000);
                // Since tick wraps to 0 after 500, this automatic close can only happen on a frame
                // where tick is exactly 500; otherwise key 19 in onKey closes the box once drawing
                // is done.
                if(tick >= 500 && dialogDone){
                    dialog.close();
                    state = 0;
                }
                break;
            case 3:
                // Draws the face of each character: player, script actors and fellows.
                game.player.drawFace(g);

                for(int i = 0; i < actors.size(); i++){
                        ((Actor)actors.elementAt(i)).drawFace(g);
                }

                for(int i = 0; i < sprites.length; i++){
                        if(sprites[i] != null){
                                sprites[i].drawFace(g);
                        }
                    }
                // The do-while(false) lets break skip the cleanup until more than 10 ticks have
                // passed since the face command was fetched.
                do{
                    if(tick <= 10){
                        break;
                    }
                    if(game.player.isShowingFace()){
                        game.player.setFace(false, -1);
                    }

                    for(int i = 0; i < sprites.length; i++){
                        if((sprites[i] != null) && (sprites[i].isShowingFace())){
                                    sprites[i].setFace(false, -1);
                                }
                            }

                    for(int i = 0; i < actors.size(); i++){
                        if(((Actor)actors.elementAt(i)).isShowingFace()){
                                    ((Actor)actors.elementAt(i)).setFace(false,-1);
                                }
                            }
                    // Everything is cleared, so the next run fetches the next command.
                    op = 0;
                    state = 0;
                    mode = 0;
                    subState = 0;
                }while(false);
                break;
        }
    }

    /**
     * Counts 1 to 500 and then wraps to 0, so a test for tick above 500 never passes.
     */
    private void tick(){
        tick++;
        if(tick > 500){
            tick = 0;
        }
    }
    /**
     * Reacts only while the interlude box is shown (state 2, mode 2); key code 19 closes it once
     * its animated drawing reports done.
     */
    public final void onKey(int key){
        switch(state){
            case 2:
                switch(mode){
                    case 2:
                        if(key == 19 && dialogDone){
                            dialog.close();
                            state = 0;
                        }
                        break;
                }
                break;
        }
    }
    /**
     * 删除脚本中运行的精灵及相关资源
     */
    private void stopAllSprites(){
        // The player and all fellows go idle; script actors keep their state when their id is one
        // of the eight listed values.
        if(game.player != null){
            game.player.setState(Walker.nothing);
        }
        for(int i = 0; i < sprites.length; i++){
            if(sprites[i] != null){
            sprites[i].setState(Walker.nothing);
            }
        }
        for(int i = 0; i < actors.size(); i++){
            if(actors.elementAt(i) != null){
                final int spId = ((Actor)actors.elementAt(i)).getFrameIndex();
                if(spId != 7 && spId != 8 && spId != 19 && spId != 22 && spId != 28 && spId != 29 && spId != 32 && spId != 33){
                    ((Actor)actors.elementAt(i)).setState(Walker.nothing);
                }
            }
        }
    }

    /**
     *  设置游戏场景中指定角色的动作
     * @param type int    角色类型（0:主角或精灵 1:NPC）
     * @param id int      角色的id
     */
    private void actOnSprites(int type, int id){
        // Under type 0, id 10 always means the player; any other id idles every fellow with that
        // id. A type other than 0 or 1 changes nothing but still ends the op.
        switch(type){
            case 0:
                if (id == 10){
                    game.player.setState(Walker.nothing);
                }else{
                    for(int i = 0; i < sprites.length; i++){
                        if((sprites[i] != null) && (sprites[i].getFrameIndex() == id)){
                            sprites[i].setState(Walker.nothing);
                        }
                    }
                }
                break;
            case 1:
                for(int i = 0; i < actors.size(); i++){
                    if(((Actor)actors.elementAt(i)).getFrameIndex() == id){
                        ((Actor)actors.elementAt(i)).setState(Walker.nothing);
                    }
                }
                break;
        }
        state = 0;
    }
    /**
     * 根据角色类型设置指定角色的朝向
     * @param actorId int
     * @param type int
     * @param dir int
     */
    private void setSpriteDirection(int actorId, int type, int dir){
        // Under type 1, a scene NPC found by findNpcById takes priority; script actors with that
        // id turn only when the scene has none.
        switch(type){
            case 0:
                if (actorId == 10){
                    game.player.setDirection(dir);
                }else{
                    for(int i = 0; i < sprites.length; i++){
                        if((sprites[i] != null) && (sprites[i].getFrameIndex() == actorId)){
                            sprites[i].setDirection(dir);
                        }
                    }
                }
                break;
            case 1:
                if(game.findNpcById(actorId) != null){
                    game.findNpcById(actorId).setDirection(dir);
                }else{
                    for(int i = 0; i < actors.size(); i++){
                        if(((Actor)actors.elementAt(i)).getFrameIndex() == actorId){
                            ((Actor)actors.elementAt(i)).setDirection(dir);
                        }
                    }
                }
                break;
        }
        state = 0;
    }
    /**
     * 移除显示列表中的精灵
     * @param spriteId int 精灵的id
     */
    private void removeSprite(int spriteId){
        // Every fellow with the id is cleared from its slot; removed keeps the last one found, and
        // that one is released and taken off the map layer.
        GameState removed = null;
        for(int i = 0; i < sprites.length; i++){
            if((sprites[i] != null) && (sprites[i].getFrameIndex() == spriteId)){
                removed = sprites[i];
                sprites[i] = null;
            }
        }
        removed.release();
        game.map.layer.removeSprite(removed);
        // 将不为空的移前
        for(int i = sprites.length -1; i >= 0; i--){
            for(int j = sprites.length - 1; j > 0; j--){
                if(sprites[j] != null){
                    GameState tmp = sprites[j];
                    sprites[j] = sprites[j - 1];
                    sprites[j - 1] = tmp;
                }
            }
        }
        // Ends with spriteCount at the first null index, the next free slot.
        for(int i = sprites.length - 1; i >= 0; i--){
            if(sprites[i] == null){
                spriteCount = i;
            }
        }
        state = 0;
    }
    /**
     * 让spriteId指定的角色播放指定的动作
     * @param spriteId int 精灵id（主角为10）
     * @param spriteType int 角色类型（0:主角或精灵 1:NPC）
     * @param faceId int 角色的Action
     */
    private void showFace(int spriteId, int spriteType, int faceId){
        // Type 0 with id 10 sets the player's face and returns; otherwise tempSprite becomes the
        // last fellow with that id before its face is set. Type 1 sets the face on every matching
        // actor.
        switch(spriteType){
            case 0:
                if(spriteId == 10){
                    game.player.setFace(true, faceId);
                    return;
                }
                for(int i = 0; i < sprites.length; i++){
                    if((sprites[i] != null) && (sprites[i].getFrameIndex() == spriteId)){
                        tempSprite = sprites[i];
                    }
                }
                tempSprite.setFace( true, faceId);
                break;
            case 1:
                for(int i = 0; i < actors.size(); i++){
                    if(((Actor)actors.elementAt(i)).getFrameIndex() == spriteId){
                        ((Actor)actors.elementAt(i)).setFace(true, faceId);
                        GameEngine.log("jj:" + ((Actor)actors.elementAt(i)).getFrameIndex());
                    }
                }
                break;
        }
    }
    /**
     * 更新游戏场景中多个角色的动作
     * @param spriteList int[][] 角色的动作表
     */
    private void showFaces(int[][] spriteList){
        for(int i = 0; i < spriteList.length; i++){
            // Each row is id, type, face, in the order showFace expects.
            showFace(spriteList[i][0], spriteList[i][1], spriteList[i][2]);
        }
    }
    /**
     * 显示对话框
     * @param str String 对话框的内容
     */
    private void showDialog(String str){
        // The text box is 200x280 at (20,20), inside the 240x320 area paint blacks out; state 2
        // with mode 2 leaves drawing and closing to paint and onKey.
        dialog = new Dialog();
        dialog.show(str, Assets.font, 20, 20, 200, 280);
        state = 2;
        mode = 2;
        op = 0;
    }
    /**
     * 从配置中加载一组npc，并且添加到渲染当中
     * @param id int 加载的npc角色组的id
     */
    private void addSpriteGroup(int id){
        // Group actors are placed on game.tileMap, while add_npc uses game.map.layer; both kinds
        // join actors so that id lookups find them.
        Actor[] npcGroup = Actor.loadGroup(game, id);
        for(int i = 0; i < npcGroup.length; i++){
            actors.addElement(npcGroup[i]);
            game.tileMap.addSprite(npcGroup[i]);
        }
        state = 0;
    }
    /**
     * 设置npc移动路径
     * @param id int npc的id
     */    
    private void setWalkPath(int id){
        // 装入特定NPC
        for(int i = 0; i < actors.size(); i++){
            // If several actors share the id, the last one in the list is the one that walks.
            if(((Actor)actors.elementAt(i)).getFrameIndex() == id){
                this.npcs[0] = (Actor)actors.elementAt(i);
            }
        }
        // 将传入的坐标转换为位图数组
        String[] args = script.getArgs();
        // Example: arguments "5", "10|20", "30|20" give NPC 5 the path {{10,20},{30,20}}.
        int[][] tmp = new int[args.length - 1][2];
        // Index 0 is the NPC id, so waypoint args[i] goes to row i - 1 of the path.
        for(int i = 1; i < args.length; i++){
            String[] points = Assets.splitStrings(args[i],"|");
            //将单个地点数据转换为整数
            for(int j = 0; j < points.length; j++){
                tmp[i - 1][j] = Integer.parseInt(points[j]);
            }
        }
        stepPoints = tmp;
        subState = 5;
        op = 0;
    }
    /**
     * 隐藏《主角》或指定npc角色
     * @param id int 角色id
     */
    private void hideSprite(int id){
        // Scene npcs, fellows and script actors are all searched, so every character with the id
        // is hidden.
        if(id == 10){                           // 主角的编号为10
            game.player.setVisible(false);
        }else{
            if(game.npcs != null){
                // 处理显示列表中的NPC
                for(int i = 0; i < game.npcs.length; i++){
                    if(game.npcs[i].getFrameIndex() == id){
                        game.npcs[i].setVisible(false);
                    }
                }
            }
            // 处理精灵列表
            for(int i = 0; i < sprites.length; i++){
                if((sprites[i] != null) && (sprites[i].getFrameIndex() == id)){
                    sprites[i].setVisible(false);
                }
            }
            // 处理普通npc列表
            for(int i = 0; i < actors.size(); i++){
                if(((Actor)actors.elementAt(i)).getFrameIndex() == id){
                    ((Actor)actors.elementAt(i)).setVisible(false);
                }
            }
        }
        state = 0;
    }
    /**
     * 隐藏多个npc角色
     * @param ids int[]
     */
    private void hideSpriteIds(int[] ids){
        // Unlike hideSprite, only scene npcs and script actors are checked; the player and fellows
        // are left as they are, even for id 10.
        if(game.npcs != null){
            for(int i = 0; i < ids.length; i++){
                for(int j = 0; j < game.npcs.length; j++){
                    if(game.npcs[j].getFrameIndex() == ids[i]){
                        game.npcs[j].setVisible(false);
                    }
                }
            }
        }
        // 处理其他类别的NPC的显示属性
        if(this.actors.size() != 0){
            for(int i = 0; i < ids.length; i++){
                for(int j = 0; j < actors.size(); j++){
                    if(((Actor)actors.elementAt(j)).getFrameIndex() == ids[i]){
                        ((Actor)actors.elementAt(j)).setVisible(false);
                    }
                }
            }
        }
        state = 0;
    }
    /**
     * 同时设置一组npc的行走路径表
     */
    private void setupWalk(){
        // Each of the first two arguments has the form "id#x|y#x|y"; e.g. "7#10|20#40|20" gives id
        // 7 with path {{10,20},{40,20}}.
        String[] steps1 = Assets.splitStrings(script.getArgs()[0], "#");
        String[] steps2 = Assets.splitStrings(script.getArgs()[1], "#");
        int tag1ID = Integer.parseInt(steps1[0]);
        int tag2ID = Integer.parseInt(steps2[0]);
        int[][] walk1 = new int[steps1.length - 1][2];
        int[][] walk2 = new int[steps2.length - 1][2];
        // 将传入的坐标转换为位图数组，第一项为npc的id
        for(int i = 1; i < steps1.length; i++){
            String[] points = Assets.splitStrings(steps1[i],"|");
            walk1[i - 1][0] = Integer.parseInt(points[0]);
            walk1[i - 1][1] = Integer.parseInt(points[1]);
        }
        for(int i = 1; i < steps2.length; i++){
            final String[] points = Assets.splitStrings(steps2[i],"|");
            walk2[i - 1][0] = Integer.parseInt(points[0]);
            walk2[i - 1][1] = Integer.parseInt(points[1]);
        }
        // Because of the else-if, an actor matching the first id is never taken as the second; for
        // each id, the last match in the list wins.
        for(int i = 0; i < actors.size(); i++){
            if(((Actor)actors.elementAt(i)).getFrameIndex() == tag1ID){
                npcs[0] = (Actor)actors.elementAt(i);
            }else if(((Actor)actors.elementAt(i)).getFrameIndex() == tag2ID){
                    npcs[1] = (Actor)actors.elementAt(i);
            }
        }
        stepPoints = walk1;
        stepPoints2 = walk2;
        subState = 20;
        op = 0;
    }
    /**
     * 设置多个npc的初始坐标
     */
    private void moveActors(){
        String[] locations = script.getArgs();
        // Each argument "id|x|y" moves every script actor with that id to (x, y).
        for(int i = 0; i < locations.length; i++){
            String[] single = Assets.splitStrings(locations[i],"|");
            //将单个地点数据转换为整数
            for(int j = 0; j < actors.size(); j++){
                if(((Actor)actors.elementAt(j)).getFrameIndex() == Integer.parseInt(single[0])){
                    ((Actor)actors.elementAt(j)).setPosition(Integer.parseInt(single[1]), Integer.parseInt(single[2]));
                }
            }
        }
        state = 0;
    }

    // 显示多个指定id的npc
    private void showActors(){
        String[] locations = script.getArgs();
        // Each argument is one id; all script actors and scene npcs with that id are made visible.
        for(int i = 0; i < locations.length; i++){
            for(int j = 0; j < actors.size(); j++){
                if(((Actor)actors.elementAt(j)).getFrameIndex() == Integer.parseInt(locations[i])){
                    ((Actor)actors.elementAt(j)).setVisible(true);
                }
            }
            for(int j = 0; j < game.npcs.length; j++){
                if(game.npcs[j].getFrameIndex() == Integer.parseInt(locations[i])){
                    game.npcs[j].setVisible(true);
                }
            }
        }
        state = 0;
    }

    /**
     * Returns the runner's own list, so callers see and change the same actors.
     */
    public final Vector getActors(){
        return actors;
    }
    /**
     * Returns the runner's own array, including its null slots.
     */
    public final GameState[] getSprites(){
        return sprites;
    }
}
