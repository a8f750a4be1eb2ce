package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.MapScene;

import unnamed.Actor;
import unnamed.GameState;

@RunWith(HostRunner.class)
public class NewGameTest {

	/**
	 * 开始游戏 loads map 1 with the player at the new-game position; held arrow keys walk it, the
	 * view follows to the map's edge, and the room's walls stop it, also when it walks along one.
	 */
	@Test
	public void newGameShowsMap1AndTheWallsStopThePlayer() {
		MapScene map = Journey.startNewGame();
		GameState player = map.player;
		assertEquals(120, player.x);
		assertEquals(160, player.y);
		assertEquals(0, MapScene.cameraY);

		// More than 200 px down means the walk ran to the room's wall, not to a short stop.
		assertTrue(Journey.walk(Play.DOWN, 1000) > 200);
		// The +1 gives the first pixel below the box. Tiles are 12 px, and layer 3 is checked for
		// blocking tiles.
		int below = player.getTop(0) + player.getBoundHeight(0) + 1;
		assertTrue("a blocking tile right below the stopped player",
				map.map.layer.getTile(player.getLeft(0) / 12, below / 12, 3) != 0);
		// The view followed down to the map's lower edge.
		assertEquals(map.getMapHeight() - 320, MapScene.cameraY);
		// Against the wall no step is taken at all.
		assertEquals(0, Journey.walk(Play.DOWN, 6));

		assertTrue(Journey.walk(Play.RIGHT, 1000) > 150);
		int right = player.getLeft(0) + player.getBoundWidth(0) + 1;
		assertTrue("a blocking tile right of the stopped player",
				map.map.layer.getTile(right / 12, player.getTop(0) / 12, 3) != 0);
		assertEquals(1, map.state);
	}

	/**
	 * Fire away from the elder does nothing; beside him it starts his talk: speech, the player's
	 * answer, narration, then a choice whose second option leads to its own two lines and the end,
	 * after which the player walks again.
	 */
	@Test
	public void talkWithTheElderRunsThroughItsChoiceToTheEnd() {
		MapScene map = Journey.startNewGame();
		Actor elder = map.npcs[0];
		// At the new-game position the elder is out of reach.
		Play.key(Play.FIRE);
		assertFalse(map.hasTalk);

		// The player ends 18 px left of the elder and 12 px below him, within talking reach.
		Journey.walk(Play.RIGHT, elder.x - 18 - map.player.x);
		Journey.walk(Play.UP, map.player.y - elder.y - 12);
		Play.key(Play.FIRE);
		assertTrue(map.hasTalk);
		Play.key(Play.FIRE);
		Play.key(Play.FIRE);
		Play.key(Play.FIRE);
		// the choice: down to the second option, fire to take it
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertTrue(map.hasTalk);
		Play.key(Play.FIRE);
		assertTrue("the second option's answer is followed by a narration line", map.hasTalk);
		Play.key(Play.FIRE);
		assertFalse(map.hasTalk);
		assertEquals(1, map.state);
		assertTrue(Journey.walk(Play.DOWN, 6) > 0);
	}
}
