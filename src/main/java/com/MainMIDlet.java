/*
 * Entry point that builds the game canvas, shows it, publishes itself in midlet for exitGame's
 * platform request, and clears the canvas pause on each start.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
	public static MainMIDlet midlet;
	public GameScreen game = new GameScreen();
	public static Display display;
	public static String qqaddr;
	public static String url[];

	public MainMIDlet() {
		MainMIDlet.display = Display.getDisplay(this);
		display.setCurrent(game);
		MainMIDlet.midlet = this;
	}

	protected final void pauseApp() {
	}

	protected final void startApp() {
		GameScreen.resume();
	}

	protected final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

}
