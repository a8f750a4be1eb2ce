/*
 * Runs the title menu as a state machine keyed on the static state field, which keeps its value
 * across instances. startLoad(0) loads images and labels and moves to state 8 unless the menu is
 * being re-entered at state 1. tick then plays the splash and drops into state 1. paint draws
 * whichever page the state names, and handleKey and handleDrag move between pages. From state 1
 * the six labels lead to a new game, the save screen, two list pages and two exit confirmation
 * pages that end in GameScreen.exitGame, while goToMenu is the shared way back to state 1.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Assets;
import unnamed.Painter;
import unnamed.PlayerScreen;
import unnamed.TitleBar;

public final class GameMenu implements Screen {
	/**
	 * Highest value of selectedIndex. With six labels the selection runs from 0 to 5 and wraps at
	 * either end.
	 */
	private int maxOption = 5;
	private SplashScreen splash = null;
	private AboutMenu listMenu;
	private Image background;
	private int selectedIndex;
	private TitleBar menuPanel;
	private int selectedItem;
	private SaveScreen subScreen;
	private String[] labels;
	private int scroll;
	private Image itemImage;
	private int toggle;
	private int textScroll;
	private Image lastImage = null;
	private Image buttonImage;
	/**
	 * Static, so a GameMenu created by GameScreen.switchState(1) sees the value the previous
	 * instance left. 1 is the main menu page.
	 */
	public static int state;
	private String[] menuItems = { "剑侠奇缘", "圣斗士星矢", "傲剑江湖-孤独求败", "太空机动战士", "圣斗士紫龙-最终圣域" };
	private String tipText = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";

	/**
	 * The splash is built only when the menu is not re-entered at state 1. The paint and tick
	 * branches for states 0 and 8 dereference it.
	 */
	public GameMenu() {
		if (state != 1) {
			this.splash = new SplashScreen();
		}
	}

	public final void tick() {
		switch (state) {
		case -1:
			break;
		case 1:
			break;
		// Starting a new game is deferred from the key handler to here. The mode is set to 1
		// before switchState(2) builds a fresh GameEngine and MapScene, and state returns to 1 for
		// the next menu instance.
		case 2:
			GameScreen.gameMode = 1;
			GameScreen.switchState(2);
			state = 1;
			break;
		case 6:
			break;
		// The splash updates frame by frame until it reports ready, then it is finished once and
		// the main page takes over.
		case 8:
			if (!splash.ready) {
				splash.update();
			} else {
				splash.finish();
				state = 1;
			}
			break;
		default:
			break;
		}
	}

	public final void paint(final Graphics gfx) {
		switch (state) {
		case -1:
			gfx.drawImage(this.background, 0, 0, 0);
			drawFooter(gfx);
			break;
		case 0:
			splash.paint(gfx);
			break;
		case 1:
			gfx.setColor(0x150F6B);
			// Fills the whole 240x320 screen first, so any margin around the centred background
			// image gets the solid colour.
			gfx.fillRect(0, 0, 240, 320);
			gfx.drawImage(this.background, (240 - this.background.getWidth()) / 2, (320 - this.background.getHeight()) / 2, 0);
			drawFooter(gfx);
			break;
		case 3:
			listMenu.paint(gfx);
			break;
		case 4:
			listMenu.paint(gfx);
			break;
		case 5:
			// The panel is created lazily on the first paint of this page and kept until unload.
			if (menuPanel == null) {
				menuPanel = new TitleBar();
				menuPanel.setBounds(5, 5, 240 - 10, 30);
				menuPanel.setTitleImage(Assets.loadImage("/res/ui/optitle.png"), 0, 3, 1);
				menuPanel.setStyle(2);
			}
			Painter.drawBackground(gfx, 0, 0, 240, 320);
			menuPanel.paint(gfx);
			drawButtons(gfx, false, true);
			break;
		case 6:
			if (subScreen != null) {
				subScreen.paint(gfx);
			}
			break;
		case 7:
			break;
		case 8:
			splash.paint(gfx);
			break;
		case 9:
			int i;
			Painter.drawBackground(gfx, 0, 0, 240, 320);
			gfx.setColor(0xffffff);
			for (i = 0; i < menuItems.length; i++) {
				if (i == selectedItem) {
					gfx.setColor(0xff0000);
				} else {
					gfx.setColor(0xffffff);
				}
				gfx.drawString(menuItems[i], 10, 2 + i * 12, Graphics.TOP
						| Graphics.LEFT);
			}
			// drawScrollText returns a limit. While the limit is positive, the offset advances one
			// step per frame and restarts from -70 once it reaches the limit.
			i = Assets.drawScrollText(gfx, tipText, 10, 160, 240 - 20, 100,
					0xffffff, textScroll);
			if (i > 0) {
				textScroll++;
				if (textScroll >= i) {
					textScroll = -70;
				}
			}
			drawButtons(gfx, true, true);
			break;
		case 10:
			final int origColor1 = gfx.getColor();
			gfx.setColor(0x000000);
			gfx.fillRect(0, 0, 240, 320);
			gfx.setColor(0xffffff);
			// (240 - four glyph widths) / 2 + 3 centres the prompt. With 12-pixel glyphs, for
			// example, it starts at x = 99.
			gfx.drawString("确定退出", (240 - Assets.font.stringWidth("是") * 4) / 2 + 3, 160, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("否", 6, 320 - Assets.buttonHeight, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("是", 240 - Assets.font.stringWidth("否") - 3 - 3, 320 - Assets.buttonHeight - 4, Graphics.TOP | Graphics.LEFT);
			gfx.setColor(origColor1);
			break;
		case 11:
			final int origColor2 = gfx.getColor();
			gfx.setColor(0x040404);
			gfx.fillRect(0, 0, 240, 320);
			// The closing image is loaded once and reused by both state 11 and state 12.
			if (this.lastImage == null) {
				this.lastImage = Assets.loadImage("/bin/last.png");
			}
			gfx.drawImage(this.lastImage, 240 / 2 - this.lastImage.getWidth() / 2, 320 / 2 - this.lastImage.getHeight() / 2, 0);
			gfx.setColor(0xffffff);
			int w = Assets.font.stringWidth("更");
			// All three lines share one left edge, computed from six widths of a single glyph.
			gfx.drawString("更多精彩游戏", (240 - w * 6) / 2 + 3, 122, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("尽在游戏频道", (240 - w * 6) / 2 + 3, 145, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("wap.portal.example", (240 - w * 6) / 2 + 3, 170, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("确认", 12, 320 - Assets.buttonHeight - 4, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("退出", 240 - Assets.font.stringWidth("退出") - 3 - 3 - 3 - 3, 320 - Assets.buttonHeight - 4, Graphics.TOP | Graphics.LEFT);
			gfx.setColor(origColor2);
			break;
		case 12:
			final int origColor3 = gfx.getColor();
			gfx.setColor(0x000000);
			gfx.fillRect(0, 0, 240, 320);
			gfx.setColor(0xffffff);
			if (this.lastImage == null) {
				this.lastImage = Assets.loadImage("/bin/last.png");
			}
			gfx.drawImage(this.lastImage, 240 / 2 - this.lastImage.getWidth() / 2, 320 / 2 - this.lastImage.getHeight() / 2, 0);
			w = Assets.font.stringWidth("链");
			gfx.drawString("是否退出游戏", (240 - w * 6) / 2, 115, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("并激活联网", (240 - w * 5) / 2, 160, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("确定", 6, 320 - Assets.buttonHeight - 4, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("返回", 240 - Assets.font.stringWidth("返回") - 3 - 5, 320 - Assets.buttonHeight - 4, Graphics.TOP | Graphics.LEFT);
			gfx.setColor(origColor3);
			break;
		}
	}

	public final boolean handleKey(final int keyPress) {
		switch (state) {
		default:
			break;
		case 1:
			switch (keyPress) {
			case 13:
			case 15:
				// Up and left wrap around, so from 0 the selection jumps to maxOption, for example
				// 0 becomes 5.
				if (this.selectedIndex - 1 < 0) {
					this.selectedIndex = this.maxOption;
				} else {
					this.selectedIndex -= 1;
				}
				break;
			case 14:
			case 16:
				if (this.selectedIndex + 1 > this.maxOption) {
					this.selectedIndex = 0;
				} else {
					this.selectedIndex += 1;
				}
				break;
			// Key id 19 (fire, or keypad 5 under GameScreen's mapping) acts on the highlighted
			// label.
			case 19:
				switch (this.selectedIndex) {
				case 0:
					// Clears every GameEngine.switchValues entry before the new game starts.
					for (int i = 0; i < GameEngine.switchValues.length; i++) {
						GameEngine.switchValues[i] = 0;
					}
					state = 2;
					break;
				case 1:
					// The save screen is created and entered only while none exists. goToMenu
					// clears it so the next visit rebuilds it.
					if (this.subScreen == null) {
						this.subScreen = new SaveScreen();
						this.subScreen.enter(1);
					}
					state = 6;
					break;
				case 2:
					state = 12;
					break;
				case 3:
					state = 4;
					this.listMenu.open(1);
					break;
				case 4:
					state = 3;
					this.listMenu.open(0);
					break;
				case 5:
					state = 10;
				}
			default:
				break;
			}
			break;
		case 3:
		case 4:
			// Both list pages hand keys to listMenu, and a result of 1 returns to the main page.
			if (this.listMenu.handleKey(keyPress) == 1) {
				goToMenu();
			}
			break;
		case 5:
			switch (keyPress) {
			case 15:
			case 16:
				toggle = (toggle == 0) ? 1 : 0;
				break;
			case 18:
				goToMenu();
				break;
			default:
				break;
			}
			break;
		case 6:
			if (this.subScreen.handleKey(keyPress) == 1) {
				goToMenu();
			}
			break;
		case 9:
			switch (keyPress) {
			case 17:
			case 19:
				GameScreen.exitGame(false);
				break;
			case 13:
				if (selectedItem <= 0) {
					selectedItem = 4;
				} else {
					selectedItem -= 1;
				}
				break;
			case 14:
				if (selectedItem >= 4) {
					selectedItem = 0;
				} else {
					selectedItem += 1;
				}
				break;
			case 18:
				goToMenu();
				break;
			default:
				break;
			}
			break;
		// On the first exit page, key 17 goes back to the menu and key 18 advances to the second
		// exit page.
		case 10:
			switch (keyPress) {
			case 17:
				goToMenu();
				break;
			case 18:
				state = 11;
				break;
			default:
				break;
			}
			break;
		// Both keys exit. Key 17 also asks exitGame to open the web page.
		case 11:
			switch (keyPress) {
			case 17:
				GameScreen.exitGame(true);
				break;
			case 18:
				GameScreen.exitGame(false);
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (keyPress) {
			case 17:
				GameScreen.exitGame(true);
				break;
			case 18:
				goToMenu();
				break;
			default:
				break;
			}
			break;
		}
		// Returns false in every state.
		return false;
	}

	/**
	 * Drops the save screen, returns to the main page and requests a collection to free what the
	 * left page used.
	 */
	private final void goToMenu() {
		this.subScreen = null;
		state = 1;
		Runtime.getRuntime().gc();
	}

	public final boolean handleRelease(int key) {
		return false;
	}

	/**
	 * On pages 3 to 6, only a press inside a bottom-right box returns to the menu. The box spans x
	 * from 230 minus the label width up to 230, and y within one font height above 315.
	 */
	public final boolean handleDrag(int x, int y) {
		switch (state) {
		default:
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			if ((x > 230 - Assets.font.stringWidth("返回"))
					&& (x < 230)
					&& (y > 315 - Assets.font.getHeight())
					&& (y < 315)) {
				goToMenu();
			}
			break;
		}
		return false;
	}

	/**
	 * Draws the blinking item image, keeping its counter in scroll, then the current label. The
	 * label is red for index 2 and blue otherwise, in a box ten glyphs wide placed around x = 120.
	 */
	private final void drawFooter(final Graphics gfx) {
		this.scroll = PlayerScreen.drawBlink(gfx, 30, 210, 260, this.itemImage, this.scroll);
		if (this.selectedIndex == 2) {
			Assets.drawText(gfx, 0xFFFFFF, 0xff0000,
					this.labels[this.selectedIndex],
					120 - (3 * Assets.font.stringWidth("还") / 2) - 2, 260,
					Assets.font.stringWidth("还") * 10, 20, 0);
		} else {
			Assets.drawText(gfx, 0xFFFFFF, 0xff,
					this.labels[this.selectedIndex],
					120 - (3 * Assets.font.stringWidth("还") / 2) - 2, 260,
					Assets.font.stringWidth("还") * 10, 20, 0);
		}
	}

	/**
	 * Loads in steps, and only step 0 does any work. Steps 0 and 1 return false and every later
	 * step returns true.
	 */
	public final boolean startLoad(final int step) {
		switch (step) {
		case 0:
			this.listMenu = new AboutMenu(GameScreen.gameSession);
			this.background = Assets.loadImage("/res/menu/back1.png");
			// The Painter cache lives in GameEngine and is created only when absent, so later
			// menus reuse it.
			if (GameEngine.resourceCache == null) {
				GameEngine.resourceCache = new Painter();
			}
			this.labels = new String[] { "开始游戏", "仙路重游", "更多游戏", "游戏帮助",
					"游戏关于", "离开游戏" };
			this.itemImage = Assets.loadImage("/res/ui/item.png");
			// State 1 here means the menu was reopened from play, so the splash is skipped.
			if (state != 1) {
				state = 8;
			}
			return false;
		case 1:
			return false;
		case 2:
			return true;
		default:
			return true;
		}
	}

	/**
	 * Releases the images and splash for collection. listMenu, labels and subScreen stay
	 * referenced.
	 */
	public final void unload() {
		this.menuPanel = null;
		this.buttonImage = null;
		this.itemImage = null;
		this.background = null;
		this.splash = null;
		this.lastImage = null;
		System.gc();
	}

	/**
	 * The button image holds two frames side by side, so each frame is half its width. Frame 0 is
	 * anchored bottom-left at (5, 315) when left is set, and frame 1 bottom-right at (235, 315).
	 */
	private final void drawButtons(final Graphics gfx, final boolean left,
			final boolean right) {
		if (buttonImage == null) {
			buttonImage = Assets.loadImage("/res/ui/button.png");
		}
		if (left) {
			Assets.drawFrame(gfx, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
		}
		Assets.drawFrame(gfx, buttonImage, 235, 315,  buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.RIGHT
				| Graphics.BOTTOM);
	}
}
