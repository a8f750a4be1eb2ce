package gametest;

import java.lang.reflect.Field;

import com.LevelHolder;
import com.MapScene;
import com.ScriptRunner;

import unnamed.Actor;
import unnamed.GameState;
import unnamed.Scene;

/**
 * Story scenes from the test's side: binding a stage row that plays a test script
 * (src/test/resources/res/data/script/9xx.txt), and waiting on the script's tips, which hold it
 * until fire closes them.
 */
final class Scenes {

	private Scenes() {
	}

	/** A stage row with no conditions (any map, anywhere): the map plays the script at once. */
	static void play(final MapScene map, int script) {
		Scene scene = new Scene();
		scene.script = script;
		// The map picks the row up on its own frames, so the script's start (state 3) is awaited
		// rather than read right after binding.
		GameState.stageInfo = scene;
		Play.waitFor("script " + script + " to start", new Play.Condition() {
			public boolean holds() {
				return map.state == 3;
			}
		});
	}

	/** Waits until the script shows its next tip (the tip stays until fire). */
	static void tip(final MapScene map) {
		Play.waitFor("the script's tip", new Play.Condition() {
			public boolean holds() {
				return map.hasDialog;
			}
		});
	}

	/** Closes the tip shown and waits for the script to end and hand the map back. */
	static void end(final MapScene map) {
		// This press closes the tip left open by tip(); without it the script stays held and state
		// 1 never comes.
		Play.key(Play.FIRE);
		Play.waitFor("the scene's end", new Play.Condition() {
			public boolean holds() {
				return map.state == 1;
			}
		});
	}

	/** The script runner of the scene being played (MapScene keeps its holder private). */
	static ScriptRunner runner(MapScene map) {
		try {
			// Reflection ties this to the field name filmManager, so renaming that field fails
			// every caller with an AssertionError.
			Field holder = MapScene.class.getDeclaredField("filmManager");
			holder.setAccessible(true);
			return ((LevelHolder) holder.get(map)).getRunner();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** An NPC the script added (add_npc, add_all_npc). */
	static Actor actor(MapScene map, int id) {
		// The runner is fetched anew on each pass. The first actor whose frame index matches wins,
		// and no match fails the test.
		for (int i = 0; i < runner(map).getActors().size(); i++) {
			Actor actor = (Actor) runner(map).getActors().elementAt(i);
			if (actor.getFrameIndex() == id) {
				return actor;
			}
		}
		throw new AssertionError("no actor " + id);
	}
}
