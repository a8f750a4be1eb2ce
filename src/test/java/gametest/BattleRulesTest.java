package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameEngine;
import com.GameScreen2;
import com.Hero2;
import com.Projectile;
import com.Sprite;
import com.StepListener;
import com.StepSequencer;

import unnamed.PlayerData;

@RunWith(HostRunner.class)
public class BattleRulesTest {

	/**
	 * Level n needs 50 n (n - 1) experience in total; one gain can pass several thresholds, each
	 * level adds 1 to every attribute (11 max HP), and the level stops at GameEngine.volume.
	 */
	@Test
	public void levelsRiseAtTheirThresholdsUpToTheLimit() {
		// At level 1 this member has 187 max HP.
		PlayerData member = PlayerData.create(10, "叶飞", 1, null);
		assertEquals(187, member.getMaxHp());
		// Level 2 needs 50 x 2 x 1 = 100 experience in total, so 99 falls one short.
		assertFalse(member.levelUp(99));
		assertEquals(1, member.getLevel());
		assertTrue(member.levelUp(1));
		assertEquals(2, member.getLevel());
		// 187 + 11 for the new level.
		assertEquals(198, member.getMaxHp());
		// A total of 600 passes level 3 (300) and level 4 (600) in one gain. Level 5 would need
		// 1000.
		assertTrue(member.levelUp(500));
		assertEquals(4, member.getLevel());
		assertEquals(600, member.getExp());

		// The limit is a global, so the test saves it here and restores it at the end.
		byte limit = GameEngine.volume;
		GameEngine.volume = 5;
		// This is far past level 5's threshold, but the limit stops the rise at 5.
		assertTrue(member.levelUp(100000));
		assertEquals(5, member.getLevel());
		assertFalse(member.levelUp(1000));
		GameEngine.volume = limit;
	}

	/**
	 * A hero's strike on a level-1 山狼 does defence - agility / 2 = 68 - 17 = 51, +-7; a critical
	 * hit doubles it; a dodge does 0. Dodges come at about luck% (4) and criticals at crit% (2).
	 */
	@Test
	public void strikeDamageDodgeAndCriticalStayInTheirBounds() {
		Journey.startNewGame();
		Journey.meet(0, new int[][] { { 1, 1 } });
		Hero2 hero = Journey.fighters()[0];
		Hero2 wolf = Journey.fighters()[1];
		// With the battle paused, only the test's onStep calls strike the wolf.
		Journey.setField(Journey.battle(), "paused", Boolean.TRUE);
		Journey.setField(hero, "linkedHero", wolf);
		int dodges = 0;
		int criticals = 0;
		for (int i = 0; i < 600; i++) {
			// Recalculated before every strike, so each of them meets the same wolf stats.
			Journey.stats(wolf).recalculate();
			hero.onStep(7);
			int damage = ((Integer) Journey.field(hero, "damage")).intValue();
			if (damage == 0) {
				dodges++;
			} else if (damage > 58) {
				assertTrue("critical " + damage, damage >= 88 && damage <= 116);
				criticals++;
			} else {
				assertTrue("strike " + damage, damage >= 44);
			}
		}
		// In 600 strikes, 4% gives about 24 dodges and 2% about 12 criticals. The bounds leave
		// wide room for chance.
		assertTrue("dodges " + dodges, dodges > 0 && dodges < 60);
		assertTrue("criticals " + criticals, criticals > 0 && criticals < 40);
	}

	/**
	 * An effect of 2 turns: a second one of its kind merges (larger value, more turns); poison
	 * takes its 12 at the start of each of the hero's 2 turns and is gone after the second round.
	 */
	@Test
	public void poisonTicksEachTurnAndEndsWithItsTurns() {
		Journey.startNewGame();
		Journey.train(6, 1);
		Journey.meet(0, new int[][] { { 1, 5 } });
		Hero2 hero = Journey.fighters()[0];
		Journey.call(hero, "addEffect", GameScreen2.findEffectTemplate(5).copy(2, 12));
		// This second poison merges into the first: 2 turns and 12 damage are kept.
		Journey.call(hero, "addEffect", GameScreen2.findEffectTemplate(5).copy(1, 5));
		Projectile poison = (Projectile) Journey.call(hero, "findEffect", Integer.valueOf(5));
		assertEquals(1, ((java.util.Vector) Journey.field(hero, "effects")).size());
		assertEquals(2, poison.turns);
		assertEquals(12, poison.damage);

		// Poison numbers are matched at the hero's centre x.
		int heroX = hero.getLeftEdge() + hero.getBoundsWidth() / 2;
		for (int round = 1; round <= 3; round++) {
			int before = Journey.shown.size();
			// two rounds cannot end this battle; the third may
			String[] message = Journey.attack(0);
			assertTrue(round == 3 || message == null);
			int ticks = 0;
			for (int i = before; i < Journey.shown.size(); i++) {
				int[] number = (int[]) Journey.shown.elementAt(i);
				if (number[0] == -12 && number[5] == 1 && number[2] == heroX) {
					ticks++;
				}
			}
			assertEquals("poison ticks in round " + round, round <= 2 ? 1 : 0, ticks);
			if (message == null) {
				// The poison is still held after round 1 and is gone after round 2.
				assertEquals(round < 2, Journey.call(hero, "findEffect", Integer.valueOf(5)) != null);
			}
		}
	}

