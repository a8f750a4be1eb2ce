/*
 * A thread whose run shuts the app down through the shared midlet's destroyApp.
 */
package com;

/**
 * 游戏退出线程类
 */
final class ExitThread extends Thread {
    public final void run() {
        MainMIDlet.midlet.destroyApp(false);
    }
}
