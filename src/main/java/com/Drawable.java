package com;

/**
 * Listener a SwitchPoint calls once the player may pass it: activate starts the map change.
 */
public interface Drawable {
	/**
	 * Called when the player may pass the switch point; starts the map change.
	 */
	void activate();
}
