package com;

/**
 * Runs screen teardown and loading off the paint thread, then flags the owning LoadingScreen as
 * started.
 */
final class CleanupThread extends Thread {//清理线程

    CleanupThread(LoadingScreen owner) {
        lthis = owner;
    }

    public final void run() {
        if (GameScreen.transitionScreen != null) {
            GameScreen.transitionScreen.reset2();
        }
        GameScreen.transitionScreen = null;
        System.gc();
        switch (GameScreen.gameMode) {
            case 1:
                while (true) {
                    // Polls startLoad with a growing counter until the loader accepts, then zeroes
                    // the counter for the next screen.
                    if (GameScreen.gameSession.startLoad(LoadingScreen.getCounter(lthis))) {
                        LoadingScreen.resetCounter(lthis, 0);
                        break;
                    }
                    LoadingScreen.nextCounter(lthis);
                }
                break;
            case 2:
                GameScreen.gameSession = null;
        }
        while (true) {
            if (GameScreen.nextScreen.startLoad(LoadingScreen.getCounter(lthis))) {
                break;
            }
            LoadingScreen.nextCounter(lthis);
        }
        LoadingScreen.markStarted(lthis, true);
    }
    private final LoadingScreen lthis;
}
