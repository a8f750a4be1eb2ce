package unnamed;

/**
 * Base of the small UI parts (scroll bar, selection menu, title bar): bounds, the enabled and
 * visible flags and the selected entry. A widget starts visible.
 */
public class Widget {
	protected int posX;
	protected int posY;
	protected int width;
	protected int height;
	/**
	 * Starts false, while visible starts true.
	 */
	protected boolean enabled;
	protected boolean visible = true;
	protected int selectedIndex;

	public void setBounds(int x, int y, int w, int h) {
		posX = x;
		posY = y;
		width = w;
		height = h;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
