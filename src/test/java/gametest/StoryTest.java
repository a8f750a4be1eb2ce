package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.MapScene;

import unnamed.Actor;
import unnamed.Effect;
import unnamed.GameState;
import unnamed.Scene;
import unnamed.StoryProgress;

@RunWith(HostRunner.class)
public class StoryTest {

	/**
	 * A new game stands at stage 1; walking into its area on map 1 (the right part of the room)
	 * plays its scene: the tip, the player walks on, the view moves down to a disciple who comes up
	 * to him and back up, the talk, the flash and the interlude, which waits for fire. Then stage 2
	 * is bound and the player walks again.
	 */
	@Test
	public void stage1ScenePlaysOnMap1AndBindsStage2() {
		final MapScene map = Journey.startNewGame();
		assertEquals(1, GameState.currentEffect.id);
		assertEquals(1, StoryProgress.stageRange.low);
		Play.frames(10);
		assertEquals("the start is outside stage 1's area", 1, map.state);

		// 120 right and 40 down from the start bring the player into stage 1's area in the right
		// part of the room.
		Journey.walk(Play.RIGHT, 120);
		Journey.walk(Play.DOWN, 40);
		Scenes.tip(map);
		assertEquals(3, map.state);
		Play.key(Play.FIRE);
		Play.waitFor("the disciple's talk", new Play.Condition() {
			public boolean holds() {
				return map.hasTalk;
			}
		});
		assertEquals(240, map.player.x);
		assertEquals(260, map.player.y);
		Actor disciple = Scenes.actor(map, 11);
		assertEquals(264, disciple.x);
		assertEquals(280, disciple.y);
		assertEquals(120, MapScene.cameraX);
		assertEquals(96, MapScene.cameraY);
		// hasTalk is read right after, so the talk must be over by the fourth press.
		for (int i = 0; i < 4; i++) {
			Play.key(Play.FIRE);
		}
		assertFalse(map.hasTalk);
		// Sixty frames with no key: the interlude must still hold state 3, because only fire lets
		// it go on.
		Play.frames(60);
		assertEquals("the interlude waits for fire", 3, map.state);
		Play.key(Play.FIRE);
		Play.waitFor("the player's control", new Play.Condition() {
			public boolean holds() {
				return map.state == 1;
			}
		});
		assertEquals(2, GameState.currentEffect.id);
		assertEquals(2, StoryProgress.stageRange.low);
		assertEquals(2, GameState.stageInfo.targetMap);
		// The disciple found during the scene is the same object; the scene leaves it hidden.
		assertFalse(disciple.isVisible());
		// A positive return from walk shows the keys move the player again.
		assertTrue(Journey.walk(Play.DOWN, 6) > 0);
	}

	/**
	 * With stage 2 bound (as stage 1's scene leaves it), map 1's door leads to map 2; walking into
	 * the right part of the field plays its scene: the spider comes out of the grass, the talk,
	 * then the fight against 毒蛛 (a trained hero wins it). The stage bound before the fight has
	 * no scene, so map 2 comes back to the player.
	 */
	@Test
	public void stage2SceneOnMap2EndsInTheBossFight() {
		Journey.startNewGame();
		// Training first lets the hero win the fight that ends the scene.
		Journey.train(5, 1);
		// Stage 2 is bound directly, giving the state stage 1's scene leaves behind without
		// playing it.
		GameState.currentEffect = Effect.load(2);
		final MapScene map = Journey.throughMap1Door();
		// along the row between map 2's doors, out of the roaming monsters' reach
		Journey.walk(Play.RIGHT, 300);
		Scenes.tip(map);
		assertEquals(3, map.state);
		Play.key(Play.FIRE);
		Play.waitFor("the talk with the spider in sight", new Play.Condition() {
			public boolean holds() {
				return map.hasTalk;
			}
		});
		assertEquals(330, map.player.x);
		assertEquals(220, map.player.y);
		assertEquals(360, Scenes.actor(map, 12).x);
		for (int i = 0; i < 3; i++) {
			Play.key(Play.FIRE);
		}
		Journey.waitForCommand();
		assertEquals("毒蛛", Journey.stats(Journey.fighters()[1]).name);
		assertEquals(3, GameState.currentEffect.id);
		assertNull(GameState.stageInfo);

		assertEquals("战斗胜利！", Journey.fightToTheEnd()[0]);
		MapScene back = Journey.backToTheMap();
		assertEquals(2, MapScene.mapId);
		Play.frames(10);
		assertEquals(1, back.state);
	}

	/**
	 * Binds the scene and runs six frames; the map must stay at state 1. Each scene below leaves
	 * one condition unmet, so a pass shows that condition alone holds it back.
	 */
	private static void holdsBack(MapScene map, String condition, Scene scene) {
		GameState.stageInfo = scene;
		Play.frames(6);
		assertEquals(condition + " unmet holds the scene back", 1, map.state);
	}

	/** Map, area, HP and exit code: each unmet one holds the scene back; all met, it plays. */
	@Test
	public void eachUnmetConditionHoldsTheSceneBack() {
		MapScene map = Journey.startNewGame();
		int hp = map.player.playerData.getHp();
		int x = map.player.x, y = map.player.y;
		// exitCode is static; zeroed so the last scene's requiredExit of 7 stays unmet until it is
		// set below.
		GameState.exitCode = 0;

		Scene scene = new Scene();
		scene.script = 900;
		scene.targetMap = 2;
		holdsBack(map, "map", scene);
		scene = new Scene();
		scene.script = 900;
		scene.targetMap = 1;
		// The box starts at the player's own x; the test expects that not to count as inside.
		scene.bounds = new int[] { x, y - 10, x + 10, y + 10 };
		holdsBack(map, "area", scene);
		scene = new Scene();
		scene.script = 900;
		scene.bounds = new int[] { x - 10, y - 10, x + 10, y + 10 };
		scene.requiredHp = hp + 1;
		holdsBack(map, "HP", scene);
		scene = new Scene();
		scene.script = 900;
		scene.requiredHp = hp;
		scene.requiredExit = 7;
		holdsBack(map, "exit code", scene);

		// The fourth scene is still bound and now meets every condition, so it plays with no new
		// binding.
		GameState.exitCode = 7;
		Scenes.tip(map);
		assertEquals(3, map.state);
		Scenes.end(map);
	}
}
