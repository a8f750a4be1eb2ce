package gametest;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import com.GameEngine;
import com.GameMenu;
import com.GameScreen;
import com.GameScreen2;
import com.Hero2;
import com.MapScene;

import unnamed.PlayerData;

/**
 * Steps a player takes again and again: from the title menu into a new game on map 1, through its
 * door to map 2, walking the player there, and fighting a battle.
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
				// Past 16 the black intro frames are over and keys reach the player.
				return map != null && map.player != null && MapScene.mapId == 1 && map.introTimer > 16;
			}
		});
		return map();
	}

	/**
	 * From a new game on map 1: along the left wall up to the door (12,48) there, and through it
	 * to map 2, where the player stands at the door's target (60,220).
	 */
	static MapScene toMap2() {
		startNewGame();
		return throughMap1Door();
	}

	/** On map 1: along the left wall up to its door, and through it to map 2. */
	static MapScene throughMap1Door() {
		// 1000 px is more than the room, so this ends when the left wall stops the player.
		walk(Play.LEFT, 1000);
		return throughDoor(Play.UP, 2);
	}

	/**
	 * Holds a direction key until a door takes the player to map mapId, lets it go there (a key
	 * still held would walk the player on), and waits for that map with the player on it.
	 */
	static MapScene throughDoor(int keyCode, final int mapId) {
		Play.press(keyCode);
		Play.waitFor("a door to map " + mapId, new Play.Condition() {
			public boolean holds() {
				return MapScene.mapId == mapId;
			}
		});
		// Released before the next wait; a key still held would walk the player on from the door's
		// target.
		Play.release(keyCode);
		Play.waitFor("map " + mapId + " with the player", new Play.Condition() {
			public boolean holds() {
				MapScene map = map();
				return map != null && map.player != null && map.introTimer > 16;
			}
		});
		return map();
	}

	/** The first line of the message box open on the map (its content is private to the box). */
	static String dialogLine(MapScene map) {
		try {
			Object box = field(map, "dialog");
			Object content = field(box, "content");
			// Only index 0 is read; a missing box or an empty line array ends in an AssertionError
			// that wraps the cause.
			return ((String[]) field(content, "labels"))[0];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
		// Ten seconds at most, so a player who never moves cannot hang the test.
		long end = System.currentTimeMillis() + 10000;
		// Ends on the distance, on 5 frames in a row without movement (a wall), or on the time
		// limit.
		while (walked < distance && still < 5 && System.currentTimeMillis() < end) {
			Play.frames(1);
			// Distance counts both axes: 3 px right and 3 px down is 6.
			walked = Math.abs(map.player.x - startX) + Math.abs(map.player.y - startY);
			// Any movement resets the count. Since last starts at -1, the first frame never counts
			// as standing still.
			still = walked == last ? still + 1 : 0;
			last = walked;
		}
		Play.release(keyCode);
		// Measured after the release, not taken from the loop's last reading.
		return Math.abs(map.player.x - startX) + Math.abs(map.player.y - startY);
	}

	// ---- battles ----

	/** The battle screen being played, or null while none is shown. */
	static GameScreen2 battle() {
		return GameScreen.gameSession == null ? null : GameScreen.gameSession.battle;
	}

	/** The party's hero (id 10), the same data on the map and in battle. */
	static PlayerData hero() {
		return GameScreen.gameSession.mapData.findMember(10);
	}

	/** Gives the new hero the experience of that level, short of the next level by toNext. */
	static PlayerData train(int level, int toNext) {
		PlayerData hero = hero();
		// With the next level at 400, toNext 10 and 0 experience held, this adds 390.
		hero.levelUp(PlayerData.expForLevel(level + 1) - toNext - hero.getExp());
		hero.recalculate();
		return hero;
	}

	/**
	 * What Monster.updateAi does when a roaming monster touches the player: marks its spawn in
	 * game.savedState, queues the enemies ({monster id, level} each) and switches to the battle
	 * screen. Waits for the battle's command menu.
	 */
	static GameScreen2 meet(int spawnIndex, int[][] enemies) {
		// Like Monster.updateAi, the spawn is marked and the enemies are queued before the switch.
		map().game.savedState[spawnIndex] = 1;
		for (int i = 0; i < enemies.length; i++) {
			GameScreen2.addEnemy(enemies[i][0], enemies[i][1]);
		}
		GameEngine.switchToBattle();
		waitForCommand();
		return battle();
	}

	/**
	 * From a new game through the door to map 2, where the hero walks down toward the monster
	 * roaming by spawn 0 until it comes after the walking hero and its touch opens the battle;
	 * waits for the battle's command menu.
	 */
	static GameScreen2 meetOnMap2() {
		toMap2();
		Play.press(Play.DOWN);
		Play.waitFor("the monster's touch to open the battle", new Play.Condition() {
			public boolean holds() {
				return battle() != null;
			}
		});
		// Released only once the battle is open, so the hero keeps walking toward the monster
		// until then.
		Play.release(Play.DOWN);
		waitForCommand();
		return battle();
	}

	/** The fighters: the party first, then the enemies in the order they were queued. */
	static Hero2[] fighters() {
		return (Hero2[]) field(field(battle(), "stage"), "fighters");
	}

	static PlayerData stats(Hero2 fighter) {
		return (PlayerData) field(fighter, "stats");
	}

	/** The lines of the battle's open message box, or null when none is open. */
	static String[] message() {
		GameScreen2 battle = battle();
		// A box object can exist while closed, so the flag decides whether a message is showing.
		if (battle == null || !((Boolean) field(battle, "dialogOpen")).booleanValue()) {
			return null;
		}
		Object dialog = field(battle, "dialog");
		return dialog == null ? null : (String[]) field(field(dialog, "content"), "labels");
	}

	/** The command menu's state: 10 the command list, 11 choosing a target. */
	static int menuState() {
		return ((Integer) field(field(battle(), "mainMenu"), "menuState")).intValue();
	}

	/**
	 * The numbers the battle has shown while waitForCommand waited, each {value, frame, x, y,
	 * flip, style} (style 0 healing, 1 damage, 2 critical damage, 3 MP, 4 a word: value 0 immune,
	 * 1 dodged, 2 resisted).
	 */
	static final Vector shown = new Vector();

	private static void collectNumbers(GameScreen2 battle) {
		Vector numbers = (Vector) field(battle, "damageNumbers");
		if (numbers == null) {
			return;
		}
		Object[] entries;
		// The game's frame thread changes this list, and holding its lock keeps size and copyInto
		// in step.
		synchronized (numbers) {
			entries = new Object[numbers.size()];
			numbers.copyInto(entries);
		}
		for (int i = 0; i < entries.length; i++) {
			// contains compares with equals, so an entry that stays in the battle's list over many
			// frames is recorded only once.
			if (entries[i] != null && !shown.contains(entries[i])) {
				shown.addElement(entries[i]);
			}
		}
	}

	/** Waits until the battle takes a command (its menu on the command list) or shows a message. */
	static void waitForCommand() {
		Play.waitFor("the battle's command menu or a message", new Play.Condition() {
			public boolean holds() {
				GameScreen2 battle = battle();
				if (battle == null) {
					return false;
				}
				collectNumbers(battle);
				// && binds tighter than ||, so a message alone ends the wait. mainMenu is checked
				// for null before menuState reads it.
				return message() != null || ((Integer) field(battle, "state")).intValue() == 1
						&& field(battle, "mainMenu") != null && menuState() == 10;
			}
		});
	}

	/** Moves the command cursor onto entry index (0 攻击, 1 逃跑) and takes it with fire. */
	static void command(int index) {
		Object menu = field(field(battle(), "mainMenu"), "menu");
		// There are two entries, so at most two downs. None are pressed when the cursor is already
		// on index.
		for (int i = 0; i < 2 && ((Integer) field(menu, "selectedIndex")).intValue() != index; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(Play.FIRE);
	}

	/**
	 * 攻击, down as many times to pick the target, fire on it; waits until the round is
	 * played out, and returns the message shown then (null when the next command is asked for).
	 */
	static String[] attack(int downs) {
		command(0);
		for (int i = 0; i < downs; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(Play.FIRE);
		waitForCommand();
		return message();
	}

	/** Attacks the first enemy standing, round after round, until a message ends the battle. */
	static String[] fightToTheEnd() {
		String[] message = null;
		// Ends after 40 rounds and then returns null if no message has ended the battle.
		for (int round = 0; round < 40 && message == null; round++) {
			message = attack(0);
		}
		return message;
	}

	/** Closes the battle's message with fire and waits until the map is shown again. */
	static MapScene backToTheMap() {
		Play.key(Play.FIRE);
		Play.waitFor("the map after the battle", new Play.Condition() {
			public boolean holds() {
				MapScene map = map();
				return battle() == null && map != null && map.player != null && map.introTimer > 16;
			}
		});
		return map();
	}

	// ---- what the test package cannot see ----

	static Object field(Object owner, String name) {
		try {
			// Looks from the owner's runtime class up through its superclasses, so fields declared
			// in a superclass are found too.
			return find(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			find(owner.getClass(), name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field find(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// The game's fields are not visible from this package.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name + " in " + type);
	}

	/**
	 * Calls a method the test package cannot see, by name (the first one of that name with that
	 * many arguments). Through a method handle: after a few calls Method.invoke would generate an
	 * accessor class, which the MIDlet class loader cannot load.
	 */
	static Object call(Object owner, String name, Object... args) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				// Matches on name and argument count only. Among overloads with the same count,
				// the one taken depends on getDeclaredMethods' order, which is unspecified.
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
					// The handle of an instance method takes the receiver as its first argument.
					Object[] all = new Object[args.length + 1];
					all[0] = owner;
					System.arraycopy(args, 0, all, 1, args.length);
					try {
						methods[i].setAccessible(true);
						return MethodHandles.lookup().unreflect(methods[i]).invokeWithArguments(all);
					} catch (Throwable e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name + " in " + owner.getClass());
	}
}