	/**
	 * A fighter that falls ends every effect it holds, each taking its change back: here an
	 * attack and a defence effect.
	 */
	@Test
	public void deathEndsEveryEffectTheFighterHolds() {
		Journey.startNewGame();
		Journey.meet(0, new int[][] { { 1, 1 } });
		Hero2 wolf = Journey.fighters()[1];
		Journey.setField(Journey.battle(), "paused", Boolean.TRUE);
		PlayerData stats = Journey.stats(wolf);
		int attack = stats.attack;
		int defense = stats.defense;
		int[] ids = { 10, 9 };
		for (int i = 0; i < ids.length; i++) {
			// Two 2-turn +20 effects under ids 10 and 9 with trigger 6. The checks below show they
			// raise attack and defence.
			Projectile effect = GameScreen2.findEffectTemplate(5).copy(2, 20);
			effect.itemId = ids[i];
			effect.trigger = 6;
			Journey.call(wolf, "addEffect", effect);
		}
		assertEquals(attack + 20, stats.attack);
		assertEquals(defense + 20, stats.defense);
		// A negative amount lowers HP, so this leaves exactly 0.
		stats.takeDamage(-stats.getHp());
		// The fall is noticed here, and that ends the effects.
		Journey.call(wolf, "refreshMode");
		assertEquals(attack, stats.attack);
		assertEquals(defense, stats.defense);
	}

	/**
	 * The reward follows the enemy with the highest reward factor, wherever it stands: 毒蛛 (3)
	 * before a 山狼 (1) and a 山狼 raised to 2 gives 3 x 60 x level 1 x 3 enemies x gameMode.
	 */
	@Test
	public void rewardFollowsTheStrongestOfThreeEnemies() {
		Journey.startNewGame();
		Journey.train(60, 100);
		Journey.meet(0, new int[][] { { 2, 1 }, { 1, 1 }, { 1, 1 } });
		// Raises the third enemy's reward factor to 2. The spider's 3 is still the highest.
		Journey.setField(Journey.fighters()[3], "actionCount", Integer.valueOf(2));
		String[] message = Journey.fightToTheEnd();
		// With gameMode 2 this is 3 x 60 x 1 x 3 x 2 = 1080.
		assertEquals("获得" + 3 * 60 * 3 * GameEngine.gameMode + "经验", message[1]);
	}

	/**
	 * Against two enemies: 攻击 points at the first, down and up step the target with wrapping,
	 * 18 takes the choice back to the command list, and the target taken with fire is the one the
	 * hero strikes.
	 */
	@Test
	public void targetChoiceStepsWrapsAndUndoes() {
		Journey.startNewGame();
		Journey.meet(0, new int[][] { { 1, 1 }, { 1, 1 } });
		Hero2 hero = Journey.fighters()[0];
		Object menu = Journey.field(Journey.battle(), "mainMenu");
		Journey.command(0);
		// Menu state 11 is the target choice and 10 the command list.
		assertEquals(11, Journey.menuState());
		assertEquals(0, ((Integer) Journey.field(menu, "cursor")).intValue());
		Play.key(Play.DOWN);
		assertEquals(1, ((Integer) Journey.field(menu, "cursor")).intValue());
		// Down from the last enemy wraps around to the first.
		Play.key(Play.DOWN);
		assertEquals(0, ((Integer) Journey.field(menu, "cursor")).intValue());
		Play.key(Play.UP);
		assertEquals(1, ((Integer) Journey.field(menu, "cursor")).intValue());
		// The right soft key (18) takes the choice back.
		Play.key(Play.RIGHT_SOFT);
		assertEquals(10, Journey.menuState());

		Journey.command(0);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals(1, ((int[]) Journey.field(hero, "state"))[0]);
		Journey.waitForCommand();
		// The second enemy was the one picked, so the first keeps full HP.
		assertEquals(Journey.stats(Journey.fighters()[1]).getMaxHp(), Journey.stats(Journey.fighters()[1]).getHp());
	}

