package com;

import unnamed.Assets;
import unnamed.ConfigReader;

/**
 * Settings read at start from /bin/sms.txt (a text table): the about text, whose key aboutUs
 * holds its lines as fields separated by ','.
 */
public final class GameConfig {
	/** The about text, lines separated by "\r\n"; null when the table has none. */
	public static String aboutUs;

	/** Reads the table at path; a missing table leaves the settings as they are. */
	public static void load(String path) {
		ConfigReader table = ConfigReader.load(path);
		if (table == null) {
			return;
		}
		// Each ','-separated field of aboutUs becomes one line; a table without the key leaves
		// aboutUs as it was.
		String[] lines = table.getRow("aboutUs");
		if (lines != null) {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					text.append("\r\n");
				}
				text.append(lines[i]);
			}
			aboutUs = text.toString();
		}
		table.close();
	}

	/** Splits text on delimiter; null for null text. */
	public static String[] split(String text, String delimiter) {
		if (text == null) {
			return null;
		}
		return Assets.splitStrings(text, delimiter);
	}
}
