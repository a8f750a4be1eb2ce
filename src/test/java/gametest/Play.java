package gametest;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * What a player does to the running game, from inside the host: phone keys through the host's
 * display, and waiting for the game's own frame thread (one frame every 50 ms).
 */
final class Play {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int FRAME_MS = 50;

	interface Condition {
		boolean holds();
	}

	private Play() {
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int keyCode) {
		display().keyPressed(keyCode);
		frames(2);
	}

	static void release(int keyCode) {
		display().keyReleased(keyCode);
		frames(2);
	}

	/** One short press: the screen takes the key, then sees the release on the next frames. */
	static void key(int keyCode) {
		press(keyCode);
		release(keyCode);
	}

	/** Holds a key for a number of frames (walking reads the held key every frame). */
	static void hold(int keyCode, int frameCount) {
		display().keyPressed(keyCode);
		frames(frameCount);
		release(keyCode);
	}

	static void frames(int count) {
		try {
			Thread.sleep((long) count * FRAME_MS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			frames(1);
		}
	}
}
