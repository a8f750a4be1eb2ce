/*
 * Game canvas and main loop. A background thread repaints every 50 ms while state is 0. Each
 * paint, unless paused, ticks the current Screen, passes it the last key through handleRelease and
 * draws it, as far as the enable flags allow. Key and pointer events are mapped to internal ids
 * and sent straight to the current screen. Screen changes go through switchState, which parks the
 * old screen and shows the loading screen, then finishTransition, which installs nextScreen inside
 * gameSession when one exists.
 */
package com;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import unnamed.Assets;
import unnamed.Painter;

public final class GameScreen extends GameCanvas implements Runnable {
	private static byte state;
	private static boolean running = true;
	private static boolean inputEnabled = true;
	private static boolean showScene = true;
	private static boolean updateEnabled = true;
	private static boolean keyEnabled = true;
	public static int lastState;
	public static int gameMode;
	private static Screen currentScreen;
	public static Screen transitionScreen;
	public static Screen nextScreen;
	private static Screen defaultScreen;
	public static GameEngine gameSession;
	private int lastKey;
	private long frameTime;
	private static boolean paused = false;	

	/**
	 * Loads configuration first, starts the loop thread, then builds the menu, runs its first load
	 * step and creates the loading screen used during switches.
	 */
	GameScreen() {
		super(false);
		GameConfig.load("/bin/sms.txt");
		setFullScreenMode(true);
		new Thread(this).start();
		GameScreen.currentScreen = new GameMenu();
		GameScreen.currentScreen.startLoad(0);
		GameScreen.defaultScreen = new LoadingScreen();
	}

	/**
	 * Disables every flag while the next screen is chosen: 1 gives a new menu, 2 a map scene set
	 * up according to gameMode, and 3 a GameScreen2. The old screen moves to transitionScreen and
	 * the loading screen becomes current, with only drawing re-enabled.
	 */
	public static final void switchState(final int state) {
		setAllEnabled(false);
		lastState = state;
		switch (state) {
		case 1:
			nextScreen = new GameMenu();
			break;
		case 2:
			switch (gameMode) {
			case 1:
				gameSession = new GameEngine();
				nextScreen = new MapScene(gameSession);				
				break;
			case 3:
			case 5:
				if (gameMode == 3) {
					currentScreen = gameSession.getScene(2);
					gameSession.stage = null;
				} else {
					currentScreen = gameSession.getScene(3);
					gameSession.battle = null;
				}
				nextScreen = new MapScene(gameSession);
				break;
			}
			break;
		case 3:
			if (gameSession == null) {
				gameSession = new GameEngine();
			} else {
				currentScreen = gameSession.getScene(2);
				gameSession.stage = null;
			}
			nextScreen = new GameScreen2(gameSession);
			break;
		}
		GameScreen.transitionScreen = GameScreen.currentScreen;
		GameScreen.currentScreen = null;
		GameScreen.currentScreen = GameScreen.defaultScreen;
		GameScreen.showScene = true;
	}

	/**
	 * With a live session, the session becomes the current screen and hosts nextScreen as its
	 * scene. Input stays off until the references are cleared and a collection is requested.
	 */
	public static final void finishTransition() {
		setAllEnabled(false);
		if (gameSession != null) {
			GameScreen.currentScreen = gameSession;
			gameSession.setScene(GameScreen.nextScreen);
		} else {
			GameScreen.currentScreen = GameScreen.nextScreen;
		}
		GameScreen.transitionScreen = null;
		GameScreen.nextScreen = null;
		Runtime.getRuntime().gc();
		setAllEnabled(true);
	}

	public final void flushGraphics() {
		repaint(0, 0, 240, 320);
		serviceRepaints();
	}

