/*
 * Draws a vertical scrollbar whose right edge is posX: a tiled track between an up arrow and a
 * down arrow, plus a thumb moved by thumbPos. layout must run before drawBar, and setPosition
 * before setIndex, since each sets the fields the next one reads.
 */
package unnamed;

import com.FrameAnimation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackButton extends Widget
{
	//for scroller use
	private FrameAnimation scrollPoint;
	private Image optionBar;
	private Image barImage;
	private int optionX;
	private int barY;
	private int barLength;
	private int thumbPos;
	private int maxThumb;
	private int barCount;
	public BackButton()
	{
		scrollPoint = new FrameAnimation(Assets.loadImage("/res/ui/scrollPoint.png"),0,2,0);
		optionBar = Assets.loadImage("/res/ui/optionBar.png");
		barImage = Assets.loadImage("/res/ui/bar.png");
		width = scrollPoint.getWidth();
	}
	
	public final void layout(int x,int y,int height)
	{
		posX = x;
		posY = y;
		// The arrows take the top and bottom ends: height 100 with 10 px arrows leaves an 80 px
		// track.
		barLength = height - (scrollPoint.getHeight() << 1);
		// Centres the thumb on the track: with a track 8 wide and a thumb 4 wide, x - 2 - 4 puts
		// it 2 px in from each side.
		optionX = x - ((barImage.getWidth() - optionBar.getWidth()) >> 1) - optionBar.getWidth();
		barY = y + scrollPoint.getHeight();
		barCount = Assets.min(barLength,barImage.getHeight()) + 1;
	}
	
	public final void setPosition(int ratio)
	{
		// The first entry is dropped, so 5 becomes 4, while 1 stays 1.
		ratio = ratio == 1 ? 1 : ratio-1;//minus the beginning one
		maxThumb = Assets.min(Assets.nonNegative(barLength-optionBar.getHeight()),Assets.nonNegative(ratio));
	}
	
	public final void setIndex(int i){
		//set slider pos on bar
		thumbPos = Assets.min(Assets.nonNegative(i),maxThumb);
	}

	public final void setEnabled(boolean flag)
	{
		this.enabled = flag;
	}

	public final void drawBar(Graphics g)
	{
		if(enabled)
		{
			//BACK BAR
			int i = 0;
			// The clip trims the last tile where it runs past barLength.
			g.setClip(posX - barImage.getWidth(),barY,barImage.getWidth(),barLength);
			while(i < barCount)
			{
				g.drawImage(barImage,posX - barImage.getWidth(),barY + barImage.getHeight()*i,Graphics.TOP | Graphics.LEFT);
				i++;
			}
			Assets.resetClip(g);
			
			//UP
			scrollPoint.setPosition2(posX - scrollPoint.getWidth(), posY);
			scrollPoint.setFrameY(0);
			scrollPoint.paint(g);
			
			//DOWN
			scrollPoint.setPosition2(posX - scrollPoint.getWidth(), posY + barLength + scrollPoint.getHeight());
			// Frame 0 is the up arrow and frame 1 is the down arrow.
			scrollPoint.setFrameY(1);
			scrollPoint.paint(g);

			//SLIDE BAR control where the slider be!!
			g.drawImage(optionBar,optionX,barY+thumbPos,Graphics.TOP | Graphics.LEFT);
		}
	}
}
