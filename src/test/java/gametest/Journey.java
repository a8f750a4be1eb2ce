package gametest;

import com.GameMenu;
import com.GameScreen;
import com.MapScene;

/**
 * Steps a player takes again and again: from the title menu into a new game on map 1, and walking
 * the player there.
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
