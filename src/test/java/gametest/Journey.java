package gametest;

import com.GameMenu;
import com.GameScreen;
import com.MapScene;

/**
 * Steps a player takes again and again: from the title menu into a new game on map 1, through its
 * door to map 2, and walking the player there.
 */
final class Journey {

	private Journey() {
	}

	/** The map scene being played, or null while none is shown. */
	static MapScene map() {
		return GameScreen.gameSession == null ? null : GameScreen.gameSession.stage;
	}

	/**
	 * On the map, opens the player menu with the left soft key and chooses side-menu entry
	 * (0 关闭 ... 6 返回标题) with down and fire.
	 */
	static void menuEntry(int entry) {
		Play.key(Play.LEFT_SOFT);
		for (int i = 0; i < entry; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(Play.FIRE);
	}

	/**
	 * Waits for the title menu, chooses 开始游戏 (the first entry) and waits until map 1 is shown
	 * with the player on it, past its black intro frames.
	 */
	static MapScene startNewGame() {
		Play.waitFor("the title menu", new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == 1;
			}
		});
		Play.key(Play.FIRE);
		Play.waitFor("map 1 with the player", new Play.Condition() {
			public boolean holds() {
				MapScene map = map();
				return map != null && map.player != null && MapScene.mapId == 1 && map.introTimer > 16;
			}
		});
		return map();
	}

	/**
	 * From a new game on map 1: along the left wall up to the door (12,48) there, and through it
	 * to map 2, where the player stands at the door's target (60,220).
	 */
	static MapScene toMap2() {
		startNewGame();
		return throughMap1Door();
	}

	/** On map 1: along the left wall up to its door, and through it to map 2. */
	static MapScene throughMap1Door() {
		walk(Play.LEFT, 1000);
		return throughDoor(Play.UP, 2);
	}

	/**
	 * Holds a direction key until a door takes the player to map mapId, lets it go there (a key
	 * still held would walk the player on), and waits for that map with the player on it.
	 */
	static MapScene throughDoor(int keyCode, final int mapId) {
		Play.press(keyCode);
		Play.waitFor("a door to map " + mapId, new Play.Condition() {
			public boolean holds() {
				return MapScene.mapId == mapId;
			}
		});
		Play.release(keyCode);
		Play.waitFor("map " + mapId + " with the player", new Play.Condition() {
			public boolean holds() {
				MapScene map = map();
				return map != null && map.player != null && map.introTimer > 16;
			}
		});
		return map();
	}

	/** The first line of the message box open on the map (its content is private to the box). */
	static String dialogLine(MapScene map) {
		try {
			Object box = field(map, "dialog");
			Object content = field(box, "content");
			return ((String[]) field(content, "labels"))[0];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Holds a direction key until the player has walked at least distance pixels along it (or
	 * stopped: a wall), then releases it. Returns the distance walked.
	 */
	static int walk(final int keyCode, int distance) {
		final MapScene map = map();
		final int startX = map.player.x;
		final int startY = map.player.y;
		Play.press(keyCode);
		int walked = 0;
		int still = 0;
		int last = -1;
		long end = System.currentTimeMillis() + 10000;
		while (walked < distance && still < 5 && System.currentTimeMillis() < end) {
			Play.frames(1);
			walked = Math.abs(map.player.x - startX) + Math.abs(map.player.y - startY);
			still = walked == last ? still + 1 : 0;
			last = walked;
		}
		Play.release(keyCode);
		return Math.abs(map.player.x - startX) + Math.abs(map.player.y - startY);
	}
}
