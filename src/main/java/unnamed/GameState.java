package unnamed;

import com.MapScene;

/**
 * The player on the map (and a fellow shown in a story scene): a Walker whose sprite is
 * /res/npc/<id>.johndoe over /res/npc/<id>.png. The direction keys step it through the map until
 * the blocking layer stops it, and the camera follows. The static fields hold the story state: the
 * bound stage (currentEffect), its scene row (stageInfo) and the values its conditions read.
 */
public final class GameState extends Walker {

	/** The bound story stage; Effect.load also sets stageInfo from it. */
	public static Effect currentEffect;
	/** The bound stage's scene, or null when the stage has none. */
	public static Scene stageInfo;
	/** Kept in the map save. */
	public static int extraValue;
	/** The exit code a stage's requiredExit compares against. */
	public static int exitCode;

	/** Where a new game puts the player on map 1. */
	private static final int START_X = 120;
	private static final int START_Y = 160;

	public PlayerData playerData;

	public GameState(MapScene scene, int id) {
		super(scene, "/res/npc/" + id + ".johndoe", "/res/npc/" + id + ".png");
		this.id = id;
	}

	/**
	 * Standing, facing down, at the new-game position, shown and active.
	 */
	public final void init() {
		setPosition(START_X, START_Y);
		setDirection(DOWN);
		setState(nothing);
		setVisible(true);
		setActive(true);
	}

	/**
	 * Walking while a direction key is held.
	 */
	public final boolean isMoving() {
		return getState() == walking;
	}

	/**
	 * One step per frame while the key is held: step moves the player and stops it against
	 * a blocking tile or the map edge; the camera follows whatever distance was walked.
	 */
	public final void onDirectionKey(int dir) {
		// Only codes in the range DOWN..RIGHT are handled, so the direction constants must be
		// contiguous.
		if (dir < DOWN || dir > RIGHT) {
			return;
		}
		// The camera moves by the distance actually walked, which is 0 when step was blocked.
		int oldX = getX();
		int oldY = getY();
		step(dir);
		followCamera(getX() - oldX, getY() - oldY);
	}

	/**
	 * Moves the camera by the player's step while the player stands past the middle of the screen
	 * in the direction of the step; moveCamera keeps it inside the map. Maps no larger than the
	 * screen keep their centred camera.
	 */
	private void followCamera(int dx, int dy) {
		int cx = 0;
		int cy = 0;
		// These are positions on a 240 by 320 screen, so 120 and 160 mark its middle.
		int screenX = getX() - MapScene.cameraX;
		int screenY = getY() - MapScene.cameraY;
		// The camera follows only while the player is on the far side of the middle in the
		// direction of the step.
		if (map.getMapWidth() > 240 && ((dx > 0 && screenX > 120) || (dx < 0 && screenX < 120))) {
			cx = dx;
		}
		if (map.getMapHeight() > 320 && ((dy > 0 && screenY > 160) || (dy < 0 && screenY < 160))) {
			cy = dy;
		}
		if (cx != 0 || cy != 0) {
			map.moveCamera(cx, cy);
		}
	}

	/**
	 * The player only steps on direction keys, in onDirectionKey; the sprite's moving flag follows
	 * the walking state so the map draws it right against the over layer.
	 */
	final void onMove() {
		// Derived from the walking state every call, so it never stays set after the player stops.
		moving = getState() == walking;
	}

	/**
	 * The first blocking tile (layer 3) the player's box overlaps, as {x, y, w, h}, or null.
	 */
	final int[] getCollisionRect() {
		// With no map or layer loaded there is nothing to collide with.
		if (map.map == null || map.map.layer == null) {
			return null;
		}
		return findCollision(map.map.layer, 0);
	}

	/**
	 * Pressed keys do nothing to the player: walking runs through handleRelease every frame.
	 */
	public final boolean handleKey(int key) {
		// Returns false, so the key is left to the caller.
		return false;
	}
}
