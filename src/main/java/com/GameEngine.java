package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.Effect;
import unnamed.GameState;
import unnamed.Painter;
import unnamed.RecordStore;

public final class GameEngine implements Screen {

	/**
	 * 游戏主场景
	 */
	public MapScene stage;

	public GameScreen2 battle;
	/**
	 * 玩家输入
	 */
	private Inventory inventory;
	/**
	 * 游戏实体
	 */
	public UnitGroup mapData;

	public static Painter resourceCache;

	/** 游戏音乐 */
	public static boolean musicEnabled = false;

	/** 标志游戏是否已完成首次初始化。 */
	public static boolean initialized = false;

	
	/** 游戏密码 */
	public static boolean continueFromSave = false;
	
	/** 当前场景对应的存档槽编号 */
	public static int resourceIndex;
	/** 有存档 */
	private static boolean hasSaveData;
	/** 最近存档的一个位置 */
	public int savedState[] = new int[15];
	public static byte chapter = 0;// 最近存档时的章节
	public static byte difficulty = 0;// 当前难度
	public static byte volume = 70;// 当前音量
	public static int gameMode = 2;		// 游戏模式
	public static int maxLevel = 3;		// 本游戏可升至的最大等级
	public static int startLevel = 1;	// 本游戏从当前等级开始
	private static int heroLevel = 2;  //主角初始等级
	
	private static int money = 0;

	/* HP */
	private static byte hp = 0;
	/* 最大HP */
	private static byte maxHp = 0;
	/* 攻击 */
	private static byte attack = 0;
	/* 防御 */
	private static byte defense = 0;
	/* 敏捷 */
	private static byte agility = 0;
	/* 幸运 */
	private static byte luck = 0;
	/* 当前等级经验 */
	private static byte experience = 0;
	private static byte gold = 0;
	private static byte rank = 0;
	/* 武器id */
	private static byte weaponId = 0;
	/* 防具id */
	private static byte armorId = 0;
	/* 饰品id */
	private static byte accessoryId = 0;
	/* 道具A id */
	public static byte itemA = 0;
	/** 道具B id */
	private static byte itemB = 0;
	private static byte tag;
	/** 道具C id */
	private static byte itemC = 0;
	public static byte itemD = 0;
	private static byte skillA = 0;
	private static byte skillB = 0;
	public static byte skillC = 0;
	private static byte skillD = 0;
	/** 角色数值 */
	public static int[] switchValues = { 0, 0, 0, 0, 0 };
	/** 队伍成员的idList */
	private static int[] partyIds = { 0, 0, 0 };
	private static byte flags;

	/**
	 * The first call seeds the map scene's stats and adds the stage as a new unit. Later calls
	 * only restore units into the stage. unload clears the initialized flag, so the next call
	 * seeds again.
	 */
	public final void enterMap(MapScene stage) {
		if (!initialized) {

			MapScene.hp = 50;
			MapScene.mp = 50;
			MapScene.maxMp = 100;
			MapScene.maxHp = 100;

			initialized = true;
			GameState.currentEffect = Effect.load(1);
			MapScene.mapId = 1;

			chapter = 0;
			difficulty = 0;
			mapData.addUnit(stage);
		} else {
			mapData.restoreUnits(stage);
		}
	}

