package gametest;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.GameMenu;

@RunWith(HostRunner.class)
public class StartTest {

	/** The MIDlet starts headless; its frames run the splash through to the title menu. */
	@Test
	public void midletStartsAndItsCanvasRunsFrames() {
		Play.waitFor("the splash to end in the title menu", new Play.Condition() {
			public boolean holds() {
				return GameMenu.state == 1;
			}
		});
		// Ten more frames past the title menu's first appearance, so the menu keeps running rather
		// than only reaching state 1.
		Play.frames(10);
	}
}
