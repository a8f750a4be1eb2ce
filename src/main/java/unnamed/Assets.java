package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the game font, image loading, random numbers, array growth, text and number
 * drawing, frame drawing from image sheets, and parsing of the table values.
 */
public final class Assets {
	/** The one font the game draws with. */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Height of one text row. */
	public static final int fontHeight = font.getHeight();
	/** Distance from the bottom of the screen to the top of a soft-key label. */
	public static final int buttonHeight = fontHeight + 4;

	private static final Random rand = new Random();

	private Assets() {
	}

	/**
	 * Image.createImage(path); a missing or broken image is reported and gives null.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("loadImage failed: " + path + " " + e);
			return null;
		}
	}

	// ---- random numbers ----

	/** A random int in 0..n-1; 0 when n is not positive. */
	public static int randomBelow(int n) {
		// rand.nextInt(n) throws for n of 0 or less, so that case returns 0 first.
		if (n <= 0) {
			return 0;
		}
		return rand.nextInt(n);
	}

	/** A random int in low..high, both ends included. */
	public static int randomBetween(int low, int high) {
		// Ends given in either order are accepted: randomBetween(5, 2) gives 2..5.
		if (high < low) {
			int t = low;
			low = high;
			high = t;
		}
		return low + randomBelow(high - low + 1);
	}

	/** True with the given chance in percent. */
	public static boolean chance(int percent) {
		// 0 or less never passes; 100 or more always passes.
		return randomBelow(100) < percent;
	}

	/**
	 * Steps index one place through 0..count-1 with wrapping: direction 0 goes back, any other
	 * value forward.
	 */
	public static int cycleIndex(int index, int count, int direction) {
		if (count <= 0) {
			return 0;
		}
		if (direction == 0) {
			// Example with count 3: back from 0 gives 2 and forward from 2 gives 0. Back from any
			// index of 0 or below gives count - 1.
			return index <= 0 ? count - 1 : index - 1;
		}
		return index + 1 >= count ? 0 : index + 1;
	}

	// ---- small arithmetic ----

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int nonNegative(int a) {
		return a < 0 ? 0 : a;
	}

	/** a / b rounded up (the number of pages of b rows that a rows fill); 0 when b is not positive. */
	public static int divide(int a, int b) {
		if (b <= 0) {
			return 0;
		}
		// Example: divide(7, 3) is 3, divide(6, 3) is 2 and divide(0, 3) is 0.
		return (a + b - 1) / b;
	}

	// ---- arrays ----

