package gametest;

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

	/**
	 * Calls a DisplayAccess method on the host's display. The MIDlet class loader that loads the
	 * tests makes its own copy of org.microemu.MIDletBridge, which knows no MIDlet; the host's
	 * copy is the one in its parent loader.
	 */
	private static void display(String method, int a, int b, boolean pair) {
		try {
			ClassLoader host = Play.class.getClassLoader().getParent();
			Object access = Class.forName("org.microemu.MIDletBridge", true, host).getMethod("getMIDletAccess").invoke(null);
			Object display = Class.forName("org.microemu.MIDletAccess", true, host).getMethod("getDisplayAccess").invoke(access);
			Class<?> type = Class.forName("org.microemu.DisplayAccess", true, host);
			if (pair) {
				type.getMethod(method, int.class, int.class).invoke(display, a, b);
			} else {
				type.getMethod(method, int.class).invoke(display, a);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void press(int keyCode) {
		display("keyPressed", keyCode, 0, false);
		frames(2);
	}

	static void release(int keyCode) {
		display("keyReleased", keyCode, 0, false);
		frames(2);
	}

	/** A tap on the touch screen at (x, y). */
	static void tap(int x, int y) {
		display("pointerPressed", x, y, true);
		display("pointerReleased", x, y, true);
		frames(2);
	}

	/** One short press: the screen takes the key, then sees the release on the next frames. */
	static void key(int keyCode) {
		press(keyCode);
		release(keyCode);
	}

	/** Holds a key for a number of frames (walking reads the held key every frame). */
	static void hold(int keyCode, int frameCount) {
		display("keyPressed", keyCode, 0, false);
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
