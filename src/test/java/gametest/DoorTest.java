package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.Drawable;
import com.Equipment;
import com.GameEngine;
import com.GameScreen;
import com.Inventory;
import com.MapScene;
import com.SwitchPoint;

import unnamed.Assets;
import unnamed.PlayerData;
import unnamed.StoryProgress;

@RunWith(HostRunner.class)
public class DoorTest {

	/**
	 * The door on map 1's left wall loads map 2 with the player at the door's target, facing the
	 * way it walked, the party's member kept; map 2's door on its left wall leads back to map 1.
	 */
	@Test
	public void map1DoorLeadsToMap2AndMap2DoorBack() {
		// Kept so the checks below can show the same member object crossed both doors.
		PlayerData member = Journey.startNewGame().player.playerData;
		MapScene map = Journey.throughMap1Door();
		assertEquals(2, MapScene.mapId);
		assertEquals("草地1", map.map.getName());
		assertEquals(60, map.player.x);
		assertEquals(220, map.player.y);
		// Direction 1 is the facing of the left walk that went through the door.
		assertEquals(1, map.player.direction);
		assertSame(member, map.player.playerData);

		map = Journey.throughDoor(Play.LEFT, 1);
		assertEquals(60, map.player.x);
		assertEquals(90, map.player.y);
		assertSame(member, map.player.playerData);
	}

	/**
	 * Map 2's door to map 3 asks for level 2: a new player walking into it gets the refusal
	 * message and is pushed back 10 px, the box's key closes the message, and the map stays.
	 */
	@Test
	public void ruledDoorRefusesANewPlayerAndPushesItBack() {
		MapScene map = Journey.toMap2();
		Journey.walk(Play.RIGHT, 1000);
		assertTrue(map.hasDialog);
		assertEquals("等级不够，不能进入", Journey.dialogLine(map));
		// the player's box reached the door (x 436) at x 420
		assertEquals(410, map.player.x);
		Play.key(Play.FIRE);
		assertFalse(map.hasDialog);
		assertEquals(2, MapScene.mapId);
		assertEquals(map, Journey.map());
	}

	/**
	 * Static so the anonymous listener can set it. tryDoor clears it before each check.
	 */
	private static boolean entered;

	/**
	 * Puts a door with rule stateIndex (/res/data/switchPoint/state<N>.txt; the test rules 90-97
	 * set one key each and leave the other ten `f`, not set) on the player and steps it once: null when it lets the
	 * player through (its listener is called; the map change it starts is undone), else the
	 * refusal message, whose box is closed again.
	 */
	private static String tryDoor(MapScene map, int stateIndex) {
		// Placed at the player's own position, so the first walk-on check touches it.
		SwitchPoint door = new SwitchPoint(map, Assets.loadImage("/res/map/misc/point.png"),
				map.player.getLeft(0), map.player.getTop(0), 3, 60, 220, stateIndex);
		entered = false;
		door.setListener(new Drawable() {
			public void activate() {
				entered = true;
			}
		});
		// The touch is seen either way; entered then tells passing from refusal.
		assertTrue(door.checkWalkOn(map.player));
		if (entered) {
			// Undoes the map change the door started: map id 2 again, with input enabled.
			MapScene.mapId = 2;
			GameScreen.setAllEnabled(true);
			return null;
		}
		assertTrue(map.hasDialog);
		String line = Journey.dialogLine(map);
		Play.key(Play.FIRE);
		assertFalse(map.hasDialog);
		return line;
	}

	/** grade: the member's level; film: a stage range inside two ids, or not the one id. */
	@Test
	public void gradeAndFilmRules() {
		MapScene map = Journey.toMap2();
		assertEquals("等级不够，不能进入", tryDoor(map, 1));
		// 100 experience reaches level 2, which is what rule 1 asks for.
		map.player.playerData.levelUp(100);
		assertNull(tryDoor(map, 1));

		StoryProgress.stageRange.low = 2;
		StoryProgress.stageRange.high = 6;
		// A range of 2..6 starts outside rule 90's ids and is refused; 4..6 passes.
		assertEquals("暂时不能进入!", tryDoor(map, 90));
		StoryProgress.stageRange.low = 4;
		assertNull(tryDoor(map, 90));
		StoryProgress.stageRange.high = 5;
		// Rule 91 refuses while high is 5 and passes once high is 6.
		assertEquals("暂时不能进入!", tryDoor(map, 91));
		StoryProgress.stageRange.high = 6;
		assertNull(tryDoor(map, 91));
	}

	/** goods and equipment: counts in the bag. */
	@Test
	public void goodsAndEquipmentRules() {
		MapScene map = Journey.toMap2();
		Inventory bag = map.game.getInventory();
		assertEquals("不能进入!", tryDoor(map, 92));
		// One of item (0, 1) in the bag meets rule 92.
		bag.addItem(Inventory.findItem(0, 1), 1);
		assertNull(tryDoor(map, 92));

		assertEquals("不能进入!", tryDoor(map, 93));
		bag.addEquipment(5, 0, 5, 0, 10, 75);
		assertNull(tryDoor(map, 93));
	}

	/** tao: the member's status; usefabao: a worn piece of that grade. */
	@Test
	public void taoAndUsefabaoRules() {
		MapScene map = Journey.toMap2();
		PlayerData member = map.player.playerData;
		assertEquals("不能进入!", tryDoor(map, 94));
		// Status 3 is the value rule 94 asks for.
		member.status = 3;
		assertNull(tryDoor(map, 94));

		assertEquals("不能进入!", tryDoor(map, 95));
		Equipment fabao = new Equipment();
		fabao.grade = 4;
		// Slot 5 holding a grade-4 piece meets rule 95.
		member.getEquipSlots()[5] = fabao;
		assertNull(tryDoor(map, 95));
	}

	/**
	 * sp2: every slot worn, checked until it once passes (the flag is then saved); sp1 is skipped
	 * once its chapter flag is set; with the flag clear it looks the fabao up in Inventory's
	 * equipment table, which nothing loads yet, and refuses.
	 */
	@Test
	public void sp1AndSp2Flags() {
		MapScene map = Journey.toMap2();
		Equipment[] slots = map.player.playerData.getEquipSlots();
		// A new player's slots are all empty, so rule 97 refuses.
		assertTrue(tryDoor(map, 97).startsWith("请穿好所有装备"));
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Equipment();
		}
		assertNull(tryDoor(map, 97));
		// The sp2 pass is saved in GameEngine.difficulty.
		assertEquals(1, GameEngine.difficulty);
		slots[0] = null;
		// Once saved, sp2 passes even with a slot emptied again.
		assertNull(tryDoor(map, 97));

		assertTrue(tryDoor(map, 96).startsWith("请装备好法宝"));
		// With the chapter flag set, sp1 is skipped.
		GameEngine.chapter = 1;
		assertNull(tryDoor(map, 96));
	}
}
