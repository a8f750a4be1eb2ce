/*
 * Runs the overworld map: it loads in ordered steps, then moves, draws and takes input for the
 * player, NPCs, switch points and enemies. startLoad must run steps 0, 1 and 2 in that order,
 * because step 1 uses the player from step 0 and step 2 uses the map and tileMap from step 1. The
 * state field picks the mode. 1 is free walking, 2 is a PlayerScreen sub screen and 3 is a
 * LevelHolder sequence, and tick, paint and handleKey all switch on it. An open dialog or talk
 * takes keys before the mode does. Static camera, saved position and event fields carry over
 * between instances.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Actor;
import unnamed.Assets;
import unnamed.ConfigReader;
import unnamed.DialogBox;
import unnamed.DialogScreen;
import unnamed.GameState;
import unnamed.MessageContent;
import unnamed.PlayerScreen;
import unnamed.PointerListener;
import unnamed.RecordStore;
import unnamed.SceneController;
import unnamed.TalkScript;
import unnamed.Walker;

public final class MapScene implements Screen, Playable, Drawable,
		PointerListener, SceneController {

	/**
	 * Top-left corner of the 240x320 viewport, in map pixels; drawMap copies it into the tileMap
	 * offsets.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Written by unload and read back by startLoad step 0; a savedX of 0 counts as no saved
	 * position, so a saved x of exactly 0 is never restored.
	 */
	public static int savedX = 0, savedY = 0, savedDir = 0;
	/**
	 * 1 walking, 2 sub screen, 3 sequence; set by enterMode, exitScene and transition.
	 */
	public int state = 1;

	/**
	 * While either flag is set, that overlay gets keys first and enemy AI is paused.
	 */
	public boolean hasDialog, hasTalk;
	private static boolean showLabel = true;

	public MapData map;
	public GameEngine game;
	public static int mapId = 5;

	public GameState player;
	private SwitchPoint[] switchPoints;
	public Actor[] npcs;

	private RecordStore storyTrigger;

	private LevelHolder filmManager;
	private DialogScreen talkManager;
	/**
	 * Kept static because variant 2 picks its event from the previous eventId.
	 */
	private static int eventId;
	private static int variant;
	public static int currentEvent;
	/**
	 * Counts 0..500 and wraps to 0; NPC and actor animation advances on every third value.
	 */
	private int frameCount;

	private Monster[] enemies;

	private boolean fading = true;
	/**
	 * Grows by one per tick while fading; drawTransition uses it as the inset of each revealed
	 * square.
	 */
	private int fadeStep;
	private int transitionType;

	private Image wordsImage;
	private PlayerScreen subScene;
	public Stage tileMap;
	private DialogBox dialog;

	private static int returnState;
	/**
	 * Counts drawTransition calls; talk portraits are painted only after it passes 16.
	 */
	public int introTimer;

	/** The party's HP and MP on the map, seeded by GameEngine.enterMap. */
	public static int hp, mp, maxHp, maxMp;

	private String[] saveFileNames = { "", "caodi.bin", "caodi.bin",
			"caodi.bin", "caodi.bin" };

	public MapScene(GameEngine gameEngine) {
		game = gameEngine;
	}

	/**
	 * Moves the camera by a delta and keeps it inside [0, width-240] x [0, height-320] when the
	 * map is larger than the screen. Example: width 480, cameraX 230, cx 20 gives 250, which is
	 * clamped to 240.
	 */
	public final void moveCamera(int cx, int cy) {
		// The add only runs when the camera is short of the right edge or moving left, and a
		// negative result is floored at 0.
		if ((cameraX < map.width - 240 || cx < 0) && (cameraX += cx) < 0)
			cameraX = 0;

		if ((cameraY < map.height - 320 || cy < 0) && (cameraY += cy) < 0)
			cameraY = 0;

		int x = cameraX;
		int y = cameraY;
		if (x < 0 && map.width - 240 > 0)
			x = 0;
		if (x > map.width - 240 && map.width - 240 > 0)
			x = map.width - 240;
		cameraX = x;
		if (y < 0 && map.height - 320 > 0)
			y = 0;
		if (y > map.height - 320 && map.height - 320 > 0)
			y = map.height - 320;
		cameraY = y;

	}

	/**
	 * Returns false after steps 0 and 1 and true from step 2 or any higher step.
	 */
	public final boolean startLoad(int step) {
		switch (step) {
		case 0:
			// A continue restores the map from the save and loads globals, then clears the flag so
			// later loads take the enterMap path.
			if (GameEngine.continueFromSave) {
				game.restoreMap(this);
				GameEngine.loadGlobals();
				GameEngine.initialized = true;
				GameEngine.continueFromSave = false;
			} else {
				game.enterMap(this);
			}
			player = game.mapData.getLeader();
			if (savedX != 0) {
				player.setPosition(savedX, savedY);
				player.setDirection(savedDir);
				player.setState(Walker.nothing);
			}
			npcs = Actor.loadNpcs(this, mapId);
			storyTrigger = new RecordStore(this);
			storyTrigger.attach(this);
			// Maps 36 and 37 build their points in code. Other maps read a count and one row per
			// point from a text file. Each row needs five ints, and a sixth is optional and
			// defaults to -1.
			if (mapId == 36 || mapId == 37) {
				switchPoints = SwitchPoint.loadPoints(this, mapId);
			} else {
				Image doorImage = Assets.loadImage("/res/map/misc/point.png");
				ConfigReader dataFile = ConfigReader.load("/res/data/switchPoint/"
								+ mapId + ".txt");
				int count = dataFile.getInt("count");
				SwitchPoint[] points = new SwitchPoint[count];
				for (int i = 0; i < count; i++) {
					int[] items = dataFile.getIntArray("" + i);
					points[i] = new SwitchPoint(this, doorImage, items[0],
							items[1], items[2], items[3], items[4],
							items.length > 5 ? items[5] : -1);
				}
				dataFile.close();
				switchPoints = points;
			}
			for (int i = 0; i < switchPoints.length; i++) {
				switchPoints[i].setListener(this);
			}

			wordsImage = Assets.loadImage("/res/ui/words.png");
			return false;
		case 1:
			tileMap = new Stage();
			map = MapData.load(mapId, tileMap);
			// occasionally reroll the map event variant
			int p = Assets.randomBetween(0, 100);
			if (p <= 20) {
				variant = Assets.randomBetween(0, 2);
			}
			ConfigReader mapData = ConfigReader.load("/res/data/mapinfo.txt");
			// The map's "w" entry picks the event family: 0 gives 1000, 1 gives 1000/1001/1002, 2
			// gives 1000/1004/1005. Variant 0 and unknown variants leave the labelled switch
			// early, so currentEvent is not set and freezeObjects is skipped.
			mapInfo: switch (mapData.getInt("w" + mapId)) {
			case 0:
				eventId = 1000;
				break;
			case 1:
				switch (variant) {
				case 0:
					eventId = 1000;
					break mapInfo;
				case 1:
					eventId = 1001;
					break;
				case 2:
					// Variant 2 alternates: a previous 1000 becomes 1001, anything else becomes
					// 1002. Two loads in a row therefore go 1001 then 1002.
					if (eventId == 1000) {
						eventId = 1001;
					} else {
						eventId = 1002;
					}
					break;
				default:
					break mapInfo;
				}
				currentEvent = eventId;
				freezeObjects();
				break;
			case 2:
				switch (variant) {
				case 0:
					eventId = 1000;
					break mapInfo;
				case 1:
					eventId = 1004;
					break;
				case 2:
					if (eventId == 1000) {
						eventId = 1004;
					} else {
						eventId = 1005;
					}
					break;
				default:
					break mapInfo;
				}
				currentEvent = eventId;
				freezeObjects();
				break;
			}
			mapData.getInt("f" + mapId);

			// center the camera on the player, clamped to the map
			if (player.isVisible()) {
				// Centre the viewport (240x320) on the player's position.
				cameraX = player.x - 120;
				cameraY = player.y - 160;

				if (player.x + player.getWidth() > cameraX + 240) {
					cameraX = player.x - 120;
				}

				if (player.y + player.getHeight() > cameraY + 320) {
					cameraY = player.y - 160;
				}

				// The + binds before >>, so this is (width-240)>>1. A map narrower than the screen
				// gets a negative offset that centres it; width 200 gives -20.
				if (240 > map.width) {
					cameraX = -240 + map.width >> 1;
				} else {
					if (cameraX < 0) {
						cameraX = 0;
					}
					if (cameraX + 240 > map.width) {
						cameraX = map.width - 240;
					}
				}

				if (320 > map.height) {
					cameraY = -320 + map.height >> 1;
				} else {
					if (cameraY < 0) {
						cameraY = 0;
					}
					if (cameraY + 320 > map.height) {
						cameraY = map.height - 320;
					}
				}

				// The edge check and clamp are run a second time, so a player still off-screen
				// after the first clamp is recentred and clamped again.
				if (player.x + player.getWidth() > cameraX + 240) {
					cameraX = player.x - 120;
				}

				if (player.y + player.getHeight() > cameraY + 320) {
					cameraY = player.y - 160;
				}

				if (240 > map.width) {
					cameraX = -240 + map.width >> 1;
				} else {
					if (cameraX < 0) {
						cameraX = 0;
					}
					if (cameraX + 240 > map.width) {
						cameraX = map.width - 240;
					}
				}

				if (320 > map.height) {
					cameraY = -320 + map.height >> 1;
				} else {
					if (cameraY < 0) {
						cameraY = 0;
					}
					if (cameraY + 320 > map.height) {
						cameraY = map.height - 320;
					}
				}
			}

			return false;
		case 2:
			// The player, NPCs and switch points go into the map layer's sprite list before the
			// layer is handed to tileMap; enemies are added to tileMap directly.
			map.layer.addSprite(this.player);
			if (npcs != null) {
				for (int i = 0; i < npcs.length; i++) {
					this.map.layer.addSprite(npcs[i]);
				}
			}
			if (switchPoints != null) {
				for (int i = 0; i < switchPoints.length; i++) {
					this.map.layer.addSprite(switchPoints[i]);
				}
			}

			tileMap.setTileMap(map.layer);
			System.currentTimeMillis();
			enemies = Monster.loadMonsters(this, mapId);
			if (enemies != null) {
				for (int i = 0; i < enemies.length; i++) {
					// A savedState entry of 1 for an enemy's spawn index loads that enemy
					// inactive.
					if (game.savedState[enemies[i].spawnIndex] == 1) {
						enemies[i].setActive(false);
					}
					tileMap.addSprite(enemies[i]);
				}
			}

			// Picks the reveal style handled by drawTransition's switch.
			transitionType = Assets.randomBelow(3);
			return true;
		default:
			return true;
		}

	}

	/**
	 * An open dialog takes the key first, then an active talk, then the current mode.
	 */
	public final boolean handleKey(int i) {
		if (hasDialog)
			return dialog.handleKey(i);
		if (hasTalk && talkManager != null)
			return talkManager.handleKey(i);
		switch (this.state) {
		case 1:
			switch (i) {
			case 12:
				GameScreen.setAllEnabled(true);
				break;
			case 11:
				return false;
			// Key 17 opens the sub screen, and the key still goes on to the player handler below.
			case 17:
				this.enterMode(2, 0);
			}

			// A key the player takes returns false, while one taken by an NPC or switch point
			// returns true.
			if (player.handleKey(i)) {
				GameEngine.log("state" + state);
				return false;
			}

			if (npcs != null) {
				for (int j = 0; j < npcs.length; j++) {
					if (npcs[j] != null && npcs[j].isVisible()) {
						if (npcs[j].handleKey(i))
							return true;
					}
				}
			}

			if (switchPoints != null) {
				for (int j = 0; j < switchPoints.length; j++) {
					if (switchPoints[j] != null && switchPoints[j].isVisible()) {
						if (switchPoints[j].onAction(i, player))
							return true;
					}
				}
			}
			break;
		case 2:
			subScene.handleKey(i);
			break;
		case 3:
			filmManager.handleKey(i);
			break;
		}

		return false;
	}

	/**
	 * In state 1 a release the player does not take falls through to the sub screen branch, which
	 * does nothing while subScene is null.
	 */
	public final boolean handleRelease(int key) {
		switch (this.state) {
		case 1:
			if (player.handleRelease(key)) {
				return false;
			}

		case 2:
			if (subScene != null) {
				subScene.handleRelease(key);
			}
			break;
		}

		return false;
	}

	public final boolean handleDrag(int x, int y) {
		return false;
	}

	public final void tick() {
		// Order per tick: NPC animation frames, player, NPC logic, overlays, then the mode's own
		// work.
		this.frameCount = (frameCount >= 500) ? 0 : frameCount + 1;

		Actor npc;
		if (npcs != null && (npcs.length != 0)) {
			for (int i = 0; i < npcs.length; i++) {
				npc = npcs[i];
				if (this.frameCount % 3 == 0) {
					npc.animate();
				}
			}
		}

		if (player != null) {
			this.player.tick();
		}

		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				npc = npcs[i];

				if (npc != null && npc.isVisible()) {
					npc.tick();
				}
			}
		}

		if (hasDialog) {
			dialog.tick();
		}

		if (hasTalk && talkManager != null) {
			talkManager.tick();
		}

		switch (state) {
		case 1:
			try {
				// Any NullPointerException thrown during the story trigger update is swallowed.
				if (GameState.stageInfo != null)
					storyTrigger.update();
			} catch (NullPointerException e) {
			}
			if (fading) {
				fadeStep++;
			}

			// Stepping onto a switch point ends the tick early, so enemies skip their update that
			// frame.
			for (int i = 0; i < switchPoints.length; i++) {
				if (this.switchPoints[i].checkWalkOn(this.player)) {
					return;
				}
			}

			// Enemy activity is recomputed every tick from savedState, so a spawn marked 1
			// elsewhere is deactivated on the next tick. AI stays frozen while any overlay is up.
			if (this.enemies != null && !hasDialog && !hasTalk) {
				for (int i = 0; i < enemies.length; i++) {
					if (game.savedState[enemies[i].spawnIndex] == 1) {
						enemies[i].setActive(false);
					} else {
						enemies[i].setActive(true);
						enemies[i].updateAi();
					}
				}
			}

			break;
		case 3:
			// During a sequence, enemies are held inactive and the LevelHolder advances.
			for (int i = 0; i < switchPoints.length; i++) {
				switchPoints[i].animate();
			}
			if (enemies != null) {
				for (int i = 0; i < enemies.length; i++) {
					enemies[i].setActive(false);
				}
			}
			if (fading) {
				fadeStep++;
			}
			filmManager.update();
			break;
		}

	}

	public final TileMap getSpriteLayer() {
		return this.map.layer;
	}

	/**
	 * Clears the screen, draws the map layers for the mode, then the overlays. An open dialog is
	 * drawn last and returns early, so talk portraits are skipped that frame.
	 */
	public final void paint(Graphics g) {
		Assets.clearScreen(g, 0);
		switch (state) {
		case 1:
			drawMap(g);
			drawTransition(g);
			break;
		case 2:
			drawMap(g);
			if (subScene != null) {
				subScene.paint(g);
			}
			break;
		case 3:
			drawMap(g);
			drawTransition(g);
			if (filmManager != null) {
				filmManager.paint(g);
			}
			break;
		}
		if (hasDialog) {
			dialog.paint(g);
			return;
		}

		if (hasTalk && introTimer > 16) {
			Actor actor;
			if (filmManager != null) {
				if (!filmManager.getRunner().getActors().isEmpty()) {
					for (int i = 0; i < filmManager.getRunner().getActors()
							.size(); i++) {
						if (this.frameCount % 3 == 0) {
							((Actor) filmManager.getRunner().getActors()
									.elementAt(i)).animate();
						}
						int actorId = ((Actor) filmManager.getRunner().getActors()
								.elementAt(i)).getFrameIndex();
						// Actors whose frame index is in this set are still animated but not
						// drawn.
						if (actorId != 7 && actorId != 8 && actorId != 19
								&& actorId != 22 && actorId != 28
								&& actorId != 29 && actorId != 32
								&& actorId != 33) {
							actor = ((Actor) filmManager.getRunner().getActors()
									.elementAt(i));
							actor.drawFace(g);
						}
					}

				}
			}
			if (filmManager != null) {
				for (int i = 0; i < filmManager.getRunner().getSprites().length; i++) {
					if (filmManager.getRunner().getSprites()[i] != null)
						filmManager.getRunner().getSprites()[i].drawFace(g);
				}
			}
			if (talkManager != null) {
				talkManager.paint(g);
			}
		}
	}

	/**
	 * Draw order is tiles, switch points, NPCs, the words strip, the player, then the map name
	 * label, so the label sits above everything.
	 */
	private final void drawMap(Graphics g) {
		tileMap.offsetX = cameraX;
		tileMap.offsetY = cameraY;
		tileMap.paint(g);

		Actor npc;
		SwitchPoint switchPoint;
		if (switchPoints != null) {
			for (int i = 0; i < switchPoints.length; i++) {
				switchPoint = switchPoints[i];
				if (switchPoint != null && switchPoint.isVisible()) {
					switchPoint.render(g);
				}
			}
		}
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				npc = npcs[i];
				if (npc != null && npc.isVisible()) {
					npc.drawFace(g);
				}
			}
		}

		// Draws the top half of words.png flush with the bottom of the 320-pixel screen, only
		// while walking with no overlay.
		if (state != 3 && !hasTalk && !hasDialog) {
			g.drawRegion(wordsImage, 0, 0, wordsImage.getWidth(),
					wordsImage.getHeight() / 2, 0, 0, 320
							- wordsImage.getHeight() / 2, 0);
		}

		player.drawFace(g);

		// map name label in the top-left corner
		if (showLabel) {
			String name = map.getName();
			// The label box is 20 pixels wider than the name and 8 taller than the font; the text
			// is inset 10,4, and the colour is restored afterwards.
			int x = 0, y = 0, width = Assets.font.stringWidth(name) + 20, height =
					Assets.fontHeight + 8, oldColor = g.getColor();

			g.setColor(0x0C1B69);
			g.fillRect(x, y, width, height);
			g.setColor(0xF89911);
			g.drawRect(x, y, width, height);
			g.setColor(0xffffff);
			g.drawString(name, x + 10, y + 4, Graphics.TOP | Graphics.LEFT);
			g.setColor(oldColor);
		}
	}

	public final int getMapWidth() {
		return this.map.width;
	}

	public final int getMapHeight() {
		return this.map.height;
	}

	/**
	 * Without an initialized game the position and camera are zeroed. Otherwise the player
	 * position is kept unless gameMode is 3, for startLoad to restore.
	 */
	public final void unload() {
		if (!GameEngine.initialized) {
			savedX = savedY = savedDir = cameraX = cameraY = 0;
		} else {
			if (GameScreen.gameMode != 3) {
				savedX = player.x;
				savedY = player.y;
				savedDir = player.direction;
			}
		}
		game.mapData.saveFormation();
		this.tileMap = null;
		System.gc();
	}

	public final void activate() {
		GameEngine.switchToStage();
	}

	/**
	 * A second call while a dialog is open ignores the new content but still turns keys off.
	 */
	public final void showDialog(MessageContent content) {
		if (dialog == null) {
			dialog = new DialogBox();
			dialog.setContent(content);
			dialog.setListener(this);

			hasDialog = true;
		}

		GameScreen.setKeyEnabled(false);
	}

	public final void showDialogLines(String[] line) {
		MessageContent content = new MessageContent();
		content.setLabels(line);
		showDialog(content);
	}

	public final void showDialogSilently(String[] tips, byte byte0) {
	}

	public final void dismissDialog() {
		this.closeDialog();
	}

	/**
	 * facing 0-2 applies the animation to the player, or to the first visible NPC with that frame
	 * index. facing 3-4 also covers every matching sequence actor and sprite. The id 1000 always
	 * means the player, and other facing values do nothing.
	 */
	public final void triggerEvent(int targetNpcId, int animType, int facing) {
		switch (facing) {
		case 0:
		case 1:
		case 2:
			if (targetNpcId == 1000) {
				player.setFace(true, animType);
			} else if (player.getFrameIndex() == targetNpcId) {
				player.setFace(true, animType);
			} else if (npcs != null) {
				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i] != null && npcs[i].isVisible()
							&& npcs[i].getFrameIndex() == targetNpcId) {
						npcs[i].setFace(true, animType);
						return;
					}
				}
			}
			break;
		case 3:
		case 4:
			if (targetNpcId == 1000) {
				player.setFace(true, animType);
			} else if (player.getFrameIndex() == targetNpcId) {
				player.setFace(true, animType);
			} else {
				Vector actors = filmManager.getRunner().getActors();
				GameState players[] = filmManager.getRunner().getSprites();
				for (int i = 0; i < actors.size(); i++) {
					// Sequence actors and sprites are not checked for visibility, and every match
					// is changed.
					if (((Actor) actors.elementAt(i)).getFrameIndex() == targetNpcId) {
						((Actor) actors.elementAt(i)).setFace(true, animType);
					}
				}
				for (int i = 0; i < players.length; i++) {
					if (players[i] != null && players[i].getFrameIndex() == targetNpcId) {
						players[i].setFace(true, animType);
					}
				}
				if (npcs != null) {
					for (int i = 0; i < npcs.length; i++) {
						if (npcs[i] != null && npcs[i].isVisible()
								&& npcs[i].getFrameIndex() == targetNpcId) {
							npcs[i].setFace(true, animType);
							return;
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Clears the face animation. Only the id 1000 and an NPC match return early; a match on the
	 * player's own frame index also goes on into the sequence search.
	 */
	public final void faceNpc(int targetNpcId) {
		GameEngine.log("npcID" + targetNpcId + "faceType");
		if (targetNpcId == 1000) {
			player.setFace(false, 0);
			return;
		} else if (player.getFrameIndex() == targetNpcId) {
			player.setFace(false, 0);
		} else if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				if (npcs[i] != null && npcs[i].isVisible()
						&& npcs[i].getFrameIndex() == targetNpcId) {
					npcs[i].setFace(false, 0);
					return;
				}
			}
		}
		if (filmManager != null) {
			Vector actors = filmManager.getRunner().getActors();
			GameState players[] = filmManager.getRunner().getSprites();
			for (int i = 0; i < actors.size(); i++) {
				if (((Actor) actors.elementAt(i)).getFrameIndex() == targetNpcId) {
					((Actor) actors.elementAt(i)).setFace(false, 0);
				}
			}
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null && players[i].getFrameIndex() == targetNpcId) {
					players[i].setFace(false, 0);
				}
			}
		}
	}

	/**
	 * Passes when the stage targets this map or targets 0; with no stage info it fails.
	 */
	public final boolean isOnStageMap() {
		if (GameState.stageInfo != null && mapId == GameState.stageInfo.targetMap) {
			return true;
		}
		if (GameState.stageInfo != null && GameState.stageInfo.targetMap == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Bounds are exclusive {minX, minY, maxX, maxY}. Example: bounds {10,20,100,200} with the
	 * player at (50,20) fails because y must exceed 20. Null bounds or no stage info pass.
	 */
	public final boolean isInStageBounds() {
		if (GameState.stageInfo != null) {
			if (GameState.stageInfo.bounds == null) {
				return true;
			}
			boolean flag = player.x > GameState.stageInfo.bounds[0]
					& player.x < GameState.stageInfo.bounds[2]
					& player.y > GameState.stageInfo.bounds[1]
					& player.y < GameState.stageInfo.bounds[3];
			if (flag) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Passes when no stage is set, when requiredHp is 0, or when HP is at least requiredHp.
	 */
	public final boolean isHpRequirementMet() {
		if (GameState.stageInfo != null) {
			if (GameState.stageInfo.requiredHp == 0) {
				return true;
			}
			if (this.player.playerData.getHp() < GameState.stageInfo.requiredHp) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Passes on a matching exit code or a requiredExit of 0; with no stage info it fails.
	 */
	public final boolean isExitCodeMet() {
		if (GameState.stageInfo != null
				&& GameState.exitCode == GameState.stageInfo.requiredExit) {
			return true;
		}
		if (GameState.stageInfo != null
				&& GameState.stageInfo.requiredExit == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the sub screen and picks the mode to return to. A pending returnState of 3 sends it
	 * back to the sequence once, then is reset to -1.
	 */
	public final void exitScene() {
		if (subScene != null) {
			subScene.clearPanels();
			subScene = null;
		}
		if (returnState == 3) {
			state = 3;
			GameEngine.log("return to flash");
			returnState = -1;
		} else if (TalkScript.currentType == 3) {
			state = 3;
		} else {
			state = 1;
		}
		GameScreen.setAllEnabled(true);
		GameScreen.setInputEnabled(true);
		GameScreen.setKeyEnabled(true);
		Runtime.getRuntime().gc();
	}

	/**
	 * Mode 2 builds a fresh PlayerScreen with input turned off during setup. Other modes only
	 * change state.
	 */
	public final void enterMode(int mode, int subSceneState) {
		switch (mode) {
		case 1:
			break;
		case 2:
			GameScreen.setAllEnabled(false);
			subScene = new PlayerScreen(this);
			subScene.setIndex(subSceneState);
			subScene.changeState(subSceneState);
			GameScreen.setAllEnabled(true);
			break;
		default:
			break;
		}
		// state takes the mode as given, so enterMode(3, ...) enters the sequence mode.
		state = mode;
	}

	/**
	 * The talk script is loaded from talk<id>.txt and given the current state; any open dialog is
	 * released so the two overlays never run together.
	 */
	public final void startTalk(int talkId) {
		talkManager = new DialogScreen(game);
		talkManager.setSceneController(this);
		talkManager.enter(TalkScript.load("/res/data/talk/talk" + talkId + ".txt"),
				this.state, talkId);
		hasTalk = true;
		if (hasDialog) {
			hasDialog = false;
			if (dialog != null) {
				dialog.release();
				dialog = null;
			}
		}
		GameScreen.setKeyEnabled(false);
	}

	/**
	 * Ends a talk and routes by (mode, ret). (1, ret>=0) opens the sub screen and (3, ret<0)
	 * enters the sequence. (3, ret>0) opens the sub screen and marks a return to the sequence; for
	 * example (3, 5) comes back to state 3 through exitScene. (2, ret<0) sets state 2 without a
	 * new sub screen, and the rest go to walking, including (3, 0).
	 */
	public final void transition(int mode, int ret) {
		if (ret >= 0 && mode == 1) {
			enterMode(2, ret);
		} else if (mode == 3 && ret < 0) {
			GameEngine.log("return flash");
			enterMode(3, ret);
		} else if (mode == 3 && ret > 0) {
			returnState = 3;
			enterMode(2, ret);
		} else if (mode == 2 && ret < 0) {
			state = 2;
		} else {
			enterMode(1, ret);
		}
		player.setFace(false, 0);
		if (talkManager != null) {
			talkManager.unload();
			talkManager = null;
		}
		this.hasTalk = false;
		GameScreen.setKeyEnabled(true);
	}

	public final void loadStageScene() {
		filmManager = new LevelHolder(this, GameState.stageInfo);
	}

	/**
	 * A type 4 talk's second state value becomes the exit code that a story stage's requiredExit
	 * waits for.
	 */
	public final void applyStateValue(int value) {
		GameState.exitCode = value;
	}

	public final void destroyFilmManager() {
		GameEngine.log("destoryFilmManager");
		// Returns to walking mode before the LevelHolder is released.
		enterMode(1, -1);
		filmManager.release();
		filmManager = null;
		System.gc();
	}

	/**
	 * Returns the first NPC with that frame index, whether or not it is visible, or null when
	 * there are no NPCs or no match.
	 */
	public final Actor findNpcById(int npcId) {
		if (npcs == null) {
			return null;
		}
		for (int i = 0; i < npcs.length; i++) {
			if (npcs[i].getFrameIndex() == npcId) {
				return npcs[i];
			}
		}
		return null;
	}

	/**
	 * A dialog must be open; with a null dialog, release() throws a NullPointerException.
	 */
	public final void closeDialog() {
		hasDialog = false;
		dialog.release();
		dialog = null;
		Runtime.getRuntime().gc();
		GameScreen.setKeyEnabled(true);
	}

	// black screen for the first frames, then a tile-wise reveal
	private void drawTransition(Graphics g) {
		introTimer++;
		int color = g.getColor();
		// Calls 1-9 paint the screen black, and calls 10-12 start the reveal.
		if (introTimer < 10) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(color);
		} else if (introTimer < 13) {
			fading = true;
		}
		g.setColor(0);
		switch (transitionType) {
		case 0:
			if (fading) {
				// The screen is split into 16x16 cells, and each is filled with a black square
				// inset by fadeStep on every side. With fadeStep 3 a cell gets a 10x10 square at
				// +3,+3. The 21x16 grid covers 240x336.
				for (int i = 20; i >= 0; i--) {
					for (int j = 15; j >= 0; j--) {
						g.fillRect(j * 16 + fadeStep, i * 16 + fadeStep,
								16 - (fadeStep << 1), 16 - (fadeStep << 1));
					}
				}
				// At fadeStep 8 the squares reach zero size, so the reveal stops and the step
				// resets.
				if ((fadeStep << 1) >= 16) {
					fadeStep = 0;
					fading = false;
				}
			}
			break;
		case 1:
			if (fading) {
				for (int i = 20; i >= 0; i--) {
					for (int j = 15; j >= 0; j--) {
						// Style 1 fills vertical strips that narrow from both sides.
						g.fillRect(j * 16 + fadeStep, i * 16, 16 - (fadeStep << 1), 320);
					}
				}
				if ((fadeStep << 1) >= 16) {
					fadeStep = 0;
					fading = false;
				}
			}
			break;

		case 2:
			if (fading) {
				for (int i = 20; i >= 0; i--) {
					for (int j = 15; j >= 0; j--) {
						// Style 2 fills horizontal bands that thin from top and bottom.
						g.fillRect(j * 16, i * 16 + fadeStep, 240, 16 - (fadeStep << 1));
					}
				}
				if ((fadeStep << 1) >= 16) {
					fadeStep = 0;
					fading = false;
				}
			}
			break;
		}
	}

	/**
	 * Runs only when an event variant is applied, and hides map elements whose index is 0, 6, 9,
	 * 10, 11 or 12.
	 */
	private void freezeObjects() {
		for (int i = 0; i < map.elements.length; i++) {
			if (map.elements[i] == null)
				continue;
			switch (map.elements[i].index) {
			case 0:
			case 10:
			case 11:
			case 12:
			case 6:
			case 9:
				map.elements[i].setVisible(false);
				break;
			}
		}
	}

}
