package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An animated text box: the text is wrapped to the box width (line breaks in the text are kept)
 * and revealed one character per drawn frame. Used by ScriptRunner for interlude text.
 */
public final class Dialog {

	private static final int MARGIN = 4;

	private String[] lines;
	private Font font;
	private int x, y, w, h;
	private int total;		// characters in all lines
	private int shown;		// characters revealed so far

	/**
	 * Lays out the text in the box at (x, y) of size w by h and starts the reveal from nothing.
	 */
	public final void show(String text, Font font, int x, int y, int w, int h) {
		this.font = font;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		// The wrap width leaves MARGIN on both sides of the box.
		lines = Assets.wrap(text, w - 2 * MARGIN, font);
		total = 0;
		// Only the characters of the wrapped lines count, so a line break costs no frame.
		for (int i = 0; i < lines.length; i++) {
			total += lines[i].length();
		}
		shown = 0;
	}

	/**
	 * Reveals one more character, fills the box with bgColor and draws the revealed text in
	 * textColor. Returns true once the whole text is shown (and always after close).
	 */
	public final boolean drawAnimated(Graphics g, int textColor, int bgColor) {
		if (lines == null) {
			return true;
		}
		// One character per call: a 40-character text is complete on the 40th draw.
		if (shown < total) {
			shown++;
		}
		// The caller's colour, font and clip are saved here and restored after drawing.
		int color = g.getColor();
		Font oldFont = g.getFont();
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);
		// clipRect intersects the current clip, so lines past the bottom of the box are cut off.
		g.clipRect(x, y, w, h);
		g.setFont(font);
		g.setColor(textColor);
		int left = shown;
		int lineY = y + MARGIN;
		for (int i = 0; i < lines.length && left > 0; i++) {
			String line = lines[i];
			// The reveal may stop partway through this line.
			if (left < line.length()) {
				line = line.substring(0, left);
			}
			g.drawString(line, x + MARGIN, lineY, Graphics.TOP | Graphics.LEFT);
			left -= line.length();
			lineY += font.getHeight();
		}
		g.setClip(cx, cy, cw, ch);
		g.setFont(oldFont);
		g.setColor(color);
		return shown >= total;
	}

	/**
	 * Drops the text; later draws show nothing.
	 */
	public final void close() {
		lines = null;
		font = null;
	}
}
