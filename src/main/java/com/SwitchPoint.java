/*
 * Places map transition points and decides whether the player may pass through them. loadPoints
 * reads one map's point list and shares the frame and label images among all points. Each point
 * can load entry requirements from its own state file. A walk-on point (mode 0) checks them in
 * checkWalkOn, and a key point (mode 1) checks them in onAction on key 19. checkEntryRequirements
 * tests grade, story stage, equipment counts, equipped treasures, goods, status, and two one-time
 * flags in that order. The first failure shows a dialog and pushes the player back. On success,
 * setTarget writes the destination into MapScene statics and the listener is activated.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.ConfigReader;
import unnamed.PlayerData;
import unnamed.StoryProgress;
import unnamed.Assets;
import unnamed.Walker;

/**
 * Map transition point with two behaviours. With triggerMode 0 the player walking onto it
 * triggers the move. With triggerMode 1 it shows a bobbing label and needs key 19 while touching it.
 */
public final class SwitchPoint extends Sprite {
	private int tileX;
	private int tileY;
	private int mapId;
	private int targetX;
	private int targetY;
	/**
	 * Either a {low, high} pair that the current stage range must lie within, or a single stage id
	 * that blocks entry.
	 */
	private int[] filmIds;
	/**
	 * Rows of {a, b, minimum count} checked through Inventory.getCount.
	 */
	private int[][] goodRequirements;
	/**
	 * Rows of seven ints: six countItem arguments followed by the minimum count.
	 */
	private int[][] equipRequirements;
	/**
	 * Flat pairs of {member id, required status}.
	 */
	private int[] taoRequirements;
	/**
	 * Flat pairs of {member id, treasure grade}; the member needs an equipped item of that grade.
	 */
	private int[] usefabaoRequirements;
	/**
	 * Flat pairs of {member id, minimum level}.
	 */
	private int[] gradeRequirements;
	/**
	 * With value 1, the point checks a specific inventory item once while GameEngine.chapter is 0.
	 */
	private int needFabao;
	/**
	 * With value 1, every equipment slot must be filled once while GameEngine.difficulty is 0.
	 */
	private int needAllEquip;
	private Drawable listener;
	private MapScene game;
	private int triggerMode;
	/**
	 * Shared by every point and replaced by each loadPoints call, so render of mode-1 points needs
	 * loadPoints to have run.
	 */
	private static Image frameImage;
	private static Image wordsImage;
	private static Image wordsImage1;
	/**
	 * Counts render calls and wraps to 0 after passing 100.
	 */
	private int animTick;
	/**
	 * Row of the eight-row label image used for this point; loadPoints sets it to the point's
	 * index in its file.
	 */
	private int offsetSteps;
	/**
	 * True while the player touches a mode-1 point; it switches the label to the highlighted
	 * image.
	 */
	private boolean selected;

	// A value of "f" in the state file means the entry is not set.
	private void loadState(int stateIndex) {
		ConfigReader config = ConfigReader.load("/res/data/switchPoint/state" + stateIndex + ".txt");
		if (config == null) {
			return;
		}

		String completeMissionStr = config.getString("completeMission");
		if (!completeMissionStr.equals("f")) {
			config.getIntArray("completeMission");
		}

		String getMissionStr = config.getString("getMission");
		if (!getMissionStr.equals("f")) {
			config.getIntArray("getMission");
		}

		String filmStr = config.getString("film");
		if (!filmStr.equals("f")) {
			filmIds = config.getIntArray("film");
		}

		String goodsStr = config.getString("goods");
		if (!goodsStr.equals("f")) {
			// goods and equipment are parsed into nested arrays, while the list keys are read as
			// flat int arrays.
			goodRequirements = (int[][])Assets.parseValue(config.getString("goods"));
		}

		String equipmentStr = config.getString("equipment");
		if (!equipmentStr.equals("f")) {
			equipRequirements = (int[][])Assets.parseValue(config.getString("equipment"));
		}

		String taoStr = config.getString("tao");
		if (!taoStr.equals("f")) {
			taoRequirements = config.getIntArray("tao");
		}

		String fabaoStr = config.getString("usefabao");
		if (!fabaoStr.equals("f")) {
			usefabaoRequirements = config.getIntArray("usefabao");
		}

		String gradeStr = config.getString("grade");
		if (!gradeStr.equals("f")) {
			gradeRequirements = config.getIntArray("grade");
		}

		String maintaskStr = config.getString("maintask");
		if (!maintaskStr.equals("f")) {
			config.getIntArray("maintask");
		}

		String sp1Str = config.getString("sp1");
		if (!sp1Str.equals("f")) {
			// sp1 and sp2 are read as single ints; only the value 1 turns their checks on.
			needFabao = config.getInt("sp1");
		}

		String sp2Str = config.getString("sp2");
		if (!sp2Str.equals("f")) {
			needAllEquip = config.getInt("sp2");
		}
	}

