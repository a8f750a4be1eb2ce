package com;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for full screens; unload returns a screen to its initial state for reuse.
 */
public interface Screen {//可以运动 按键 拖拉 清除的接口
    boolean startLoad(int i);
    boolean handleKey(int key);
    boolean handleRelease(int key);
    boolean handleDrag(int x, int y);
    void tick();
    void paint(Graphics g);
    void unload();
}
