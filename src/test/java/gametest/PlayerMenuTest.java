package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.Inventory;
import com.MapScene;

import unnamed.Actor;
import unnamed.PlayerData;

@RunWith(HostRunner.class)
public class PlayerMenuTest {

	/**
	 * 加点 (entry 2): right spends a free point on the first row; back throws it away, fire keeps
	 * it (加点成功!) and it stays after the page is left.
	 */
	@Test
	public void statPointIsKeptOnlyWhenConfirmed() {
		MapScene map = Journey.startNewGame();
		PlayerData hero = map.player.playerData;
		hero.levelUp(100); // level 2: two free points
		int base = hero.getStat(1, 0);

		Journey.menuEntry(2);
		assertEquals(2, map.state);
		Play.key(Play.RIGHT);
		// Back leaves the page without fire, so the spent point is thrown away.
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);
		assertEquals(base, hero.getStat(1, 0));
		// Both free points are still there.
		assertEquals(2, hero.getMaxPoints());

		Journey.menuEntry(2);
		Play.key(Play.RIGHT);
		Play.key(Play.FIRE);
		assertEquals(base + 1, hero.getStat(1, 0));
		Play.key(Play.FIRE); // closes 加点成功!
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);
		assertEquals(base + 1, hero.getStat(1, 0));
		assertEquals(1, hero.getMaxPoints());
		// This is 11 HP per point of the first row: (base + 1) * 11. Base 5 gives 66.
		assertEquals(base * 11 + 11, hero.getMaxHp());
	}

	/**
	 * Right spends no more than the free points; left takes back only what this visit spent, so
	 * never below the stored value, also right after a confirm; up from the first row wraps to the
	 * last (attribute 5); fire with nothing spent changes nothing.
	 */
	@Test
	public void statPointsStayWithinTheFreePointsAndTheStoredValues() {
		MapScene map = Journey.startNewGame();
		PlayerData hero = map.player.playerData;
		hero.levelUp(100);
		int first = hero.getStat(1, 0);
		int last = hero.getStat(5, 0);

		Journey.menuEntry(2);
		// Nothing has been spent yet, so left changes nothing.
		Play.key(Play.LEFT);
		Play.key(Play.RIGHT);
		// The first two rights spend both free points on the first row; the third finds none left.
		Play.key(Play.RIGHT);
		Play.key(Play.RIGHT);
		Play.key(Play.UP);
		Play.key(Play.RIGHT); // no point left
		Play.key(Play.DOWN);
		// One of the two points comes back as free.
		Play.key(Play.LEFT); // one back from the first row
		Play.key(Play.UP);
		// The point taken back is spent on the last row, and fire keeps both rows' changes.
		Play.key(Play.RIGHT);
		Play.key(Play.FIRE);
		Play.key(Play.FIRE); // closes 加点成功!
		Play.key(Play.LEFT); // the stored value now includes the point
		// With nothing spent on this visit, fire changes nothing.
		Play.key(Play.FIRE);
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);
		assertEquals(first + 1, hero.getStat(1, 0));
		assertEquals(last + 1, hero.getStat(5, 0));
		assertEquals(0, hero.getMaxPoints());
	}

	/**
	 * 属性 (1) shows the status page until back; 恢复 (4) fills HP and says so; 帮助 (5) shows
	 * the help text, whose back returns to the side menu; 关闭 (0) closes the menu.
	 */
	@Test
	public void sideMenuEntriesOpenTheirPagesAndReturn() {
		MapScene map = Journey.startNewGame();
		PlayerData hero = map.player.playerData;
		hero.takeDamage(-30);

		Journey.menuEntry(1);
		// There is only one member, so right stays on the same one.
		Play.key(Play.RIGHT); // the only member again
		assertEquals(2, map.state);
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);

		Journey.menuEntry(4);
		assertEquals(hero.getMaxHp(), hero.getHp());
		Play.key(Play.FIRE); // closes 你的状态已恢复
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);

		Journey.menuEntry(5);
		Play.key(Play.DOWN);
		Play.key(Play.RIGHT_SOFT);
		// Back from the help text lands on the side menu, still on page state 2.
		assertEquals(2, map.state);
		Play.key(Play.FIRE); // the side menu's cursor is back on 关闭
		assertEquals(1, map.state);
		assertTrue(Journey.walk(Play.UP, 6) > 0);
	}

	/**
	 * The bag keeps equipment with the levels it is given and lists none while no equipment table
	 * is loaded; a table's item is added of the kind asked for (a medicine), and a kind whose table
	 * is not loaded adds nothing.
	 */
	@Test
	public void bagAddsItemsOfTheKindAndLevelsGiven() {
		Inventory bag = Journey.startNewGame().game.getInventory();
		assertTrue(bag.addEquipment(83, 0, 2, 1, 3, 50));
		assertEquals(1, bag.countItem(83, 0, 2, 1, 3, 50));
		// No equipment table is loaded, so no list is given.
		assertNull(bag.getItems(1));
		assertEquals(0, bag.getCount(0, 1));
		assertTrue(bag.addDefaultItem(1, 0, 0));
		assertEquals(1, bag.getCount(0, 1));
		// Kind 3's table is not loaded, so nothing is added.
		assertFalse(bag.addDefaultItem(1, 3, 0));
	}

	/**
	 * The shopkeeper's choice opens the bag page (drawing the medicine held) or the shop page;
	 * back leaves the bag for the map, and the shop for its menu, then the map.
	 */
	@Test
	public void shopkeeperTalkOpensTheBagAndTheShop() {
		MapScene map = Journey.startNewGame();
		map.game.getInventory().addItem(Inventory.findItem(0, 1), 2);
		Actor keeper = map.npcs[1];
		// The player ends 18 px right of the keeper and 12 px below him.
		Journey.walk(Play.LEFT, map.player.x - keeper.x - 18);
		Journey.walk(Play.UP, map.player.y - keeper.y - 12);
		Play.key(Play.FIRE);
		assertTrue(map.hasTalk);
		Play.key(Play.FIRE);
		Play.key(Play.FIRE); // 理一理行囊
		assertFalse(map.hasTalk);
		assertEquals(2, map.state);
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);

		Play.key(Play.FIRE);
		Play.key(Play.FIRE);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE); // 看看小店的货
		assertEquals(2, map.state);
		// The first back only leaves the shop for its menu.
		Play.key(Play.RIGHT_SOFT); // the shop's menu
		assertEquals(2, map.state);
		Play.key(Play.RIGHT_SOFT);
		assertEquals(1, map.state);
	}
}
