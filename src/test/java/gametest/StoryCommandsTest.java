package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameScreen;
import com.GameScreen2;
import com.MapScene;
import com.ScriptRunner;

import unnamed.Actor;
import unnamed.GameState;
import unnamed.Walker;

/** The script commands the shipped scenes do not use, played from test scripts 901-908. */
@RunWith(HostRunner.class)
public class StoryCommandsTest {

	/**
	 * set_player_pos and set_npcs_pos place; npcs_walk walks two NPCs along paths of different
	 * lengths and ends when both are at their last points; player_walk_to; role_stop stands the
	 * player.
	 */
	@Test
	public void walking() {
		MapScene map = Journey.startNewGame();
		Scenes.play(map, 901);
		Scenes.tip(map);
		// Places are checked at the first tip, by which time the script's place commands have run.
		assertEquals(150, map.player.x);
		assertEquals(250, map.player.y);
		assertEquals(300, Scenes.actor(map, 31).y);
		assertEquals(100, Scenes.actor(map, 32).x);
		// Fire closes the first tip so the script moves on to its walks; the next tip shows only
		// once npcs_walk has ended.
		Play.key(Play.FIRE);
		Scenes.tip(map);
		Actor first = Scenes.actor(map, 31), second = Scenes.actor(map, 32);
		assertEquals(30, first.x);
		assertEquals(360, first.y);
		assertEquals(160, second.x);
		assertEquals(360, second.y);
		assertEquals(200, map.player.x);
		assertEquals(200, map.player.y);
		assertEquals(Walker.nothing, map.player.getState());
		Scenes.end(map);
	}

	/** set_window puts the view; move_window moves it diagonally and right up to the map's edge. */
	@Test
	public void camera() {
		MapScene map = Journey.startNewGame();
		Scenes.play(map, 902);
		Scenes.tip(map);
		assertEquals(100, MapScene.cameraX);
		assertEquals(150, MapScene.cameraY);
		Play.key(Play.FIRE);
		Scenes.tip(map);
		// The view is 240 wide, so the camera stops where its right edge meets the map's: a
		// 480-wide map stops it at x 240.
		assertEquals("right stops at the edge", map.getMapWidth() - 240, MapScene.cameraX);
		assertEquals("the diagonal stops when x reaches 0", 50, MapScene.cameraY);
		Scenes.end(map);
	}

	/**
	 * add_all_npc, role_turn and roles_turn, hide_all_role and show_npcs (the map's elder and the
	 * script's NPCs), set_all_face shown and cleared, add_fellow and remove_fellow, then two
	 * add_fellow into the freed slots.
	 */
	@Test
	public void npcsAndFellows() {
		final MapScene map = Journey.startNewGame();
		// Held before the script runs, so the same map NPC can be checked after hide_all_role and
		// show_npcs.
		Actor elder = map.npcs[0];
		Scenes.play(map, 903);
		// The faces are awaited before the first tip, because set_all_face is cleared by the time
		// the tip shows.
		Play.waitFor("the faces", new Play.Condition() {
			public boolean holds() {
				return map.player.isShowingFace();
			}
		});
		assertTrue(Scenes.actor(map, 42).isShowingFace());
		Scenes.tip(map);
		assertFalse(map.player.isShowingFace());
		assertFalse(Scenes.actor(map, 42).isShowingFace());
		assertEquals(3, elder.direction);
		assertEquals(2, Scenes.actor(map, 41).direction);
		assertEquals(1, map.player.direction);
		assertFalse(elder.isVisible());
		assertFalse(Scenes.actor(map, 41).isVisible());
		assertTrue(Scenes.actor(map, 42).isVisible());
		Play.key(Play.FIRE);
		Scenes.tip(map);
		assertTrue(elder.isVisible());
		assertTrue(Scenes.actor(map, 41).isVisible());
		// Fellows sit in the runner's sprite slots from 0. remove_fellow leaves slot 0 null, and
		// the next two add_fellow fill 0, then 1.
		GameState fellow = Scenes.runner(map).getSprites()[0];
		assertEquals(11, fellow.getFrameIndex());
		assertEquals(200, fellow.x);
		assertEquals(250, fellow.y);
		assertEquals(2, fellow.direction);
		Play.key(Play.FIRE);
		Scenes.tip(map);
		assertNull(Scenes.runner(map).getSprites()[0]);
		Play.key(Play.FIRE);
		Scenes.tip(map);
		assertEquals(11, Scenes.runner(map).getSprites()[0].getFrameIndex());
		assertEquals(12, Scenes.runner(map).getSprites()[1].getFrameIndex());
		Scenes.end(map);
	}

	/** black_screen raises the runner's black flag; repaint_black starts the black frames again. */
	@Test
	public void screenEffects() {
		MapScene map = Journey.startNewGame();
		// blackScreen is static and outlives earlier tests in the same run; zeroing it makes the 1
		// read below come from script 904.
		ScriptRunner.blackScreen = 0;
		Scenes.play(map, 904);
		Scenes.tip(map);
		assertEquals(1, ScriptRunner.blackScreen);
		// introTimer below 10 shows repaint_black restarted the black frames shortly before the
		// tip.
		assertTrue(map.introTimer < 10);
		Scenes.end(map);
	}

	/**
	 * The missions pass; release_film drops the stage and starts its talk, after which the map is
	 * the player's and no scene follows; go_to_sence loads the map anew; back_menu ends the game
	 * for the title menu.
	 */
	@Test
	public void sceneExits() {
		final MapScene map = Journey.startNewGame();
		Scenes.play(map, 905);
		Play.waitFor("release_film's talk", new Play.Condition() {
			public boolean holds() {
				return map.hasTalk;
			}
		});
		// With the stage dropped, no effect stays bound, so no further scene can follow.
		assertNull(GameState.currentEffect);
		// Four presses page through release_film's talk; the ten frames after let the map return
		// to state 1.
		for (int i = 0; i < 4; i++) {
			Play.key(Play.FIRE);
		}
		Play.frames(10);
		assertEquals(1, map.state);

		Scenes.play(map, 906);
		Play.waitFor("map 1 loaded anew", new Play.Condition() {
			public boolean holds() {
				MapScene next = Journey.map();
				// A new map object with a player and its introTimer past 16 tells the reload apart
				// from the old map still in place.
				return next != null && next != map && next.player != null && next.introTimer > 16;
			}
		});
		final MapScene next = Journey.map();
		assertNotSame(map, next);
		assertEquals(1, MapScene.mapId);
		assertEquals(1, next.state);

		Scenes.play(next, 907);
		Play.waitFor("the game session to end in the title menu", new Play.Condition() {
			public boolean holds() {
				// Both must be null: a screen still queued in nextScreen means the switch to the
				// title menu has not finished.
				return GameScreen.gameSession == null && GameScreen.nextScreen == null;
			}
		});
		Journey.startNewGame();
		assertEquals("the title menu starts a new game at stage 1", 1, GameState.currentEffect.id);
	}

	/** go_to_fight opens the battle against the enemies queued for it. */
	@Test
	public void goToFightOpensTheQueuedBattle() {
		MapScene map = Journey.startNewGame();
		// Queued before the script runs, so go_to_fight finds this enemy, read back below from
		// fighter slot 1.
		GameScreen2.addEnemy(1, 1);
		Scenes.play(map, 908);
		Journey.waitForCommand();
		assertEquals("山狼", Journey.stats(Journey.fighters()[1]).name);
	}
}
