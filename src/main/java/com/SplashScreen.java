package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Assets;

/**
 * The start splash: the logo (/res/menu/logo.png, one frame) centred on black for FRAMES
 * updates (about 2 seconds at 50 ms a frame), then ready.
 */
public final class SplashScreen {
	private static final String LOGO = "/res/menu/logo.png";
	private static final int FRAMES = 40;
	/** Set once the splash has been shown long enough. */
	public boolean ready;
	private int frames;
	private Image logo;

	public SplashScreen() {
		logo = Assets.loadImage(LOGO);
	}

	/** One frame of the splash. */
	public final void update() {
		frames++;
		// ready stays true after this; frames keeps counting on later calls.
		if (frames >= FRAMES) {
			ready = true;
		}
	}

	/** Drops the logo. */
	public final void finish() {
		// paint skips a null logo, so only black shows after finish or when the logo failed to
		// load.
		logo = null;
	}

	public final void paint(Graphics g) {
		Assets.clearScreen(g, 0);
		if (logo != null) {
			// (120, 160) is the centre of the 240x320 screen.
			g.drawImage(logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
