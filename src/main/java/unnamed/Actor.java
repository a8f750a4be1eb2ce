package unnamed;

import javax.microedition.lcdui.Image;

import com.MapScene;
import com.Sprite;

/**
 * An NPC on the map or in a story scene: a Walker drawn from a frame image or from a SpriteX file
 * under /res/npc/. Fire (19) beside the player starts its talk, or shows its remark. While enabled
 * it walks its own path, if it has one.
 */
public final class Actor extends Walker {

	private static final String NPC_DIR = "/res/npc/";

	/** Acts on its own: takes the fire key and walks its own path. */
	public boolean enabled = true;
	public String name;
	/** Talk started by fire, /res/data/talk/talk<talkId>.txt; 0 for none. */
	public int talkId;
	private int[][] path;
	private String remark;
	/** Turns to face the player when spoken to. */
	private boolean turnToPlayer;

	/**
	 * A frame-image NPC (frames of frameWidth x frameHeight).
	 */
	public Actor(MapScene scene, int id, int x, int y, int visible, int direction, Image image,
			int frameWidth, int frameHeight, String name, int[][] path, int talkId, int speed,
			String remark) {
		super(scene, image, frameWidth, frameHeight);
		setup(id, x, y, visible, name, path, talkId, speed, remark);
		this.direction = direction;
	}

	/**
	 * A SpriteX NPC that turns to face the player when turn is 1.
	 */
	public Actor(MapScene scene, int id, int x, int y, int visible, int direction,
			String spriteName, String imageName, String name, int[][] path, int talkId, int speed,
			String remark, byte turn) {
		this(scene, id, x, y, visible, direction, spriteName, imageName, name, path, talkId, speed,
				remark);
		this.turnToPlayer = turn == 1;
	}

	/**
	 * A SpriteX NPC: /res/npc/<spriteName> over /res/npc/<imageName>, standing in direction.
	 */
	public Actor(MapScene scene, int id, int x, int y, int visible, int direction,
			String spriteName, String imageName, String name, int[][] path, int talkId, int speed,
			String remark) {
		super(scene, NPC_DIR + spriteName, NPC_DIR + imageName);
		setup(id, x, y, visible, name, path, talkId, speed, remark);
		setDirection(direction);
	}

	private void setup(int id, int x, int y, int visible, String name, int[][] path, int talkId,
			int speed, String remark) {
		this.id = id;
		setPosition(x, y);
		// visible 0 hides the NPC; any other value shows it.
		setVisible(visible != 0);
		this.name = name;
		this.path = path;
		this.talkId = talkId;
		// A speed of 0 or less keeps the Walker's default moveStep.
		if (speed > 0) {
			moveStep = speed;
		}
		this.remark = remark;
	}

	/**
	 * The NPCs of a map, from /res/data/npc/<mapId>.txt; null when the map lists none.
	 */
	public static Actor[] loadNpcs(MapScene scene, int mapId) {
		return loadTable(scene, "/res/data/npc/" + mapId + ".txt");
	}

	/**
	 * A group of NPCs a story script adds at once, from /res/data/npc/group<groupId>.txt.
	 */
	public static Actor[] loadGroup(MapScene scene, int groupId) {
		Actor[] group = loadTable(scene, "/res/data/npc/group" + groupId + ".txt");
		// Unlike loadNpcs, this never returns null: a missing or empty table gives an empty array.
		return group == null ? new Actor[0] : group;
	}

	/**
	 * count, then rows 0..count-1: id, x, y, visible (1/0), direction (0 down, 1 up, 2 left,
	 * 3 right), sprite file, image file, talk id (0 none), and optionally turn (1/0), name, remark,
	 * {{x,y},...} own path, speed.
	 */
	private static Actor[] loadTable(MapScene scene, String path) {
		ConfigReader table = ConfigReader.load(path);
		if (table == null) {
			return null;
		}
		int count = table.getInt("count");
		// A count of 0 or less gives null, as a missing file does.
		if (count <= 0) {
			table.close();
			return null;
		}
		Actor[] actors = new Actor[count];
		for (int i = 0; i < count; i++) {
			String[] row = table.getRow("" + i);
			// Columns after the talk id are read only when the row is long enough. An 8-field row
			// gives turn 0, no name, no remark, no path and speed 0.
			byte turn = row.length > 8 ? Byte.parseByte(row[8].trim()) : 0;
			// An empty name or remark field counts as absent.
			String name = row.length > 9 && row[9].length() > 0 ? row[9] : null;
			String remark = row.length > 10 && row[10].length() > 0 ? row[10] : null;
			// The path field is read only when its first character is '{'.
			int[][] walk = row.length > 11 && row[11].startsWith("{") ? (int[][]) Assets
					.parseValue(row[11]) : null;
			int speed = row.length > 12 ? Integer.parseInt(row[12].trim()) : 0;
			actors[i] = new Actor(scene, Integer.parseInt(row[0].trim()), Integer.parseInt(row[1]
					.trim()), Integer.parseInt(row[2].trim()), Integer.parseInt(row[3].trim()),
					Integer.parseInt(row[4].trim()), row[5].trim(), row[6].trim(), name, walk,
					Integer.parseInt(row[7].trim()), speed, remark, turn);
		}
		table.close();
		return actors;
	}

	/**
	 * Fire beside the player (the NPC's box widened by one 12-px tile touches the player's box)
	 * starts the talk, or shows the remark when there is no talk.
	 */
	public final boolean handleKey(int key) {
		if (key != 19 || !enabled || !isVisible() || map.player == null) {
			return false;
		}
		// An NPC with neither a talk nor a remark returns false and leaves the key unhandled.
		if (talkId <= 0 && remark == null) {
			return false;
		}
		GameState player = map.player;
		// Example: an NPC box at (100, 100) of 16x24 is tested as (88, 88) of 40x48.
		if (!Sprite.overlaps(getLeft(0) - 12, getTop(0) - 12, getBoundWidth(0) + 24,
				getBoundHeight(0) + 24, player.getLeft(0), player.getTop(0),
				player.getBoundWidth(0), player.getBoundHeight(0))) {
			return false;
		}
		if (turnToPlayer) {
			// down faces up, left faces right and the other way round
			setDirection(player.direction ^ 1);
		}
		// When both are set, the talk is used rather than the remark.
		if (talkId > 0) {
			map.startTalk(talkId);
		} else {
			map.showDialogLines(new String[] { remark });
		}
		return true;
	}

	/**
	 * Stops acting on its own, so a script's path takes over.
	 */
	public final void stop() {
		enabled = false;
	}

	public final void onDirectionKey(int dir) {
		// Values outside DOWN..RIGHT are ignored.
		if (dir >= DOWN && dir <= RIGHT) {
			step(dir);
		}
	}

	/**
	 * Walks its own path while enabled, from its end back to its first point again.
	 */
	final void onMove() {
		// moving is worked out again on every call, so stop or a null path halts the walk at the
		// next move.
		moving = enabled && path != null;
		if (moving) {
			if (getState() != walking) {
				setState(walking);
			}
			if (walkPath(path)) {
				walkedPath = null;
			}
		}
	}

	final int[] getCollisionRect() {
		// There is no collision rectangle until the map and its layer are loaded.
		if (map.map == null || map.map.layer == null) {
			return null;
		}
		return findCollision(map.map.layer, 0);
	}
}
