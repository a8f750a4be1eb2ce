package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing of the game's plain UI shapes: the page background, framed panels, dividers and the
 * battle status strip (static), and the text layouts drawn through GameEngine.resourceCache
 * (a menu box, centred narration, a paged option list).
 */
public final class Painter {
	/** Page background colour. */
	private static final int BACKGROUND = 0x150F6B;
	/** Panel fill and border colours (those of the map name box). */
	private static final int PANEL = 0x0C1B69;
	private static final int BORDER = 0xF89911;
	/** Colour of the chosen entry in a menu. */
	private static final int HIGHLIGHT = 0xFFFF00;

	/** Fills the area with the page background and a border line one pixel inside it. */
	public static void drawBackground(Graphics g, int x, int y, int w, int h) {
		g.setColor(BACKGROUND);
		g.fillRect(x, y, w, h);
		g.setColor(PANEL);
		// drawRect covers width + 1 pixels, so w - 3 puts the line one pixel inside each edge.
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	/** A framed panel: filled, with a double border. */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(PANEL);
		g.fillRect(x, y, w, h);
		g.setColor(BORDER);
		// w - 1 makes the outer border exactly w pixels wide. The inner border is inset by 2 on
		// each side.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/** A horizontal divider line of width w. */
	public static void drawDivider(Graphics g, int x, int y, int w) {
		g.setColor(BORDER);
		// The line ends at x + w - 1, so it covers exactly w pixels.
		g.drawLine(x, y, x + w - 1, y);
	}

	/** The battle status strip: a filled band with a border line along its top. */
	public static void fillBar(Graphics g, int x, int y, int w, int h) {
		g.setColor(PANEL);
		g.fillRect(x, y, w, h);
		g.setColor(BORDER);
		g.drawLine(x, y, x + w - 1, y);
	}

	/**
	 * A panel centred on (centerX, centerY) holding the title and, one row each below it, the
	 * items; the item at selected is drawn in the highlight colour, the rest in color.
	 */
	public final void drawMenu(Graphics g, String title, String[] items, int centerX, int centerY, int color, int selected) {
		int rowHeight = Assets.fontHeight + 4;
		int width = Assets.font.stringWidth(title);
		for (int i = 0; i < items.length; i++) {
			width = Math.max(width, Assets.font.stringWidth(items[i]));
		}
		// This leaves 20 px beside the widest text on each side.
		width += 40;
		// One row for the title plus one per item, and 8 px top and bottom. Three items with a 12
		// px font give 4 * 16 + 16 = 80.
		int height = (items.length + 1) * rowHeight + 16;
		int left = centerX - (width >> 1);
		int top = centerY - (height >> 1);
		drawPanel(g, left, top, width, height);
		g.setFont(Assets.font);
		g.setColor(color);
		int y = top + 8;
		g.drawString(title, centerX, y, Graphics.TOP | Graphics.HCENTER);
		// The divider sits just below the title row and is inset 6 px on each side.
		drawDivider(g, left + 6, y + rowHeight - 2, width - 12);
		for (int i = 0; i < items.length; i++) {
			y += rowHeight;
			// A selected value outside the items draws every item in color.
			g.setColor(i == selected ? HIGHLIGHT : color);
			g.drawString(items[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Text wrapped to width, each line centred on centerX, the block centred on centerY. */
	public final void drawCenteredText(Graphics g, String text, int centerX, int centerY, int width, int color) {
		String[] lines = Assets.wrap(text, width, Assets.font);
		g.setFont(Assets.font);
		g.setColor(color);
		// Three 12 px lines start 18 px above centerY.
		int y = centerY - (lines.length * Assets.fontHeight >> 1);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
			y += Assets.fontHeight;
		}
	}

	/**
	 * A paged option list in a panel (x, y, w, h): as many rows as fit in h - 10, page page of
	 * them, the finger image before row row. Returns {last page index, rows on this page}.
	 */
	public final int[] drawOptions(Graphics g, String[] options, int x, int y, int w, int h, int row, int page, Image finger) {
		// At least one row per page, so the division below is never by 0. With h = 70 and a 12 px
		// font there are 5 rows per page.
		int perPage = Math.max(1, (h - 10) / Assets.fontHeight);
		// An empty list gives a last page of 0 and 0 rows.
		int lastPage = options.length == 0 ? 0 : (options.length - 1) / perPage;
		if (page > lastPage) {
			page = lastPage;
		}
		int first = page * perPage;
		int rows = Math.min(perPage, options.length - first);
		drawPanel(g, x, y, w, h);
		g.setFont(Assets.font);
		int fingerWidth = finger == null ? 0 : finger.getWidth();
		// The text starts past the finger width plus 4 px. Without a finger only the 8 px inset
		// remains.
		int textX = x + 8 + fingerWidth + 4;
		for (int i = 0; i < rows; i++) {
			int rowY = y + 5 + i * Assets.fontHeight;
			g.setColor(i == row ? HIGHLIGHT : 0xFFFFFF);
			g.drawString(options[first + i], textX, rowY, Graphics.TOP | Graphics.LEFT);
			if (i == row && finger != null) {
				g.drawImage(finger, x + 8, rowY + (Assets.fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
			}
		}
		// row counts from the top of the page, not from the start of options.
		return new int[] { lastPage, rows };
	}
}