	/**
	 * When the party has chosen, each enemy picks: 毒蛛 (skill 毒牙) its skill about half the time,
	 * 山狼 (no skills) always a strike; the turn order runs by speed, ties in fighter order.
	 */
	@Test
	public void enemiesPickSkillsAtHalfAndActBySpeed() {
		Journey.startNewGame();
		Journey.meet(0, new int[][] { { 2, 1 }, { 1, 1 } });
		Hero2[] fighters = Journey.fighters();
		Object manager = Journey.field(Journey.battle(), "stage");
		Object party = Journey.field(manager, "partyCache");
		Journey.setField(Journey.battle(), "paused", Boolean.TRUE);
		((int[]) Journey.field(fighters[0], "state"))[3] = 1;
		int skills = 0;
		for (int i = 0; i < 200; i++) {
			// -1 here means no party member is left to pick.
			assertEquals(-1, ((Integer) Journey.call(manager, "nextActor", party, Integer.valueOf(0))).intValue());
			int[] spider = (int[]) Journey.field(fighters[1], "state");
			int[] wolf = (int[]) Journey.field(fighters[2], "state");
			assertEquals(0, wolf[1]);
			if (spider[1] == 1) {
				assertEquals(1, spider[2]);
				skills++;
			} else {
				assertEquals(0, spider[1]);
			}
		}
		// 200 picks at one half expect 100 skills; the range 60..140 allows for chance.
		assertTrue("skills " + skills, skills > 60 && skills < 140);

		int[][] order = (int[][]) Journey.field(manager, "actions");
		assertEquals(18, Journey.stats(fighters[1]).getSpeed());
		assertEquals(17, Journey.stats(fighters[0]).getSpeed());
		assertEquals(2, order[0][0]);
		assertEquals(1, order[1][0]);
		assertEquals(2, order[2][0]);
		assertEquals(1, order[2][2]);
		assertNotNull(Journey.stats(fighters[1]).getSkill(1));
	}

	/**
	 * A fighter's animation scripts: the conditions joined by & hold in the same pass, a move by
	 * an offset moves once, f==fFrist holds on frame 0, a second mto heads for its own point, and
	 * nextStep past the last step starts again at the first.
	 */
	@Test
	public void animationScriptsHoldTogetherMoveOnceAndStepOn() {
		Graphics g = Image.createImage(240, 320).getGraphics();
		Vector marks = new Vector();
		Sprite sprite = new Sprite(Image.createImage(64, 16), 16, 16);
		// Three passes move x by 5 only once, not 15. y<0 fails at y 0, so no mark is sent.
		draw(steps(sprite, marks, new String[] { "move=5,0&x>=0&y<0" }), g, 3);
		assertEquals(5, sprite.x);
		assertEquals("[]", marks.toString());

		// The first pass shows frame 0, so f==fFrist holds and sends mark 1.
		draw(steps(new Sprite(Image.createImage(64, 16), 16, 16), marks, new String[] { "f==fFrist" }), g, 1);
		assertEquals("[1]", marks.toString());

		marks.removeAllElements();
		sprite = new Sprite(Image.createImage(64, 16), 16, 16);
		// After four passes only the first mto (mark 1) has arrived, at x 30; the second is still
		// heading for 0.
		draw(steps(sprite, marks, new String[] { "mto 30,0", "mto 0,0" }), g, 4);
		assertEquals("[1]", marks.toString());
		assertEquals(30, sprite.x);

		sprite = new Sprite(Image.createImage(64, 16), 16, 16);
		StepSequencer steps = steps(sprite, marks, new String[0]);
		// With a single step, nextStep wraps back to it, and one draw then shows frame 1.
		steps.nextStep();
		draw(steps, g, 1);
		assertEquals(1, sprite.getCurrentFrame());
	}

	/** One looping step, script i marked i + 1. */
	private static StepSequencer steps(Sprite sprite, final Vector marks, String[] scripts) {
		StepSequencer steps = new StepSequencer(sprite);
		steps.addStep(0, 0, 0);
		for (int i = 0; i < scripts.length; i++) {
			steps.addScript(scripts[i], 0, i + 1);
		}
		steps.setListener(new StepListener() {
			public void onStep(int mark) {
				marks.addElement(Integer.valueOf(mark));
			}
		});
		return steps;
	}

	private static void draw(StepSequencer steps, Graphics g, int passes) {
		for (int i = 0; i < passes; i++) {
			steps.draw(g);
		}
	}
}
