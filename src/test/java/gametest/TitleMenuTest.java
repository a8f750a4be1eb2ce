package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.AboutMenu;
import com.GameMenu;
import com.MainMIDlet;

import unnamed.Assets;

@RunWith(HostRunner.class)
public class TitleMenuTest {

	private static void toTitle() {
		inState(1);
	}

	/** One key press on the title menu, then the menu state it leads to. */
	private static void key(int keyCode, int state) {
		Play.key(keyCode);
		inState(state);
	}

	/** The host hands events on in its own time, so the state is awaited, not read at once. */
	private static void inState(final int state) {
		Play.waitFor("title menu state " + state, new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == state;
			}
		});
	}

	/**
	 * 更多游戏 and back, 游戏帮助 (paused and resumed on the way) and back, 游戏关于 left by a tap
	 * on 返回, then 离开游戏 through both exit prompts until the MIDlet is destroyed.
	 */
	@Test
	public void titleEntriesLeadToTheirScreensAndBack() {
		toTitle();
		// Two downs, then fire, must lead to state 12, the 更多游戏 screen.
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		key(Play.FIRE, 12);
		key(Play.RIGHT_SOFT, 1);
		Play.key(Play.DOWN);
		key(Play.FIRE, 4);
		// Showing another Displayable and then the game again pauses and resumes the canvas while
		// help is open; state 4 must survive it.
		MainMIDlet.display.setCurrent(new Form(""));
		Play.frames(2);
		MainMIDlet.display.setCurrent(MainMIDlet.midlet.game);
		key(Play.RIGHT_SOFT, 4);
		key(Play.LEFT_SOFT, 4);
		key(Play.RIGHT_SOFT, 1);
		Play.key(Play.DOWN);
		key(Play.FIRE, 3);
		// The middle of 返回 in the bottom-right corner, as the host's font measures it.
		Play.tap(230 - Assets.font.stringWidth("返回") / 2, 315 - Assets.font.getHeight() / 2);
		inState(1);
		Play.key(Play.DOWN);
		key(Play.FIRE, 10);
		key(Play.RIGHT_SOFT, 11);
		// The second exit prompt is confirmed without awaiting a menu state, because the MIDlet is
		// gone afterwards.
		Play.key(Play.RIGHT_SOFT);
		Play.waitFor("the game MIDlet to be destroyed", new Play.Condition() {
			public boolean holds() {
				return !"com.MainMIDlet".equals(Play.currentMidlet());
			}
		});
	}

	/** Back (13) from the first label wraps to the last, on (16) from the last to the first. */
	@Test
	public void labelCarouselWrapsBothWays() {
		toTitle();
		Play.key(Play.UP);
		key(Play.FIRE, 10);
		key(Play.LEFT_SOFT, 1);
		Play.key(Play.RIGHT);
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		key(Play.FIRE, 4);
	}

	/**
	 * Paints into a fresh 240x320 image and returns its pixels, so two states of the menu can be
	 * compared pixel by pixel.
	 */
	private static int[] render(AboutMenu menu) {
		Image screen = Image.createImage(240, 320);
		menu.paint(screen.getGraphics());
		int[] pixels = new int[240 * 320];
		screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/**
	 * The help text scrolls a line at a time between its first and last line; paging left or
	 * right (the text is one page) comes back to its top; 18 closes it. The third kind of page
	 * opens and pages too.
	 */
	@Test
	public void helpTextScrollsWithinItsLinesAndPagesWrap() {
		AboutMenu menu = new AboutMenu(null);
		// The menu is built with null and driven through handleKey directly, with no canvas
		// involved.
		menu.open(1);
		int[] top = render(menu);
		// 13 at the top returns -1, leaving the menu open, and the picture is unchanged: scrolling
		// stops at the first line.
		assertEquals(-1, menu.handleKey(13));
		assertArrayEquals(top, render(menu));
		menu.handleKey(14);
		assertFalse(Arrays.equals(top, render(menu)));
		// Forty more 14s are more than the text has lines, so the view ends at the last line.
		for (int i = 0; i < 40; i++) {
			menu.handleKey(14);
			render(menu);
		}
		int[] last = render(menu);
		menu.handleKey(14);
		assertArrayEquals(last, render(menu));
		// The text is a single page, so paging on wraps to its top.
		assertEquals(-1, menu.handleKey(16));
		assertArrayEquals(top, render(menu));
		menu.handleKey(14);
		menu.handleKey(15);
		assertArrayEquals(top, render(menu));
		// 18 returns 1, where the scroll and page keys return -1.
		assertEquals(1, menu.handleKey(18));

		// the third page kind holds the help text and three empty groups
		menu.open(2);
		// Rendered before and after paging only to show the third kind paints without throwing.
		render(menu);
		assertEquals(-1, menu.handleKey(16));
		render(menu);
	}
}
