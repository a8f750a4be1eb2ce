package com;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Assets;
import unnamed.Painter;
import unnamed.PlayerScreen;
import unnamed.RecordStore;

/**
 * Save slots. Mode 0 (from the player menu) saves the game into the chosen slot; mode 1 (仙路重游
 * on the title menu) continues the game saved in the chosen slot. handleKey returns 1 when the
 * screen is done.
 */
public final class SaveScreen {

	/**
	 * Slot i in this list is record i + 1 in RecordStore.
	 */
	private static final String[] SLOT_NAMES = { "存档一", "存档二", "存档三" };

	private GameEngine game;
	private int mode;
	private int cursor;
	/** Whether each slot holds a save (RecordStore.readResource of slot i + 1 is not null). */
	private boolean[] filled;
	/** A note shown over the slots until the next key; after a save that key closes the screen. */
	private String message;
	private boolean saved;

	/** Continue from the title menu: no game is running yet. */
	public SaveScreen() {
	}

	/** Saving from the player menu; the page closes it when handleKey returns 1. */
	public SaveScreen(GameEngine game, PlayerScreen owner) {
		this.game = game;
	}

	/**
	 * 0 saves, 1 continues. Reads which slots hold a save.
	 */
	public final void enter(int mode) {
		this.mode = mode;
		this.cursor = 0;
		this.message = null;
		this.saved = false;
		filled = new boolean[SLOT_NAMES.length];
		for (int i = 0; i < filled.length; i++) {
			filled[i] = RecordStore.readResource(i + 1) != null;
		}
	}

	/**
	 * Up/down pick a slot, fire (19) or the left soft key (17) saves or continues, back (18)
	 * closes. Returns 1 when the screen is done, else 0.
	 */
	public final int handleKey(int key) {
		// While a note is shown, any key only dismisses it; after a save that same key also closes
		// the screen.
		if (message != null) {
			message = null;
			return saved ? 1 : 0;
		}
		switch (key) {
		case 13:
			// Direction 0 moves up, wrapping from the first slot to the last.
			cursor = Assets.cycleIndex(cursor, SLOT_NAMES.length, 0);
			break;
		case 14:
			cursor = Assets.cycleIndex(cursor, SLOT_NAMES.length, 1);
			break;
		case 17:
		case 19:
			int slot = cursor + 1;
			if (mode == 0) {
				// The chosen slot is made current before the state and the globals are written.
				GameEngine.resourceIndex = slot;
				game.saveState(slot);
				GameEngine.saveGlobals();
				// Marked here without reading the store again, so the slot shows 已存档 at once.
				filled[cursor] = true;
				saved = true;
				message = "保存成功!";
			} else if (filled[cursor]) {
				// Continuing starts the map as a new game does; MapScene.startLoad sees the load
				// flag and restores the slot instead of seeding a new party.
				GameEngine.resourceIndex = slot;
				GameEngine.continueFromSave = true;
				GameScreen.gameMode = 1;
				GameScreen.switchState(2);
				return 1;
			} else {
				// An empty slot cannot be continued; the note is shown and the screen stays open.
				message = "没有存档!";
			}
			break;
		case 18:
			// Back closes the screen without saving or loading.
			return 1;
		}
		return 0;
	}

	public final void paint(Graphics g) {
		Font font = Assets.font;
		Painter.drawBackground(g, 0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0xffffff);
		String title = mode == 0 ? "保存进度" : "读取进度";
		g.drawString(title, (240 - font.stringWidth(title)) >> 1, 20, Graphics.TOP | Graphics.LEFT);
		int y = 60;
		for (int i = 0; i < SLOT_NAMES.length; i++) {
			Painter.drawPanel(g, 30, y, 180, 40);
			if (i == cursor) {
				g.setColor(0xffff00);
				// The highlight frame starts 2 px left of and above the 180x40 panel.
				g.drawRect(28, y - 2, 183, 43);
			}
			g.setColor(0xffffff);
			g.drawString(SLOT_NAMES[i], 40, y + ((40 - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
			// filled is null before enter and after releaseResources, so every slot then shows as
			// empty.
			String state = filled != null && filled[i] ? "已存档" : "空";
			g.drawString(state, 200 - font.stringWidth(state), y + ((40 - font.getHeight()) >> 1),
					Graphics.TOP | Graphics.LEFT);
			// Slots are 55 px apart (a 40 px panel and a 15 px gap): panels start at y 60, 115 and
			// 170, and the last ends at 210.
			y += 55;
		}
		g.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
		if (message != null) {
			// The note panel is 20 px wider than the text on each side and is centred on the
			// 240x320 screen.
			int w = font.stringWidth(message) + 40;
			int h = font.getHeight() + 20;
			Painter.drawPanel(g, (240 - w) >> 1, (320 - h) >> 1, w, h);
			g.setColor(0xffffff);
			g.drawString(message, (240 - font.stringWidth(message)) >> 1, ((320 - h) >> 1) + 10,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void releaseResources() {
		filled = null;
		message = null;
		game = null;
	}
}
