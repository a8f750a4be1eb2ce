package unnamed;

/**
 * Receives the entry chosen in a SelectionMenu.
 */
public interface KeyListener {

	/**
	 * Called with the index of the entry confirmed by the player.
	 */
	void onItemSelected(int index);
}
