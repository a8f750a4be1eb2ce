package com;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.Scene;

public final class LevelHolder {//地图

    private ScriptRunner runner;//地图
    private MapScene game;

    public LevelHolder(MapScene game, Scene scene) {
        this.game = game;
        runner = new ScriptRunner(game, scene.script);
    }

    /**
     * When the script runner reports done equal to 1, the film manager is torn down after that
     * frame.
     */
    public final void update() {//动态更新
        try {
            runner.run();
            if (runner.done == 1) {
                game.destroyFilmManager();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder is unusable after this; paint or update would fail on the null runner.
     */
    public final void release() {//释放残存对象
        runner.resetActors();
        runner = null;
    }

    public final void paint(Graphics g) {//绘画
        runner.paint(g);
    }

    public final ScriptRunner getRunner() {
        return runner;
    }

    public final void handleKey(int key) {//按键
        runner.onKey(key);
    }
}
