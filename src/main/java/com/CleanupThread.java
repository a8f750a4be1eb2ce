/*
 * Background loader started by LoadingScreen.startLoad. It unloads and drops the transition
 * screen. In game mode 1 it retries the session's startLoad, and in mode 2 it drops the session.
 * It then retries the next screen's startLoad, advancing the owner's counter after each refusal,
 * and finally marks the owner started.
 */
package com;

final class CleanupThread extends Thread {//清理线程

    CleanupThread(LoadingScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (GameScreen.transitionScreen != null) {
            GameScreen.transitionScreen.unload();
        }
        GameScreen.transitionScreen = null;
        System.gc();
        switch (GameScreen.gameMode) {
            case 1:
                while (true) {
                    if (GameScreen.gameSession.startLoad(LoadingScreen.getCounter(owner))) {
                        // The counter goes back to 0 so the next screen's load begins from step 0.
                        LoadingScreen.resetCounter(owner, 0);
                        break;
                    }
                    LoadingScreen.nextCounter(owner);
                }
                break;
            case 2:
                GameScreen.gameSession = null;
        }
        while (true) {
            if (GameScreen.nextScreen.startLoad(LoadingScreen.getCounter(owner))) {
                break;
            }
            LoadingScreen.nextCounter(owner);
        }
        LoadingScreen.markStarted(owner, true);
    }
    private final LoadingScreen owner;
}
