package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameMenu;
import com.GameScreen;
import com.Hero2;
import com.MapScene;

import unnamed.PlayerData;

@RunWith(HostRunner.class)
public class BattleTest {

	/**
	 * A monster's touch opens the battle: the hero against 山狼; the hero attacks until it falls;
	 * the victory message gives the experience (1 x 60 x level 1 x 1 enemy x gameMode 2) and the
	 * new level, and closing it leads back to the map with the spawn marked beaten.
	 */
	@Test
	public void contactToVictoryGivesExperienceAndLevelThenTheMap() {
		Journey.startNewGame();
		PlayerData hero = Journey.train(10, 1);
		int money = ((Integer) Journey.field(GameScreen.gameSession.getInput(), "weight")).intValue();
		Journey.meet(0, new int[][] { { 1, 1 } });
		Hero2[] fighters = Journey.fighters();
		assertEquals(2, fighters.length);
		assertEquals("山狼", Journey.stats(fighters[1]).name);

		assertArrayEquals(new String[] { "战斗胜利！", "获得120经验", "唐文升到了11级" }, Journey.fightToTheEnd());
		assertEquals(4, ((Integer) Journey.field(fighters[1], "mode")).intValue());
		MapScene map = Journey.backToTheMap();
		assertEquals(11, hero.getLevel());
		assertEquals(PlayerData.expForLevel(11) - 1 + 120, hero.getExp());
		assertEquals(money + 10, ((Integer) Journey.field(GameScreen.gameSession.getInput(), "weight")).intValue());
		assertEquals(1, map.game.savedState[0]);
	}

	/**
	 * 逃跑 succeeds at 40%: a failed try costs the hero its turn while the enemy acts; a
	 * successful one leads back to the map with nothing gained.
	 */
	@Test
	public void fleeingTriesUntilItGetsAwayToTheMap() {
		Journey.startNewGame();
		PlayerData hero = Journey.train(40, 100);
		int exp = hero.getExp();
		Journey.meet(0, new int[][] { { 1, 1 } });
		String[] message = null;
		for (int tries = 0; tries < 60 && message == null; tries++) {
			Journey.command(1);
			message = Journey.message();
			if ("逃跑失败！".equals(message[0])) {
				int numbers = Journey.shown.size();
				Play.key(Play.FIRE);
				Journey.waitForCommand();
				message = Journey.message();
				assertTrue("the enemy's hit showed its number", Journey.shown.size() > numbers);
			}
		}
		assertArrayEquals(new String[] { "逃跑成功！" }, message);
		Journey.backToTheMap();
		assertEquals(exp, hero.getExp());
		assertTrue(hero.getHp() > 0);
	}

	/**
	 * Against two 毒蛛: down moves the target to the second, 18 takes the choice back to the
	 * command list; the lone level-1 hero falls, and the defeat message leads to the title menu.
	 */
	@Test
	public void targetChoiceUndoAndDefeatToTheTitle() {
		Journey.startNewGame();
		Journey.meet(0, new int[][] { { 2, 5 }, { 2, 5 } });
		Hero2 hero = Journey.fighters()[0];
		Object menu = Journey.field(Journey.battle(), "mainMenu");

		Journey.command(0);
		assertEquals(11, Journey.menuState());
		assertEquals(0, ((Integer) Journey.field(menu, "cursor")).intValue());
		Play.key(Play.DOWN);
		assertEquals(1, ((Integer) Journey.field(menu, "cursor")).intValue());
		Play.key(Play.UP);
		Play.key(Play.UP);
		assertEquals(1, ((Integer) Journey.field(menu, "cursor")).intValue());
		Play.key(Play.RIGHT_SOFT);
		assertEquals(10, Journey.menuState());

		Journey.command(0);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals(1, ((int[]) Journey.field(hero, "state"))[0]);

		Journey.waitForCommand();
		String[] message = Journey.message();
		if (message == null) {
			message = Journey.fightToTheEnd();
		}
		assertArrayEquals(new String[] { "战斗失败！" }, message);
		Play.key(Play.FIRE);
		Play.waitFor("the title menu", new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == 1 && GameScreen.gameSession == null;
			}
		});
	}
}
