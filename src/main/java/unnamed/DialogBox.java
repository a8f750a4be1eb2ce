package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Modal message box over a screen. It shows the lines of a MessageContent in a panel; its key
 * closes it and calls the owner back (PointerListener.dismissDialog). A content of style 1 is a
 * plain message; with style n > 1 its last n lines are the buttons to choose from.
 */
public final class DialogBox {

	private static final int LEFT = 10;
	private static final int WIDTH = 220;
	private static final int PADDING = 8;

	private MessageContent content;
	private PointerListener listener;

	/** Wrapped text rows and button captions, built on the first paint. */
	private String[] rows;
	private String[] buttons;

	private int selection;
	private int result;
	private boolean closed;

	public final void setContent(MessageContent content) {
		this.content = content;
		this.rows = null;
		this.buttons = null;
		this.selection = 0;
		this.result = 0;
		this.closed = false;
	}

	public final void setListener(PointerListener listener) {
		this.listener = listener;
	}

	/**
	 * 1 for a plain message or one closed with back (18); 0 when a button of a choice was
	 * confirmed.
	 */
	public final int getResult() {
		return result;
	}

	/** The button the cursor is on (0 for a plain message). */
	public final int getSelection() {
		return selection;
	}

	public final int getButtonCount() {
		// A style below 1 counts as one button, so the count passed to cycleIndex is never 0.
		return content == null || content.style < 1 ? 1 : content.style;
	}

	/**
	 * Up/left and down/right move between the buttons of a choice; fire (19) or the left soft key
	 * (17) confirms and back (18) cancels, both close the box and call the owner back.
	 */
	public final boolean handleKey(int key) {
		// Once closed, keys are not consumed and return false to the caller.
		if (closed || content == null) {
			return false;
		}
		int count = getButtonCount();
		switch (key) {
		case 13:
		case 15:
			selection = Assets.cycleIndex(selection, count, 0);
			return true;
		case 14:
		case 16:
			selection = Assets.cycleIndex(selection, count, 1);
			return true;
		case 17:
		case 19:
			// A confirmed choice always gives 0; which button was chosen comes from getSelection.
			result = count > 1 ? 0 : 1;
			close();
			return true;
		case 18:
			result = 1;
			close();
			return true;
		default:
			return false;
		}
	}

	/**
	 * closed is set before the callback, so a key arriving during dismissDialog is ignored.
	 */
	private void close() {
		closed = true;
		if (listener != null) {
			listener.dismissDialog();
		}
	}

	/**
	 * Called by MapScene and GameScreen2 every frame (PlayerScreen does not): the box only changes
	 * on keys.
	 */
	public final void tick() {
	}

	public final void paint(Graphics g) {
		if (content == null || content.labels == null) {
			return;
		}
		Font font = Assets.font;
		// Layout is kept until setContent clears rows.
		if (rows == null) {
			layout(font);
		}
		int rowHeight = font.getHeight() + 2;
		// With three rows, no buttons and a 14 px font: rowHeight 16, height 3 * 16 + 16 = 64, top
		// (320 - 64) / 2 = 128.
		int height = (rows.length + buttons.length) * rowHeight + PADDING * 2;
		int top = (320 - height) >> 1;
		Painter.drawPanel(g, LEFT, top, WIDTH, height);
		g.setFont(font);
		g.setColor(0xffffff);
		int y = top + PADDING;
		for (int i = 0; i < rows.length; i++) {
			g.drawString(rows[i], LEFT + PADDING, y, Graphics.TOP | Graphics.LEFT);
			y += rowHeight;
		}
		for (int i = 0; i < buttons.length; i++) {
			int w = font.stringWidth(buttons[i]);
			// Each button is centred in the panel width.
			int x = LEFT + ((WIDTH - w) >> 1);
			if (i == selection) {
				g.setColor(0x3060a0);
				// The highlight extends 4 px past the caption on each side.
				g.fillRect(x - 4, y - 1, w + 8, rowHeight);
			}
			g.setColor(0xffffff);
			g.drawString(buttons[i], x, y, Graphics.TOP | Graphics.LEFT);
			y += rowHeight;
		}
	}

	/**
	 * Splits the labels into text rows that fit the panel; for a choice the last labels are the
	 * buttons.
	 */
	private void layout(Font font) {
		String[] labels = content.labels;
		// A plain message has no buttons. A style larger than the label count makes every label a
		// button and leaves no text rows.
		int buttonCount = getButtonCount() > 1 ? Math.min(getButtonCount(), labels.length) : 0;
		int textCount = labels.length - buttonCount;
		buttons = new String[buttonCount];
		for (int i = 0; i < buttonCount; i++) {
			buttons[i] = labels[textCount + i];
		}
		Vector wrapped = new Vector();
		int maxWidth = WIDTH - PADDING * 2;
		for (int i = 0; i < textCount; i++) {
			String[] lines = Assets.wrap(labels[i] == null ? "" : labels[i], maxWidth, font);
			// an empty label keeps its row
			if (lines.length == 0) {
				wrapped.addElement("");
			}
			for (int j = 0; j < lines.length; j++) {
				wrapped.addElement(lines[j]);
			}
		}
		rows = new String[wrapped.size()];
		wrapped.copyInto(rows);
	}

	public final void release() {
		content = null;
		listener = null;
		rows = null;
		buttons = null;
		// Marking the box closed makes later keys return false.
		closed = true;
	}
}
