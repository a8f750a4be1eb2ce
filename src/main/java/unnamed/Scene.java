package unnamed;

/**
 * One story stage's row: the script it plays and the conditions that start it. targetMap 0 means
 * any map; bounds is {left, top, right, bottom} or null for anywhere; requiredHp and requiredExit 0
 * mean no condition.
 */
public final class Scene {

	public int script;
	public int targetMap;
	/**
	 * Four edges; null lets the stage start anywhere on its map.
	 */
	public int[] bounds;
	public int requiredHp;
	public int requiredExit;
}