	/**
	 * Fixed 32x32 frame. triggerMode stays 0, so this is a walk-on trigger with no label.
	 */
	public SwitchPoint(MapScene game, Image iconImg, int x, int y, int mapId, int targetX, int targetY, int stateIndex) {
		super(iconImg, 32, 32);
		this.game = game;
		this.tileX = x;
		this.tileY = y;
		this.mapId = mapId;
		this.targetX = targetX;
		this.targetY = targetY;
		this.setPosition(x, y);
		this.setVisible(true);
		if (stateIndex >= 0) {
			this.loadState(stateIndex);
		}
	}

	/**
	 * The frame is the whole icon. offsetSteps picks the label row, and triggerMode 1 makes the point
	 * key-activated.
	 */
	private SwitchPoint(MapScene game, Image iconImg, int x, int y, int mapId, int targetX, int targetY, int offsetSteps, int stateIndex) {
		super(iconImg, iconImg.getWidth(), iconImg.getHeight());
		this.game = game;
		this.tileX = x;
		this.tileY = y;
		this.mapId = mapId;
		this.targetX = targetX;
		this.targetY = targetY;
		this.setPosition(x, y);
		this.setVisible(true);
		this.offsetSteps = offsetSteps;
		this.triggerMode = 1;
		if (stateIndex >= 0) {
			this.loadState(stateIndex);
		}
	}

	public final void render(Graphics graphics) {
		if (this.triggerMode == 1) {
			++this.animTick;
			// Centres the frame on the sprite. offsetY is 10 − frame height, and 5 pixels higher
			// for ticks 0–20 of each 40; for a 30-pixel frame that is −25 at tick 5 and −20 at
			// tick 25.
			int offsetX = this.getWidth() - frameImage.getWidth() >> 1;
			// the frame bobs up by 5 pixels during half of each 40-tick cycle
			int offsetY = 10 - frameImage.getHeight() + (this.animTick % 40 > 20 ? 0 : -5);
			Image words = wordsImage1;
			if (this.selected) {
				words = wordsImage;
			}

			graphics.drawImage(frameImage, this.tileX + offsetX - MapScene.cameraX, this.tileY + offsetY - MapScene.cameraY, 0);
			int clipX = this.tileX + offsetX + (frameImage.getWidth() - wordsImage.getWidth()) / 2 - MapScene.cameraX;
			// The label is centred in a 16-pixel band of the frame, measured with the
			// unhighlighted image's size.
			int clipY = this.tileY + offsetY + (16 - wordsImage.getHeight() / 8) / 2 - MapScene.cameraY;
			// the words image holds 8 stacked labels; show the one for this point
			graphics.setClip(clipX, clipY, words.getWidth(), words.getHeight() >> 3);
			// Shifting the image up by offsetSteps label heights puts the wanted row inside the
			// clip; with a 128-pixel image and offsetSteps 3, it draws at clipY − 48.
			graphics.drawImage(words, clipX, clipY - (words.getHeight() >> 3) * this.offsetSteps, 0);
			// The clip is restored to the full 240x320 screen for later drawing.
			graphics.setClip(0, 0, 240, 320);
			if (this.animTick > 100) {
				this.animTick = 0;
			}
		}

	}

