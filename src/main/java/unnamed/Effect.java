package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The story-stage state: the id of the stage the game stands in. Loading a stage binds its row of
 * the story table (/res/data/story.txt) as GameState.stageInfo and moves StoryProgress to it. Also
 * holds the int-array I/O used by the save records.
 */
public final class Effect {

	private static final String STORY_TABLE = "/res/data/story.txt";

	public int id;

	/**
	 * Row "<id>" of the story table: script, targetMap, left, top, right, bottom, requiredHp,
	 * requiredExit. A stage without a row leaves no scene to trigger; bounds of all zeros mean
	 * anywhere on the map.
	 */
	public static Effect load(int id) {
		Effect effect = new Effect();
		effect.id = id;

		Scene scene = null;
		ConfigReader table = ConfigReader.load(STORY_TABLE);
		if (table != null) {
			// The row key is the stage id in decimal.
			int[] row = table.getIntArray("" + id);
			if (row != null) {
				scene = new Scene();
				// A row needs at least eight values, in the order of the comment above.
				scene.script = row[0];
				scene.targetMap = row[1];
				// Bounds stay null only when all four values are 0.
				if (row[2] != 0 || row[3] != 0 || row[4] != 0 || row[5] != 0) {
					scene.bounds = new int[] { row[2], row[3], row[4], row[5] };
				}
				scene.requiredHp = row[6];
				scene.requiredExit = row[7];
			}
			table.close();
		}
		// With no table or no row this sets null, clearing the previous stage's scene.
		GameState.stageInfo = scene;
		// The range narrows to this single stage.
		StoryProgress.stageRange.low = id;
		StoryProgress.stageRange.high = id;
		return effect;
	}

	/**
	 * Writes the length, then each value; a null array is written as length -1.
	 */
	public static void writeIntArray(DataOutput out, int[] values) throws IOException {
		if (values == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	/**
	 * Reads what writeIntArray wrote; length -1 gives null.
	 */
	public static int[] readIntArray(DataInput in) throws IOException {
		int length = in.readInt();
		// Any negative length, not only -1, gives null.
		if (length < 0) {
			return null;
		}
		int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}
}