	/** 恢复地图 */
	public final void restoreMap(MapScene stage) {
		// The read order here must match saveState exactly: units, effect id as int, map id as
		// short, the int array, then extraValue as int. The old unit group is cleared and replaced
		// before any reading. An IOException is only printed, so fields read before the failure
		// keep their new values.
		try {
			byte[] lastRecord = RecordStore.readResource(resourceIndex);
			
			ByteArrayInputStream bais = new ByteArrayInputStream(lastRecord);

			DataInputStream dis2 = new DataInputStream(bais);
			if (mapData != null) {
				mapData.clear();
				mapData = null;
			}
			System.out.println("resIndex" + resourceIndex);
			mapData = new UnitGroup();
			UnitGroup.read(stage, dis2, mapData);
			GameState.currentEffect = Effect.load(dis2.readInt());
			MapScene.mapId = dis2.readShort();
			savedState = Effect.readIntArray(dis2);
			GameState.extraValue = dis2.readInt();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void log(String txt) {
		System.out.println(txt);
	}

	/** 当前地图存档 */
	public final void saveState(int resIndex) {
		// The write order must mirror restoreMap field for field. Any field added here needs the
		// same read there, at the same position.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(baos);
			UnitGroup.write(dos2, mapData);
			dos2.writeInt(GameState.currentEffect.id);
			dos2.writeShort(MapScene.mapId);
			Effect.writeIntArray(dos2, savedState);
			dos2.writeInt(GameState.extraValue);
			RecordStore.writeResource(baos.toByteArray(), resIndex);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 保存游戏设置 */
	public final static void saveGlobals() {
		// Every field, including the ints, goes out through writeByte, which keeps only the low 8
		// bits. Money 300 is stored as 44. On load, readByte is signed, so a stored 200 comes back
		// as -56. The order must match loadGlobals, and the record is always written to slot 1.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(gameMode);
			dos.writeByte(startLevel);
			dos.writeByte(maxLevel);
			dos.writeByte(heroLevel);
			dos.writeBoolean(hasSaveData);
			dos.writeByte(volume);
			dos.writeByte(money);
			dos.writeByte(chapter);
			dos.writeByte(difficulty);
			dos.writeByte(hp);
			dos.writeByte(maxHp);
			dos.writeByte(attack);
			dos.writeByte(defense);
			dos.writeByte(agility);
			dos.writeByte(luck);
			dos.writeByte(experience);
			dos.writeByte(gold);
			dos.writeByte(rank);
			dos.writeByte(weaponId);
			dos.writeByte(armorId);
			dos.writeByte(accessoryId);
			dos.writeByte(itemA);
			dos.writeByte(itemB);
			dos.writeByte(itemC);
			dos.writeByte(itemD);
			dos.writeByte(skillA);
			dos.writeByte(skillB);
			dos.writeByte(skillC);
			dos.writeByte(skillD);
			dos.writeByte(flags);
			Effect.writeIntArray(dos, partyIds);
			dos.writeByte(tag);
			RecordStore.writeRecord(baos.toByteArray(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取游戏设置 */
	public final static void loadGlobals() {
		// If slot 1 holds no record, this returns early and every static keeps its current value.
		try {

			byte[] lastRecord = RecordStore.readRecord(1);// 读取最近记录
			if (lastRecord == null)
				return;
			ByteArrayInputStream bais = new ByteArrayInputStream(lastRecord);

			DataInputStream dis2 = new DataInputStream(bais);
			gameMode = dis2.readByte();
			startLevel = dis2.readByte();
			maxLevel = dis2.readByte();
			heroLevel = dis2.readByte();
			hasSaveData = dis2.readBoolean();
			volume = dis2.readByte();
			money = dis2.readByte();
			chapter = dis2.readByte();
			difficulty = dis2.readByte();
			hp = dis2.readByte();
			maxHp = dis2.readByte();
			attack = dis2.readByte();
			defense = dis2.readByte();
			agility = dis2.readByte();
			luck = dis2.readByte();
			experience = dis2.readByte();
			gold = dis2.readByte();
			rank = dis2.readByte();
			weaponId = dis2.readByte();
			armorId = dis2.readByte();
			accessoryId = dis2.readByte();
			itemA = dis2.readByte();
			itemB = dis2.readByte();
			itemC = dis2.readByte();
			itemD = dis2.readByte();
			skillA = dis2.readByte();
			skillB = dis2.readByte();
			skillC = dis2.readByte();
			skillD = dis2.readByte();
			flags = dis2.readByte();
			partyIds = Effect.readIntArray(dis2);
			tag = dis2.readByte();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载资源
	 * 
	 * @param step
	 *            加载步骤
	 * @return 加载是否已完成
	 */
	public final boolean startLoad(int step) {
		// Step 0 creates the inventory, the shared painter if it is still missing, and an empty unit
		// group, then reports not done. Step 1 reports done. Any other step reports not done.
		switch (step) {
		case 0:// 初始化引擎
		{
			this.inventory = new Inventory(this);
			if (resourceCache == null)
				resourceCache = new Painter();
			
			mapData = new UnitGroup();
			return false;
		}
		case 1:
		{
			break;
		}
		default:
			return false;
		}
		return true;
	}

	public final boolean handleKey(int key) {
		// Keys go to the scene for the current state: 2 to stage, 3 to battle. There is no null
		// check here, so that scene must already be set. The call always returns false.
		switch (GameScreen.lastState) {
		case 2:
			this.stage.handleKey(key);
			break;
		case 3:
			this.battle.handleKey(key);
			break;
		}
		return false;
	}

	public final boolean handleRelease(int x) {
		switch (GameScreen.lastState) {
		case 2:
			this.stage.handleRelease(x);
			break;
		case 3:
			this.battle.handleRelease(x);
			break;
		}
		return false;
	}

	public static void switchToStage() {
		GameScreen.gameMode = 3;
		GameScreen.switchState(2);
	}

	public static void switchToBattle() {
		GameScreen.gameMode = 4;
		GameScreen.switchState(3);
	}

	/**
	 * Leaving a battle uses screen state 2, the same as the stage. Only gameMode 5 tells it apart.
	 */
	public static void returnFromBattle() {
		GameScreen.gameMode = 5;
		GameScreen.switchState(2);
	}

	/** 设置当前场景 */
	public final void setScene(Screen scene) {
		// The cast follows the current state, so the scene passed in must be a MapScene in state 2
		// or a GameScreen2 in state 3. In other states the scene is ignored.
		switch (GameScreen.lastState) {
		case 2:
			this.stage = (MapScene) scene;
			break;
		case 3:
			this.battle = (GameScreen2) scene;
			break;
		}
	}

	/** 获取场景 */
	public final Screen getScene(int state) {
		switch (state) {
		case 2:
			return this.stage;
		case 3:
			return this.battle;
		}
		return null;
	}

	/** 获取输入设备 */
	public final Inventory getInventory() {
		return this.inventory;
	}

	public final void tick() {
		switch (GameScreen.lastState) {
		case 2:
			if (this.stage != null)
				this.stage.tick();
			break;
		case 3:
			if (this.battle != null)
				this.battle.tick();
			break;
		}
	}

	public final void paint(Graphics g) {
		switch (GameScreen.lastState) {
		case 2:
			if (this.stage != null)
				this.stage.paint(g);
			break;
		case 3:
			if (this.battle != null)
				this.battle.paint(g);
			break;
		}
	}

	/** 重置当前对象资源 */
	public final void unload() {
		// This needs inventory and mapData to be non-null, as left by startLoad step 0.
		initialized = false;
		MapScene.savedX = MapScene.savedY = MapScene.savedDir = MapScene.cameraX = MapScene.cameraY = 0;
		if (this.stage != null)
			this.stage.unload();

		this.stage = null;
		if (this.battle != null)
			this.battle.unload();

		this.battle = null;
		MapScene.mapId = 23;
		GameState.currentEffect = null;
		this.inventory.release();
		this.inventory = null;
		this.mapData.clear();
		this.mapData = null;
	}

	@Override
	public boolean handleDrag(int x, int y) {
		return false;
	}
}
