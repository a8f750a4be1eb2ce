package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameMenu;
import com.GameScreen;
import com.Hero2;
import com.MapScene;
import com.Monster;

import unnamed.PlayerData;

@RunWith(HostRunner.class)
public class BattleTest {

	private static int money() {
		// The inventory's weight field holds the money.
		return ((Integer) Journey.field(GameScreen.gameSession.getInventory(), "weight")).intValue();
	}

	/**
	 * On map 2 the monster roaming by spawn 0 comes after the walking hero and its touch opens the
	 * battle; the hero attacks until the monster falls; the victory message gives the experience
	 * (reward factor x 60 x level 1 x 1 enemy x gameMode 2; money reward factor x 10) and the new level,
	 * and closing it leads back to map 2, where that spawn is gone and the hero walks on.
	 */
	@Test
	public void contactOnMap2ToVictoryGivesExperienceLevelAndClearsTheSpawn() {
		PlayerData hero = Journey.startNewGame().player.playerData;
		Journey.train(10, 1);
		int money = money();
		Journey.meetOnMap2();
		Hero2[] fighters = Journey.fighters();
		assertEquals(2, fighters.length);
		assertEquals(1, Journey.stats(fighters[1]).getLevel());
		// Reward factor x 60 x level 1 x gameMode 2.
		int exp = ((Integer) Journey.field(fighters[1], "actionCount")).intValue() * 60 * 2;

		// train(10, 1) leaves the hero one point short of level 11, so any gain raises the level.
		assertArrayEquals(new String[] { "战斗胜利！", "获得" + exp + "经验", "唐文升到了11级" }, Journey.fightToTheEnd());
		MapScene map = Journey.backToTheMap();
		assertEquals(2, MapScene.mapId);
		assertEquals(11, hero.getLevel());
		assertEquals(PlayerData.expForLevel(11) - 1 + exp, hero.getExp());
		// Money grows by reward factor x 10, which is exp / 12 since exp is the factor x 120.
		assertEquals(money + exp / 12, money());
		assertEquals(1, map.game.savedState[0]);
		Object[] monsters = (Object[]) Journey.field(map, "enemies");
		assertFalse(((Monster) monsters[0]).isActive());
		assertTrue(((Monster) monsters[1]).isActive());
		assertTrue(Journey.walk(Play.UP, 6) > 0);
	}

	/**
	 * 逃跑 succeeds at 40%: a failed try costs the hero its turn while the enemy acts; a
	 * successful one leads back to map 2 with nothing gained.
	 */
	@Test
	public void fleeingTriesUntilItGetsAwayBackToMap2() {
		Journey.startNewGame();
		PlayerData hero = Journey.train(60, 100);
		int exp = hero.getExp();
		Journey.meetOnMap2();
		String[] message = null;
		// At 40%, sixty failures in a row are practically impossible, so the cap only bounds a
		// stuck test.
		for (int tries = 0; tries < 60 && message == null; tries++) {
			Journey.command(1);
			message = Journey.message();
			if ("逃跑失败！".equals(message[0])) {
				int numbers = Journey.shown.size();
				Play.key(Play.FIRE);
				Journey.waitForCommand();
				message = Journey.message();
				// While the hero lost its turn, the enemy acted and showed a number.
				assertTrue("the enemy's action showed its number", Journey.shown.size() > numbers);
			}
		}
		assertArrayEquals(new String[] { "逃跑成功！" }, message);
		Journey.backToTheMap();
		assertEquals(2, MapScene.mapId);
		assertEquals(exp, hero.getExp());
		assertTrue(hero.getHp() > 0);
	}

	/**
	 * A wounded hero (1 HP) falls to the monster's first blow that lands, and the defeat message
	 * leads to the title menu, the game session gone; a new game then starts at the new-game
	 * position, not where the battle began.
	 */
	@Test
	public void woundedHeroFallsAndDefeatLeadsToTheTitle() {
		PlayerData hero = Journey.startNewGame().player.playerData;
		// A negative amount lowers HP: 1 - HP leaves exactly 1.
		hero.takeDamage(1 - hero.getHp());
		Journey.meetOnMap2();
		assertArrayEquals(new String[] { "战斗失败！" }, Journey.fightToTheEnd());
		assertEquals(4, ((Integer) Journey.field(Journey.fighters()[0], "mode")).intValue());
		Play.key(Play.FIRE);
		Play.waitFor("the title menu", new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == 1 && GameScreen.gameSession == null && GameScreen.nextScreen == null;
			}
		});
		MapScene map = Journey.startNewGame();
		// This is the new-game position, not where the battle began.
		assertEquals(120, map.player.x);
		assertEquals(160, map.player.y);
	}
}
