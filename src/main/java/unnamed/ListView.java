package unnamed;

import com.Skill2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling list of items (the bag and shop pages of the player menu). Up/down move the cursor;
 * fire picks the item under it while the list is active.
 */
public final class ListView {

	private int x, y, width, height;
	private Skill2[] items;
	private int selectedIndex;
	/** First row shown, so that the cursor stays inside the bounds. */
	private int firstRow;
	private boolean active = true;

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * items may be null (nothing to list). kind is the item kind listed and page the player-menu
	 * state showing it; the list draws every kind alike. selected is the starting cursor.
	 */
	public final void setItems(Skill2[] items, int kind, int page, int selected) {
		this.items = items;
		// The scroll restarts at the top; paint then scrolls to the cursor.
		this.firstRow = 0;
		// A starting cursor out of range falls back to 0. kind and page are not used.
		this.selectedIndex = items == null || selected < 0 || selected >= items.length ? 0 : selected;
	}

	public final Skill2[] getItems() {
		return items;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the index picked with fire (19) or the left soft key (17), else -1.
	 */
	public final int handleKey(int key) {
		// An inactive or empty list ignores movement keys as well.
		if (!active || items == null || items.length == 0) {
			return -1;
		}
		switch (key) {
		case 13:
			// Keys 13 and 14 move the cursor through Assets.cycleIndex; they return -1.
			selectedIndex = Assets.cycleIndex(selectedIndex, items.length, 0);
			break;
		case 14:
			selectedIndex = Assets.cycleIndex(selectedIndex, items.length, 1);
			break;
		case 17:
		case 19:
			return selectedIndex;
		}
		return -1;
	}

	public final void paint(Graphics g) {
		Painter.drawPanel(g, x, y, width, height);
		if (items == null) {
			return;
		}
		Font font = Assets.font;
		int rowHeight = font.getHeight() + 6;
		// At least one row is shown. A 12 px font gives rowHeight 18, so a height of 100 shows
		// (100 - 4) / 18 = 5 rows.
		int visible = Math.max(1, (height - 4) / rowHeight);
		// The scroll is corrected only here, so firstRow follows the cursor on the next draw.
		if (selectedIndex < firstRow) {
			firstRow = selectedIndex;
		} else if (selectedIndex >= firstRow + visible) {
			firstRow = selectedIndex - visible + 1;
		}
		g.setFont(font);
		int rowY = y + 2;
		for (int i = firstRow; i < items.length && i < firstRow + visible; i++) {
			if (i == selectedIndex) {
				// The cursor row is dimmer while the list is inactive.
				g.setColor(active ? 0x3060a0 : 0x304060);
				g.fillRect(x + 2, rowY, width - 4, rowHeight);
			}
			// A null item keeps its row but draws nothing.
			if (items[i] != null) {
				g.setColor(items[i].color);
				g.drawString(items[i].getDisplayName(), x + 8, rowY + 3, Graphics.TOP | Graphics.LEFT);
			}
			rowY += rowHeight;
		}
	}

	public final void release() {
		items = null;
	}
}
