/*
 * Loads a dialogue script from a config resource into parallel arrays, indexed by section and
 * line, that DialogScreen walks through. load reads "type", keeps it in the static currentType
 * that DialogScreen checks, and picks a loader; any type outside 0 to 4 gives null. Each loader
 * sizes every section from its "t<k>" count and reads each line from a row whose five fields are
 * speaker, action, value, next line and text.
 */
package unnamed;

public final class TalkScript {

	/**
	 * One entry per option index, or null when the "toState" key is "false". For type 4,
	 * DialogScreen also reads the entry two slots past the chosen option.
	 */
	public int[] toStates;
	/**
	 * Passed, together with the speaker id, to the scene controller for every line except
	 * narration.
	 */
	public int[][] values;
	public int[][] actions;
	/**
	 * -1 continues with the following line, -2 ends the script, and any other value is a line
	 * index in the same section.
	 */
	public int[][] nextLines;
	public int sectionCount;
	public int[][] speakers;//头像
	/**
	 * 0 for types 0 and 3, 1 for types 1 and 4, 2 for daily type 2; DialogScreen treats only kind
	 * 2 differently.
	 */
	public int kind;
	/**
	 * Shared by all instances: the last load sets it and DialogScreen.unload resets it to -1.
	 */
	public static int currentType;
	public String[][] texts;


	public static final TalkScript load(String resourcePath) {
		TalkScript talkScript = null;
		ConfigReader iniFile = ConfigReader.load(resourcePath);
		int scriptType =currentType= iniFile.getInt("type");
		switch (scriptType) {
			case 0:
			case 3:
				talkScript = loadNormal(iniFile);
				break;
			case 2:
				talkScript = loadDaily(iniFile);
				break;
			case 1:
			case 4:

				talkScript = loadPlain(iniFile);
				break;
		}
		return talkScript;
	}

	private static TalkScript loadPlain(ConfigReader ini) {
		int count = ini.getInt("count");
		// 新建一个脚本
		TalkScript talkScript = new TalkScript();
		talkScript.kind = 1;
		talkScript.sectionCount = count;
		talkScript.speakers = new int[count][];
		talkScript.actions = new int[count][];

		talkScript.values = new int[count][];
		talkScript.nextLines = new int[count][];
		talkScript.texts = new String[count][];
		// The literal "false" marks a script without branch targets.
		if (!ini.getString("toState").equals("false")) {
			talkScript.toStates = ini.getIntArray("toState");
		}
		for (int k = 0; k < count; k++) {
			int f;
			// 每个章节一共有几段文本
			f = ini.getInt("t" + k);
			// 每章有几句对白
			talkScript.speakers[k] = new int[f];
			talkScript.actions[k] = new int[f];
			talkScript.values[k] = new int[f];
			talkScript.nextLines[k] = new int[f];
			talkScript.texts[k] = new String[f];
			for (int m = 0; m < f; m++) {
				String[] string = ini.getRow(k+""+m);
				talkScript.speakers[k][m] = Integer.parseInt(string[0]);
				talkScript.actions[k][m] = Integer .parseInt(string[1]);
				talkScript.values[k][m] = Integer.parseInt(string[2]);
				talkScript.nextLines[k][m] = Integer.parseInt(string[3]);
				talkScript.texts[k][m] = string[4];
			}
		}
		return talkScript;
	}
	/**
	 * Always builds six sections, whatever the file holds; a section whose count is 0 gets empty
	 * arrays, which DialogScreen redirects to section 5.
	 */
	private static TalkScript loadDaily(ConfigReader ini) {
		String key = null;
		int f;
		key = "mID";
		ini.getInt(key);
		if (!ini.getString("completeMID").equals("false")) {
			ini.getInt("completeMID");
		}
		if (!ini.getString("getMID").equals("false")) {
			ini.getInt("getMID");
		}
		// 新建一个脚本
		TalkScript talkScript = new TalkScript();
		talkScript.kind = 2;
		talkScript.sectionCount = 6;
		
		talkScript.speakers= new int[6][];
		talkScript.actions = new int[6][];
		talkScript.values = new int[6][];
		talkScript.nextLines = new int[6][];
		talkScript.texts = new String[6][];
		for (int k = 0; k < 6; k++) {
			// 获得第N段对白有几句话
			key = "t" + k;
			f = ini.getInt(key);
			talkScript.speakers[k] = new int[f];
			talkScript.actions[k] = new int[f];
			talkScript.values[k] = new int[f];
			talkScript.nextLines[k] = new int[f];
			talkScript.texts[k] = new String[f];
			for (int m = 0; m < f; m++) {
				String[] fields = ini.getRow(k+""+m);
				talkScript.speakers[k][m] = Integer.parseInt(fields[0]);
				talkScript.actions[k][m] = Integer.parseInt(fields[1]);
				talkScript.values[k][m] = Integer.parseInt(fields[2]);
				talkScript.nextLines[k][m] = Integer.parseInt(fields[3]);
				talkScript.texts[k][m] = fields[4];
			}
		}
		return talkScript;
	}
	/**
	 * Builds the same layout as loadPlain; only the kind differs.
	 */
	private static TalkScript loadNormal(ConfigReader ini) {
		// 获得有几段对白
		int num = ini.getInt("count");

		// 新建一个脚本
		TalkScript talkScript = new TalkScript();
		talkScript.kind = 0;
		talkScript.sectionCount = num;
		talkScript.speakers = new int[num][];
		talkScript.actions = new int[num][];
		talkScript.values = new int[num][];
		talkScript.nextLines = new int[num][];
		talkScript.texts = new String[num][];

		// 分支选择，为分支状态值
		if (!ini.getString("toState").equals("false")) {
			talkScript.toStates = ini.getIntArray("toState");
		}

		for (int k = 0; k < num; k++) {
			int f;

			// 每个章节一共有几段文本
			f = ini.getInt("t" + k);
			// 每章有几句对白
			talkScript.speakers[k] = new int[f];
			talkScript.actions[k] = new int[f];
			talkScript.values[k] = new int[f];
			talkScript.nextLines[k] = new int[f];
			talkScript.texts[k] = new String[f];
			for (int m = 0; m < f; m++) {
				String[] string = ini.getRow(k+""+m);
				talkScript.speakers[k][m] = Integer.parseInt(string[0]);
				talkScript.actions[k][m] = Integer .parseInt(string[1]);
				talkScript.values[k][m] = Integer.parseInt(string[2]);
				talkScript.nextLines[k][m] = Integer.parseInt(string[3]);
				talkScript.texts[k][m] = string[4];
			}
		}

		return talkScript;

	}

}