	public final void paint(Graphics gfx) {
		gfx.setFont(Assets.font);
		if (paused) {
			String str = "游戏暂停中...";
			Font f = gfx.getFont();
			int w = f.stringWidth(str);
			int h = f.getHeight();
			Painter.drawBackground(gfx, 0, 0, 240, 320);
			gfx.setColor(0xffffff);
			gfx.drawString(str, (240 - w) >> 1, 160, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("继续", 5, 320 - h - 5, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// The per-frame order is update, then the key hook with the last key (or -1 while keys are
		// disabled), then drawing.
		if (updateEnabled) {
			currentScreen.tick();
		}
		if (keyEnabled) {
			currentScreen.handleRelease(lastKey);
		} else {
			currentScreen.handleRelease(-1);
		}
		if (showScene) {
			currentScreen.paint(gfx);
		}
	}

	// Maps raw key codes and game actions to the game's internal key ids.
	private final int mapKeyCode(final int keyCode) {
		switch (keyCode) {
		default:
			// Codes without a direct mapping fall back to the game action. For example, UP gives
			// 13, the same id as keypad 2.
			final int targetKey = getGameAction(keyCode);
			switch (targetKey) {
			case FIRE:
				return 19;
			default:
				return 0;
			case DOWN:
				return 14;
			case UP:
				return 13;
			case LEFT:
				return 15;
			case RIGHT:
				return 16;
			}
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_POUND:
			return 11;
		// Raw codes -7, 22 and -22 share id 18, while -6, 21 and -21 share id 17. The menus use 17
		// and 18 as their two answer keys.
		case -7:
		case 22:
		case -22:
			return 18;
		case -6:
		case 21:
		case -21:
			return 17;
		case KEY_NUM2:
			return 13;
		case KEY_NUM8:
			return 14;
		case KEY_NUM4:
			return 15;
		case KEY_NUM6:
			return 16;
		case KEY_NUM5:
			return 19;
		case KEY_NUM3:
			return 4;
		case KEY_NUM7:
			return 8;
		case KEY_NUM9:
			return 10;
		case KEY_STAR:
			return 12;
		}
	}

	/**
	 * A release stores -2 as the last key, or -1 while input is disabled. The released code itself
	 * is ignored.
	 */
	protected final void keyReleased(final int keyCode) {
		if (inputEnabled) {
			lastKey = -2;
		} else {
			lastKey = -1;
		}
	}

	/**
	 * While paused, only id 17 clears the pause, and the key goes no further. Otherwise the mapped
	 * id is stored for the next paint and sent to handleKey.
	 */
	protected final void keyPressed(final int keyCode) {
		if (paused) {
			if (mapKeyCode(keyCode) == 17) {
				paused = false;
				return;
			}
			return;
		}
		if (inputEnabled) {
			lastKey = mapKeyCode(keyCode);
			currentScreen.handleKey(mapKeyCode(keyCode));
		} else {
			lastKey = -1;
			currentScreen.handleKey(-1);
		}
	}

	protected final void pointerPressed(final int x, final int y) {
		if (inputEnabled) {
			currentScreen.handleDrag(x, y);
		} else {
			currentScreen.handleDrag(0, -1);
		}
	}

	public final void run() {
		while (running) {
			final long time = System.currentTimeMillis();
			switch (state) {
			case 0:
				flushGraphics();
				break;
			case 2:
				running = false;
				break;
			}
			frameTime = System.currentTimeMillis() - time;
			// Pads each pass to at least 50 ms. For example, a 12 ms frame sleeps 38 ms.
			if (frameTime < 50L) {
				try {
					Thread.sleep(50L - frameTime);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	}

	public static final void resume() {
		paused = false;
	}	
	
	/**
	 * Disables everything and sets state 2, so the loop stops on its next pass, then starts
	 * ExitThread. With webpage true it also asks the platform to open the portal page, printing
	 * the failure if that is refused.
	 */
	public static final void exitGame(boolean webpage) {
		setAllEnabled(false);
		GameScreen.state = 2;
		new ExitThread().start();
		if (webpage) {
			try {
				MainMIDlet.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (ConnectionNotFoundException error) {
				error.printStackTrace();
			}
		}
	}

	public static void setInputEnabled(boolean flag) {
		inputEnabled = flag;
	}

	public static void resetUpdate(boolean flag) {
		updateEnabled = true;
	}

	public static void setKeyEnabled(boolean flag) {
		keyEnabled = flag;
	}

	public static void setAllEnabled(boolean flag) {
		keyEnabled = updateEnabled = showScene = inputEnabled = flag;
	}

	/**
	 * Hiding the canvas pauses it. paint then shows only the pause page until key 17 or resume
	 * clears the pause.
	 */
	protected final void hideNotify() {
		paused = true;
	}

	protected final void showNotify() {
	}
}
