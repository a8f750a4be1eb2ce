package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page title: a bar with bounds, drawn as a panel, with one frame of a title image centred on
 * it. The title image holds frameCount equal frames, side by side (vertical 0) or stacked
 * (vertical 1). The text index names the page (its frame, unless setFrame picks another).
 */
public final class TitleBar extends Widget {
	private Image image;
	private int frameCount = 1;
	private boolean vertical;
	private int textIndex;
	private int frame;
	private int style;

	/** Sets the title image: frameCount frames, stacked when vertical is 1; shows frame index. */
	public final void setTitleImage(Image image, int index, int frameCount, int vertical) {
		this.image = image;
		// A count of zero or less falls back to 1, so paint never divides by zero.
		this.frameCount = frameCount <= 0 ? 1 : frameCount;
		this.vertical = vertical == 1;
		this.textIndex = index;
		this.frame = index;
	}

	/** The page's title index; the frame shown follows it. */
	public final void setTextIndex(int index) {
		textIndex = index;
		// Also drops any frame chosen by setFrame.
		frame = index;
	}

	public final int getTextIndex() {
		return textIndex;
	}

	/** Shows another frame of the title image, leaving the text index as it is. */
	public final void setFrame(int frame) {
		this.frame = frame;
	}

	/** Background: 0 a framed panel (the default), 1 a plain strip, 2 none (the image alone). */
	public final void setStyle(int style) {
		this.style = style;
	}

	public final void paint(Graphics g) {
		switch (style) {
		case 0:
			Painter.drawPanel(g, posX, posY, width, height);
			break;
		case 1:
			Painter.fillBar(g, posX, posY, width, height);
			break;
		default:
			break;
		}
		if (image != null) {
			// Frame size comes from the strip. A 120x20 image of 4 side-by-side frames gives 30x20
			// frames.
			int w = vertical ? image.getWidth() : image.getWidth() / frameCount;
			int h = vertical ? image.getHeight() / frameCount : image.getHeight();
			// The frame is centred on the bar: x + width / 2 and y + height / 2.
			Assets.drawFrame(g, image, posX + (width >> 1), posY + (height >> 1), w, h, 0, frame,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** Drops the image. */
	public final void release() {
		// After this paint still draws the background but skips the image.
		image = null;
	}
}