	/** A copy of array with extra empty slots at the end. */
	public static int[] growArray(int[] array, int extra) {
		// The new slots hold 0. extra must not be negative, or arraycopy throws because the copy
		// is shorter than array.
		int[] grown = new int[array.length + extra];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	/** A copy of array with extra null rows at the end. */
	public static int[][] growArray(int[][] array, int extra) {
		int[][] grown = new int[array.length + extra][];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	// ---- parsing ----

	/** Splits text on every occurrence of delimiter; empty fields are kept. */
	public static String[] splitStrings(String text, String delimiter) {
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		int at;
		// Example: "a,,b" split on "," gives "a", "", "b". Text without the delimiter gives one
		// field, and a trailing delimiter gives a trailing empty field.
		while ((at = text.indexOf(delimiter, start)) >= 0) {
			parts.addElement(text.substring(start, at));
			start = at + delimiter.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int parseInt(String text) {
		// Surrounding spaces are allowed; any other non-digit throws NumberFormatException.
		return Integer.parseInt(text.trim());
	}

	/** Splits text on delimiter and parses every field as an int. */
	public static int[] splitToInts(String text, String delimiter) {
		String[] parts = splitStrings(text, delimiter);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseInt(parts[i]);
		}
		return values;
	}

	/** A colour (or other int) written in hex with 0x or #, or in decimal. */
	public static int parseColor(String text) {
		text = text.trim();
		if (text.startsWith("0x") || text.startsWith("0X")) {
			// Parsed as a long and cast, so 8-digit values wrap to negative ints instead of
			// throwing: 0xff000000 gives -16777216.
			return (int) Long.parseLong(text.substring(2), 16);
		}
		if (text.startsWith("#")) {
			return (int) Long.parseLong(text.substring(1), 16);
		}
		return Integer.parseInt(text);
	}

	/**
	 * An array literal: "{1,2}" gives an int[], "{{1,2},{3,4}}" an int[][] (an Object whose type
	 * the caller casts to).
	 */
	public static Object parseValue(String text) {
		text = text.trim();
		if (!text.startsWith("{") || !text.endsWith("}")) {
			// Anything other than a braced literal throws.
			throw new IllegalArgumentException("not an array: " + text);
		}
		String inner = text.substring(1, text.length() - 1).trim();
		// Rows are cut where a closing brace brings the depth back to 0. Text between rows, such
		// as commas, is skipped, and each row is parsed by a recursive call.
		if (inner.startsWith("{")) {
			java.util.Vector rows = new java.util.Vector();
			int depth = 0;
			int start = 0;
			for (int i = 0; i < inner.length(); i++) {
				char c = inner.charAt(i);
				if (c == '{') {
					if (depth == 0) {
						start = i;
					}
					depth++;
				} else if (c == '}') {
					depth--;
					if (depth == 0) {
						rows.addElement(parseValue(inner.substring(start, i + 1)));
					}
				}
			}
			int[][] result = new int[rows.size()][];
			rows.copyInto(result);
			return result;
		}
		// "{}" gives an empty int[] rather than one empty field, which parseInt would reject.
		if (inner.length() == 0) {
			return new int[0];
		}
		return splitToInts(inner, ",");
	}

	// ---- drawing ----

	/** Fills the whole 240x320 screen with one colour. */
	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws frame number frame of a sheet of w x h frames laid out in rows, left to right and top
	 * to bottom (a strip side by side or stacked is a sheet of one row or one column). The frame
	 * index wraps around the frame count. transform and anchor are those of Graphics.drawRegion.
	 */
	public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int transform, int frame, int anchor) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		int cols = img.getWidth() / w;
		int rows = img.getHeight() / h;
		// A sheet smaller than one frame draws nothing; this also keeps the modulo below from
		// dividing by zero.
		if (cols <= 0 || rows <= 0) {
			return;
		}
		// Example with 2 columns and 3 rows: frame 7 becomes 1 and frame -1 becomes 5. Frame 5 is
		// read at column 1, row 2.
		frame %= cols * rows;
		if (frame < 0) {
			frame += cols * rows;
		}
		// anchor 0 stands for top-left.
		g.drawRegion(img, frame % cols * w, frame / cols * h, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * Draws frame number frame of a strip of w x h frames at (x, y), top-left: horizontal 1 for
	 * frames side by side, 0 for frames stacked; either strip is one row or one column of the
	 * sheet drawFrame reads.
	 */
	public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame, int horizontal) {
		drawFrame(g, img, x, y, w, h, 0, frame, 0);
	}

	/**
	 * Draws value in decimal with a digit strip of frames equal frames side by side (frame d is
	 * digit d), top-left at (x, y). Returns the x just after the last digit.
	 */
	public static int drawDigits(Graphics g, Image digits, int value, int x, int y, int frames) {
		if (digits == null || frames <= 0) {
			return x;
		}
		int w = digits.getWidth() / frames;
		int h = digits.getHeight();
		// The sign is dropped: -42 draws as 42.
		String text = Integer.toString(value < 0 ? -value : value);
		for (int i = 0; i < text.length(); i++) {
			drawFrame(g, digits, x, y, w, h, 0, text.charAt(i) - '0', Graphics.TOP | Graphics.LEFT);
			x += w;
		}
		return x;
	}

	/**
	 * Draws "value/second" with a digit strip: the separator is frame separatorFrame of the strip.
	 * Returns the x just after the last digit.
	 */
	public static int drawNumberPair(Graphics g, Image digits, int value, int second, int x, int y, int frames, int separatorFrame) {
		if (digits == null || frames <= 0) {
			return x;
		}
		x = drawDigits(g, digits, value, x, y, frames);
		int w = digits.getWidth() / frames;
		drawFrame(g, digits, x, y, w, digits.getHeight(), 0, separatorFrame, Graphics.TOP | Graphics.LEFT);
		// The second number starts one frame width after the separator.
		return drawDigits(g, digits, second, x + w, y, frames);
	}

	/**
	 * Draws value with a digit strip as drawDigits does, the whole number placed at (x, y) by
	 * anchor (3 centres it).
	 */
	public static void drawIndexed(Graphics g, Image digits, int value, int x, int y, int frames, int anchor) {
		if (digits == null || frames <= 0) {
			return;
		}
		int w = digits.getWidth() / frames;
		// Counts digits only, to match drawDigits, which drops the sign.
		int totalWidth = Integer.toString(value < 0 ? -value : value).length() * w;
		int h = digits.getHeight();
		// Example: 3 digits of width 8 with HCENTER start 12 px left of x.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= totalWidth >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= totalWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		drawDigits(g, digits, value, x, y, frames);
	}

	/**
	 * Draws text in textColor with a one-pixel outline in outlineColor, clipped to the box
	 * (x, y, w, h); anchor as Graphics.drawString (0 is top-left).
	 */
	public static void drawText(Graphics g, int textColor, int outlineColor, String text, int x, int y, int w, int h, int anchor) {
		if (text == null) {
			return;
		}
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		int oldColor = g.getColor();
		// The clip and colour are saved and restored so the caller's are unchanged; the font stays
		// set to font.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setFont(font);
		// clipRect intersects with the current clip, so the box can narrow the caller's clip but
		// never widen it.
		g.clipRect(x, y, w, h);
		g.setColor(outlineColor);
		// Four copies, each one pixel off in one direction, form the outline; the text itself is
		// drawn last, on top.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
		g.setClip(cx, cy, cw, ch);
		g.setColor(oldColor);
	}

	/**
	 * Draws text wrapped to width w in color: page page of pages of rows lines each, one line
	 * every fontHeight pixels from (x, y), clipped to the box (x, y, w, h).
	 */
	public static void drawText(Graphics g, String text, int x, int y, int w, int h, int color, int rows, int page) {
		if (text == null) {
			return;
		}
		String[] lines = wrap(text, w, font);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setFont(font);
		g.clipRect(x, y, w, h);
		g.setColor(color);
		int first = page * rows;
		for (int i = 0; i < rows && first + i < lines.length; i++) {
			g.drawString(lines[first + i], x, y + i * fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** The number of lines text takes when wrapped to width with f. */
	public static int countLines(String text, int width, Font f) {
		return wrap(text, width, f).length;
	}

	/**
	 * Draws text wrapped to width w, moved up by scroll pixels and clipped to the box (x, y, w, h).
	 * Returns the scroll limit: the wrapped text's height when it is taller than the box (past
	 * that the text has left the box), otherwise 0 (no scrolling needed).
	 */
	public static int drawScrollText(Graphics g, String text, int x, int y, int w, int h, int color, int scroll) {
		String[] lines = wrap(text, w, font);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setFont(font);
		g.clipRect(x, y, w, h);
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y - scroll + i * fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
		int textHeight = lines.length * fontHeight;
		// Example: 10 lines of height 20 in a 120 px box give 200; text that fits gives 0.
		return textHeight > h ? textHeight : 0;
	}

	/**
	 * Breaks text into lines no wider than width: at each '\n', and before the character that
	 * would pass the width (character by character, as the Chinese text has no spaces).
	 */
	static String[] wrap(String text, int width, Font f) {
		java.util.Vector lines = new java.util.Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				// A "\r\n" pair ends one line, and the '\r' is dropped.
				int end = i > start && text.charAt(i - 1) == '\r' ? i - 1 : i;
				lines.addElement(text.substring(start, end));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int cw = f.charWidth(c);
			// i > start keeps at least one character per line, so a character wider than width
			// still moves on.
			if (lineWidth + cw > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += cw;
		}
		// A trailing newline adds no empty last line; empty text gives no lines.
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
