package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameEngine;
import com.GameMenu;
import com.GameScreen;
import com.MapScene;

import unnamed.GameState;
import unnamed.PlayerData;

@RunWith(HostRunner.class)
public class SaveGameTest {

	/**
	 * 存档 (entry 3) saves into the first slot; 返回标题 (entry 6, confirmed with the left soft key)
	 * leads back to the title, and 仙路重游 continues that slot: map 2 again with the player where
	 * it stood, at its level and with its stat points.
	 */
	@Test
	public void savedGameContinuesFromTheTitle() {
		MapScene map = Journey.toMap2();
		PlayerData hero = map.player.playerData;
		hero.levelUp(100);
		// This is a value a new game does not have, so it can only come back from the save.
		hero.setStat(3, 0, 25);
		int x = map.player.x;
		int y = map.player.y;

		Journey.menuEntry(3);
		Play.key(Play.FIRE); // the first slot: 保存成功!
		Play.key(Play.FIRE); // closes the note and the page
		assertEquals(1, map.state);

		Journey.menuEntry(6);
		// The left soft key confirms the return to the title.
		Play.key(Play.LEFT_SOFT);
		Play.waitFor("the title menu", new Play.Condition() {
			public boolean holds() {
				// The old session must be gone, or the title check could pass on the old game.
				return GameScreen.gameSession == null && GameMenu.state == 1;
			}
		});
		Play.frames(5);
		// Down moves to 仙路重游, and fire opens its slot page, state 6.
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals(6, GameMenu.state);
		Play.key(Play.FIRE);
		Play.waitFor("the saved map", new Play.Condition() {
			public boolean holds() {
				MapScene map = Journey.map();
				return map != null && map.player != null && map.introTimer > 16;
			}
		});
		map = Journey.map();
		assertEquals(2, MapScene.mapId);
		assertEquals(x, map.player.x);
		assertEquals(y, map.player.y);
		hero = map.player.playerData;
		assertEquals(2, hero.getLevel());
		assertEquals(25, hero.getStat(3, 0));
		// Neither level-2 point was spent, so both are still there.
		assertEquals(2, hero.getMaxPoints());
		assertTrue(Journey.walk(Play.UP, 6) > 0);
	}

	/**
	 * The map save (GameEngine.saveState, restoreMap) brings back each member field, the leader's
	 * position and direction, the map, the story stage, the spawn states and the extra value; the
	 * settings record (saveGlobals, loadGlobals) its values.
	 */
	@Test
	public void saveRecordsRoundTripFieldForField() {
		MapScene map = Journey.startNewGame();
		GameEngine game = map.game;
		PlayerData hero = map.player.playerData;
		hero.levelUp(350);
		hero.resetPoints(3);
		hero.setStat(4, 0, 30);
		hero.takeDamage(-40);
		hero.spendEnergy(-20);
		hero.status = 5;
		hero.buffs = new Vector();
		hero.buffs.addElement(new int[] { 7, 12 });
		map.player.setPosition(150, 200);
		map.player.setDirection(3);
		game.savedState[4] = 1;
		GameState.extraValue = 9;
		GameEngine.itemA = 6;
		GameEngine.resourceIndex = 2; // the slot, as SaveScreen sets it
		game.saveState(2);
		GameEngine.saveGlobals();

		// These are changed after saving, so the asserts below prove the records were read back
		// and not left in memory.
		game.savedState[4] = 0;
		GameState.extraValue = 0;
		MapScene.mapId = 5;
		GameEngine.itemA = 0;
		game.restoreMap(map);
		GameEngine.loadGlobals();
		PlayerData back = game.mapData.findMember(10);
		// The member is rebuilt as a new object from the record.
		assertNotSame(hero, back);
		assertEquals(hero.name, back.name);
		// levelUp(350) took the hero to level 3.
		assertEquals(3, back.getLevel());
		assertEquals(hero.getExp(), back.getExp());
		assertEquals(3, back.getMaxPoints());
		for (int i = 1; i <= 5; i++) {
			assertEquals(hero.getStat(i, 0), back.getStat(i, 0));
		}
		assertEquals(hero.getHp(), back.getHp());
		assertEquals(hero.getMp(), back.getMp());
		assertEquals(5, back.status);
		assertNull(back.skillIds);
		assertArrayEquals(new int[] { 7, 12 }, (int[]) back.buffs.elementAt(0));
		assertEquals(150, MapScene.savedX);
		assertEquals(200, MapScene.savedY);
		assertEquals(3, MapScene.savedDir);
		// The map comes back from the record, replacing the 5 set above.
		assertEquals(1, MapScene.mapId);
		assertEquals(1, GameState.currentEffect.id);
		assertEquals(1, game.savedState[4]);
		assertEquals(9, GameState.extraValue);
		assertEquals(6, GameEngine.itemA);
	}

	/** 仙路重游 on an empty slot says 没有存档! and starts nothing; back returns to the title. */
	@Test
	public void emptySlotCannotBeContinued() {
		Play.waitFor("the title menu", new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == 1;
			}
		});
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals(6, GameMenu.state);
		Play.key(Play.FIRE);
		// These frames give a mistaken start time to happen before the checks below.
		Play.frames(5);
		assertEquals(6, GameMenu.state);
		// The empty slot must not mark the game to continue.
		assertFalse(GameEngine.continueFromSave);
		assertNull(GameScreen.gameSession);
		Play.key(Play.FIRE); // closes the note
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, GameMenu.state);
	}
}
