package unnamed;

/**
 * Callbacks a DialogScreen makes on the scene that runs the talk (MapScene on the map).
 */
public interface SceneController {

	/**
	 * A line that is not narration starts: speaker id (1000 is the player), the line's value and
	 * the talk type.
	 */
	void triggerEvent(int speakerId, int value, int type);

	/**
	 * The player leaves the line spoken by this speaker.
	 */
	void faceNpc(int speakerId);

	/**
	 * The talk is over: the state the talk was started from and the state value the chosen option
	 * maps to (-1 for none).
	 */
	void transition(int returnState, int toState);

	/**
	 * Type 4 talks: the second state value of the chosen option, when it is positive.
	 */
	void applyStateValue(int value);
}
