/*
 * Loading screen shown between two screens. While the transition runs, paint grows black shapes
 * from the centre of each 16-pixel cell, using one of three effects picked at random. Once the
 * grid is covered, each later paint shows a black screen with a blinking label and calls
 * startLoad, which starts a CleanupThread only once. That thread advances the step counter through
 * the static accessors and finally sets started. The next tick then finishes the GameScreen
 * transition and calls unload, which resets every flag and picks a new effect so the same instance
 * can be reused.
 */
package com;

import javax.microedition.lcdui.Graphics;

import unnamed.Assets;

public final class LoadingScreen implements Screen {

    private boolean loaded;
    private int step;
    /**
     * Set from the CleanupThread through markStarted once the next screen has accepted its load.
     */
    private boolean started;
    private int tick;
    private int frame;
    private int effect;
    /**
     * False while the transition grid is being drawn; true once the screen is covered and the
     * loading label is shown.
     */
    private boolean finished;
    private boolean transitionDone;

    public LoadingScreen() {
        loaded = false;
        effect = Assets.randomBelow(3);//转换效果
        Assets.randomBelow(7);
    }

    /**
     * Starts the cleanup thread at most once until unload clears loaded; returns false on repeats.
     */
    public boolean startLoad(int which) {
        if (loaded) {
            return false;
        } else {
            loaded = true;
            (new CleanupThread(this)).start();
            return true;
        }
    }

    public void tick() {
        // Only tick advances this, so it stays even and cycles 0, 2, 4, 6 and so on until unload
        // sets it back to 0.
        tick += 2;
        if (started) {//场景变换
            GameScreen.finishTransition();
            unload();
        }
    }

    public void paint(Graphics g) {
        if (!finished) {
            g.setColor(0);//黑色
            if (!transitionDone) {
                // The frame is raised before drawing, so the first pass draws 2-pixel shapes and
                // the eighth reaches 16 pixels.
                frame++;//动画帧增加
            }
            switch (effect) {
                case 0:
                    if (!transitionDone) {
                        //渐渐出现
                        for (int i = 20; i >= 0; i--) {
                            for (int j = 15; j >= 0; j--) {
                                // The square for cell (j, i) is centred at (16j+8, 16i+8) and
                                // grows by 2 pixels per frame. With 16 columns and 21 rows, this
                                // covers 256 by 336 pixels.
                                g.fillRect((j << 4) + 8 - frame, (i << 4) + 8 - frame, frame << 1, frame << 1);
                            }
                        }
                        // At frame 8 the width is 16, which fills the cell, so the effect ends
                        // after eight paints.
                        if (frame << 1 >= 16) {
                            frame = 0;
                            transitionDone = true;
                            finished = true;
                        }
                    }
                    break;
                case 1:
                    if (!transitionDone) {
                        for (int i = 20; i >= 0; i--) {
                            for (int j = 15; j >= 0; j--) {
                                // This effect keeps a fixed height of 320 and grows only the
                                // width, which gives vertical bars.
                                g.fillRect((j << 4) + 8 - frame, (i << 4) + 8 - frame, frame << 1, 320);
                            }
                        }
                        if (frame << 1 >= 16) {
                            frame = 0;
                            transitionDone = true;
                            finished = true;
                        }
                    }
                    break;
                case 2:
                    if (!transitionDone) {
                        for (int i = 20; i >= 0; i--) {
                            for (int j = 15; j >= 0; j--) {
                                // This effect keeps a fixed width of 480 and grows only the
                                // height, which gives horizontal bars.
                                g.fillRect((j << 4) + 8 - frame, (i << 4) + 8 - frame, 480, frame << 1);
                            }
                        }
                        if (frame << 1 >= 16) {
                            frame = 0;
                            transitionDone = true;
                            finished = true;
                        }
                    }
                    break;
            }
            if (transitionDone) {
                // This runs in the same paint that set transitionDone, right after the last frame
                // of the effect.
                GameScreen.resetUpdate(true);
            }
        } else {//加载中..
            g.fillRect(0, 0, 240, 320);
            // Because tick only takes even values, tick % 3 cycles 0, 2, 1. For example, tick 0
            // and 6 show the one-dot label, while 2 and 4 show the three-dot one.
            if (tick % 3 == 0) {
                Assets.drawText(g, 0, 16777215, "加载中。", 90, 290, 100, 16, 0);
            } else {
                Assets.drawText(g, 0, 16777215, "加载中。。。", 90, 290, 100, 16, 0);
            }
            // This is called on every loading paint. Only the first call starts the thread,
            // because loaded stays true until unload.
            startLoad(0);
        }
    }

    public boolean handleKey(int key) {
        return false;
    }

    public boolean handleRelease(int i) {
        return false;
    }

    public boolean handleDrag(int x, int y) {
        return false;
    }

    public void unload() {
        effect = Assets.randomBelow(3);
        Assets.randomBelow(7);
        step = 0;
        started = false;
        loaded = false;
        tick = 0;
        transitionDone = false;
        finished = false;
    }

    /**
     * These static accessors let CleanupThread read and advance the private step counter that it
     * passes to startLoad.
     */
    static int getCounter(LoadingScreen screen) {
        return screen.step;
    }

    static int nextCounter(LoadingScreen screen) {
        return screen.step++;
    }

    static int resetCounter(LoadingScreen screen, int value) {
        screen.step = 0;
        return 0;
    }

    static boolean markStarted(LoadingScreen screen, boolean value) {
        screen.started = true;
        return true;
    }
}
