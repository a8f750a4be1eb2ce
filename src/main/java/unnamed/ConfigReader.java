package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The one reader of the game's text tables: UTF-8, one key=value a line, the key being what
 * stands before the first '='. Values are read as written, as ints, as int lists or as fields
 * split on ',' (a field in braces stays whole).
 */
public final class ConfigReader {
	/**
	 * Keys map to the raw value text. A later line with the same key replaces the earlier one.
	 */
	private Hashtable values = new Hashtable();

	/**
	 * Instances come only from load, so every reader holds a parsed table.
	 */
	private ConfigReader() {
	}

	/** Reads the table at path; null when there is no such resource. */
	public static ConfigReader load(String path) {
		InputStream in = null;
		try {
			in = "".getClass().getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Reads until read returns -1; the whole resource is buffered before decoding.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			ConfigReader reader = new ConfigReader();
			// Decoding all bytes at once keeps a multi-byte UTF-8 character from being split at a
			// 1024-byte buffer edge.
			reader.parse(new String(out.toByteArray(), "UTF-8"));
			return reader;
		} catch (java.io.IOException e) {
			System.out.println("ConfigReader: cannot read " + path + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException e) {
				}
			}
		}
	}

	private void parse(String text) {
		// A leading byte-order mark is dropped so the first key does not start with it.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			// Lines ending in CR LF lose the CR, so values never end with it.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int eq = line.indexOf('=');
			// Lines without '=' or with nothing before it are skipped. Only the key is trimmed;
			// the value keeps its spaces.
			if (eq > 0) {
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
			start = end + 1;
		}
	}

	/** The value as written; null when the key is absent. */
	public final String getString(String key) {
		return (String) values.get(key);
	}

	/** The value as an int; 0 when the key is absent. */
	public final int getInt(String key) {
		String value = getString(key);
		if (value == null) {
			return 0;
		}
		// A value that is not an int throws NumberFormatException.
		return Integer.parseInt(value.trim());
	}

	/** The value's ints separated by ','; null when the key is absent. */
	public final int[] getIntArray(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		// A blank value gives an empty array instead of being split.
		if (value.trim().length() == 0) {
			return new int[0];
		}
		return Assets.splitToInts(value, ",");
	}

	/**
	 * The value's fields separated by ','; a field written in braces stays whole, braces
	 * included. Null when the key is absent.
	 */
	public final String[] getRow(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		Vector fields = new Vector();
		int depth = 0;
		int start = 0;
		// Commas at any brace depth above 0 do not split, so "a,{b,c},d" gives "a", "{b,c}", "d".
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
			} else if (c == ',' && depth == 0) {
				fields.addElement(value.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The field after the last comma is always added, so an empty value gives one empty field.
		fields.addElement(value.substring(start).trim());
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	/** Drops the table. */
	public final void close() {
		values.clear();
	}
}
