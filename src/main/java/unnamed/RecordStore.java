package unnamed;

import com.MapScene;
import com.Playable;

/**
 * Saved records and the story trigger. The static side keeps byte records in the phone's record
 * stores: resources are the map saves by slot, records the global settings by id. An instance is
 * the story trigger of a map: update starts the bound stage's scene once the attached Playable
 * meets all of its conditions.
 */
public final class RecordStore {

	/**
	 * Settings and map saves live in separate record stores, so the two sets of record ids never
	 * collide.
	 */
	private static final String RECORD_STORE = "settings";
	private static final String RESOURCE_STORE = "saves";

	private Playable target;

	/**
	 * The scene is the trigger's target until attach names another.
	 */
	public RecordStore(MapScene scene) {
		this.target = scene;
	}

	public final void attach(Playable playable) {
		this.target = playable;
	}

	/**
	 * When the stage's map, area, HP and exit conditions all hold, the target builds the stage's
	 * scene and switches to its scene mode (3).
	 */
	public final void update() {
		if (target.isOnStageMap() && target.isInStageBounds() && target.isExitCodeMet() && target.isHpRequirementMet()) {
			target.loadStageScene();
			// Runs only when all four conditions hold; && stops at the first one that fails.
			target.enterMode(3, -1);
		}
	}

	/** Map save of slot index (record index + 1 of the saves store). */
	public static void writeResource(byte[] data, int index) {
		// Record ids start at 1, so slot 0 is record 1 and slot 2 is record 3.
		write(RESOURCE_STORE, index + 1, data);
	}

	public static byte[] readResource(int index) {
		return read(RESOURCE_STORE, index + 1);
	}

	/** Settings record id (1 and up). */
	public static void writeRecord(byte[] data, int id) {
		write(RECORD_STORE, id, data);
	}

	/** The record's bytes, or null when it was never written or is empty. */
	public static byte[] readRecord(int id) {
		return read(RECORD_STORE, id);
	}

	/**
	 * Record ids are handed out in order, so empty records are added until recordId exists.
	 */
	private static void write(String name, int recordId, byte[] data) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			// Record ids are handed out in order. Writing id 4 into a store whose next id is 2
			// first adds empty records 2, 3 and 4.
			while (store.getNextRecordID() <= recordId) {
				store.addRecord(null, 0, 0);
			}
			// A write that fails is printed, not thrown, so the caller returns normally.
			store.setRecord(recordId, data, 0, data.length);
		} catch (javax.microedition.rms.RecordStoreException e) {
			e.printStackTrace();
		} finally {
			// Runs when the open failed too; close skips a null store.
			close(store);
		}
	}

	private static byte[] read(String name, int recordId) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			// An id at or past the next id was never added, and getRecord would throw for it.
			if (recordId >= store.getNextRecordID()) {
				return null;
			}
			byte[] data = store.getRecord(recordId);
			// Filler records added by write come back empty, so they read the same as never
			// written.
			if (data == null || data.length == 0) {
				return null;
			}
			return data;
		} catch (javax.microedition.rms.RecordStoreException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(store);
		}
	}

	private static void close(javax.microedition.rms.RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (javax.microedition.rms.RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
