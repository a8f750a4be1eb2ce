package unnamed;

/**
 * The range of story stages the game stands in. Effect.load sets both ends to the stage it loads;
 * the doors' film rule compares its stage ids against low and high.
 */
public final class StoryProgress {

	/**
	 * One shared instance; Effect.load and the tests write its fields directly.
	 */
	public static final StoryProgress stageRange = new StoryProgress();

	public int low;
	public int high;
}