	public final boolean onAction(int key, GameState actor) {
		if (key == 19 && this.triggerMode == 1 && actor.collidesWith(this)) {
			if (this.checkEntryRequirements(actor)) {
				GameScreen.setAllEnabled(false);
				this.setTarget(actor);
				this.listener.activate();
			}

			// The key is consumed whenever a touching key point gets key 19, even if the
			// requirements fail.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called with the player each step: it keeps the mode-1 highlight in sync, and for mode 0 it
	 * starts the transition on contact.
	 */
	public final boolean checkWalkOn(GameState actor) {
		if (actor.collidesWith(this)) {
			if (this.triggerMode == 1) {
				this.selected = true;
			}
		} else {
			this.selected = false;
		}

		if (actor.collidesWith(this) && this.triggerMode == 0) {
			if (this.checkEntryRequirements(actor)) {
				if (this.triggerMode == 1) {
					this.selected = true;
					return false;
				}

				// All input is disabled before the target is written and the listener runs.
				GameScreen.setAllEnabled(false);
				this.setTarget(actor);

				// The shared savedState array is zeroed before leaving through a walk-on point.
				for (int i = 0; i < this.game.game.savedState.length; ++i) {
					this.game.game.savedState[i] = 0;
				}

				this.listener.activate();
			}

			// Touching a walk-on point returns true whether or not the checks passed; returning
			// false advances the sprite's frame.
			return true;
		} else {
			this.nextFrame();
			return false;
		}
	}

	public final void setListener(Drawable listener) {
		this.listener = listener;
	}

	// Requires every equipment slot to be filled before leaving, once.
	private boolean checkAllEquipped() {
		// GameEngine.difficulty going from 0 to 1 marks this check as done, and it is saved, so
		// later calls always pass.
		if (this.needAllEquip == 1 && GameEngine.difficulty == 0) {
			Equipment[] equipments = this.game.player.playerData.getEquipSlots();
			for (int slot = 0; slot < equipments.length; ++slot) {
				if (equipments[slot] == null) {
					return false;
				}
			}

			GameEngine.difficulty = 1;
			GameEngine.saveGlobals();
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Records the destination map and entry position, plus the player's current facing, for the
	 * next map load.
	 */
	private void setTarget(GameState actor) {
		MapScene.savedX = this.targetX;
		MapScene.savedY = this.targetY;
		MapScene.savedDir = actor.direction;
		MapScene.mapId = this.mapId;
	}

	/**
	 * Each failure path shows its dialog and calls bouncePlayer unless the current map id is 37,
	 * then returns false; the fabao and all-equip checks run only if every earlier check passed.
	 */
	private boolean checkEntryRequirements(GameState actor) {
		boolean passed = true;
		if (this.gradeRequirements != null) {
			// Pairs are walked with i << 1; for {2, 15}, member 2 must be at least level 15.
			for (int i = 0; i < this.gradeRequirements.length >> 1; ++i) {
				PlayerData member = this.game.game.mapData.findMember(this.gradeRequirements[i << 1]);
				if (member.getLevel() < this.gradeRequirements[(i << 1) + 1]) {
					passed = false;
					break;
				}
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"等级不够，不能进入"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		// two ids give the allowed stage range, a single id blocks that stage
		if (this.filmIds != null) {
			if (this.filmIds.length != 1) {
				passed = false;
				for (int i = 0; i < this.filmIds.length; ++i) {
					// The test does not depend on i. For {3, 7}, stage range low 4 and high 6
					// passes, and high 8 fails; an empty array leaves passed false.
					if (StoryProgress.stageRange.high <= this.filmIds[1] && StoryProgress.stageRange.low >= this.filmIds[0]) {
						passed = true;
						break;
					}
				}
			} else if (StoryProgress.stageRange.high == this.filmIds[0]) {
				passed = false;
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"暂时不能进入!"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		if (this.equipRequirements != null) {
			Inventory inventory = this.game.game.getInventory();
			for (int i = 0; i < this.equipRequirements.length; ++i) {
				// Fails as soon as any row's count is below its seventh value.
				if (inventory.countItem(this.equipRequirements[i][0], this.equipRequirements[i][1], this.equipRequirements[i][2], this.equipRequirements[i][3], this.equipRequirements[i][4], this.equipRequirements[i][5])
						< this.equipRequirements[i][6]) {
					passed = false;
					break;
				}
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"不能进入!"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		if (this.usefabaoRequirements != null) {
			for (int i = 0; i < this.usefabaoRequirements.length >> 1; ++i) {
				Equipment[] slots = this.game.game.mapData.findMember(this.usefabaoRequirements[i << 1]).getEquipSlots();
				boolean found = false;
				for (int slot = 0; slot < slots.length; ++slot) {
					// Any one filled slot with the matching grade satisfies that member's pair.
					if (slots[slot] != null && slots[slot].grade == this.usefabaoRequirements[(i << 1) + 1]) {
						found = true;
						break;
					}
				}

				if (!found) {
					passed = false;
					break;
				}
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"不能进入!"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		if (this.goodRequirements != null) {
			Inventory inventory = this.game.game.getInventory();
			for (int i = 0; i < this.goodRequirements.length; ++i) {
				// For a row {1, 5, 3}, getCount(1, 5) must be at least 3.
				if (inventory.getCount(this.goodRequirements[i][0], this.goodRequirements[i][1]) < this.goodRequirements[i][2]) {
					passed = false;
					break;
				}
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"不能进入!"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		if (this.taoRequirements != null) {
			for (int i = 0; i < this.taoRequirements.length >> 1; ++i) {
				PlayerData member = this.game.game.mapData.findMember(this.taoRequirements[i << 1]);
				// Status must match exactly, not just reach a minimum.
				if (member.status != this.taoRequirements[(i << 1) + 1]) {
					passed = false;
					break;
				}
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"不能进入!"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		}

		System.out.println("sp_chuanfabao:" + GameEngine.chapter);
		// Runs only while chapter is 0. The item must be found and have locked set; on success
		// chapter becomes 1 and is saved, so the check does not repeat.
		if (this.needFabao == 1 && GameEngine.chapter == 0) {
			Equipment fabao = (Equipment)Inventory.findItem(1, 83);
			if (fabao == null || !fabao.locked) {
				passed = false;
			} else {
				GameEngine.chapter = 1;
				GameEngine.saveGlobals();
			}
		}

		if (!passed) {
			this.game.showDialogLines(new String[]{"请装备好法宝再出去！打开“菜单”，选择“装备”，把选框移动到“法宝”一栏，按5键进入“法宝选择”界面，找到“已获得”的法宝按5键就可以装备了"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		} else if (!this.checkAllEquipped()) {
			this.game.showDialogLines(new String[]{"请穿好所有装备再下山！打开“菜单”，选择“装备”，穿上所有装备。"});
			if (MapScene.mapId != 37) {
				this.bouncePlayer(actor);
			}

			return false;
		} else {
			return true;
		}
	}

	public static SwitchPoint[] loadPoints(MapScene game, int mapIndex) {
		String filePath = "/res/data/switchPoint/" + mapIndex + ".txt";
		ConfigReader config = ConfigReader.load(filePath);
		// The file lists count rows keyed "0", "1", and so on. Each row holds the icon file, x, y,
		// target map, target x, target y, and an optional state index.
		int count = config.getInt("count");

		SwitchPoint[] points = new SwitchPoint[count];

		frameImage = Assets.loadImage("/res/map/frame.png");
		wordsImage = Assets.loadImage("/res/map/words.png");
		wordsImage1 = Assets.loadImage("/res/map/words1.png");

		for (int i = 0; i < count; i++) {
			String[] data = config.getRow(i + "");

			Image iconImage = Assets.loadImage("/res/map/" + data[0]);
			int pointIndex = i;
			int x = Integer.parseInt(data[1]);
			int y = Integer.parseInt(data[2]);
			int targetMapId = Integer.parseInt(data[3]);
			int targetX = Integer.parseInt(data[4]);
			int targetY = Integer.parseInt(data[5]);
			// A missing seventh column gives -1, which skips loadState and leaves the point
			// without requirements.
			int state = data.length > 6 ? Integer.parseInt(data[6]) : -1;

			// Every point built here uses the key-activated constructor, with its index as the
			// label row.
			points[pointIndex] = new SwitchPoint(game, iconImage, x, y, targetMapId, targetX, targetY, pointIndex, state);
		}

		config.close();
		return points;
	}

	// Pushes the player back out of the switch point against the facing direction.
	private void bouncePlayer(GameState player) {
		// Direction 0 moves the player up 10 pixels, 1 down, 2 right and 3 left, and the camera
		// moves by the same amount. The down case also calls onDirectionKey(4), and any other
		// direction leaves the player in place.
		int direction = player.direction;
		if (direction != 0) {
			if (direction != 1) {
				if (direction != 2) {
					if (direction == 3) {
						player.setState(Walker.nothing);
						player.move(-10, 0);
						player.setState(Walker.nothing);
						this.game.moveCamera(-10, 0);
					}
				} else {
					player.setState(Walker.nothing);
					player.move(10, 0);
					player.setState(Walker.nothing);
					this.game.moveCamera(10, 0);
				}
			} else {
				player.setState(Walker.nothing);
				player.move(0, 10);
				player.onDirectionKey(4);
				this.game.moveCamera(0, 10);
			}
		} else {
			player.setState(Walker.nothing);
			player.move(0, -10);
			player.setState(Walker.nothing);
			this.game.moveCamera(0, -10);
		}
	}
}
