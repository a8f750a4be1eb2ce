package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.FrameAnimation;
import com.MapScene;
import com.Mover;
import com.Sprite;
import com.TileMap;

import unnamed.Assets;
import unnamed.GameState;
import unnamed.TalkScript;

@RunWith(HostRunner.class)
public class MapRulesTest {

	/**
	 * These are the direction codes onDirectionKey takes, not the key codes in Play.
	 */
	private static final int UP = 1, LEFT = 2;

	/**
	 * A step on open floor moves 6 px; a step into a blocking tile stops the player's box 1 px
	 * short of it, and from there a step along the wall is free.
	 */
	@Test
	public void blockingTileStopsAStepShortAndLeavesTheWallFree() {
		MapScene map = Journey.startNewGame();
		GameState player = map.player;
		int y = player.y;
		player.onDirectionKey(UP);
		// One step on open floor is 6 px.
		assertEquals(y - 6, player.y);

		// box 3 px right of the left wall (column 0 ends at x 12)
		player.setPosition(player.x - player.getLeft(0) + 15, player.y);
		player.onDirectionKey(LEFT);
		// A 6 px step from 15 would reach 9. The wall ends at 12, so the box stops at 13.
		assertEquals(13, player.getLeft(0));
		y = player.y;
		player.onDirectionKey(UP);
		assertEquals(y - 6, player.y);
		// Along the wall only y changes, and the box stays 1 px off the wall.
		assertEquals(13, player.getLeft(0));
	}

	/** The camera never leaves the map: 0 up to the map's size less the 240x320 screen. */
	@Test
	public void cameraStaysInsideTheMap() {
		MapScene map = Journey.startNewGame();
		// 1000 is past both edges, so the camera is clamped to the map size less the screen.
		map.moveCamera(1000, 1000);
		assertEquals(map.getMapWidth() - 240, MapScene.cameraX);
		assertEquals(map.getMapHeight() - 320, MapScene.cameraY);
		map.moveCamera(-6, 0);
		// From the clamped edge, 6 px back is width - 246.
		assertEquals(map.getMapWidth() - 246, MapScene.cameraX);
		map.moveCamera(-1000, -1000);
		assertEquals(0, MapScene.cameraX);
		assertEquals(0, MapScene.cameraY);
	}

	/** A choice line keeps its fields, and its text splits on & into the options. */
	@Test
	public void talkChoiceLineIsParsedIntoItsOptions() {
		TalkScript talk = TalkScript.load("/res/data/talk/talk1.txt");
		assertEquals(1, talk.sectionCount);
		assertNull(talk.toStates);
		assertEquals(3, talk.actions[0][3]);
		assertEquals(1, talk.speakers[0][3]);
		assertEquals(-1, talk.nextLines[0][3]);
		String[] options = Assets.splitStrings(talk.texts[0][3], "&");
		assertEquals(2, options.length);
		assertEquals("弟子还有功课", options[1]);
		assertEquals(-2, talk.nextLines[0][4]);
	}

	/**
	 * Test talk 900, two options a page: up from the second page's first option takes the first
	 * page's last one (二); the next choice starts again on its first option, so down takes 乙.
	 */
	@Test
	public void talkChoiceTakesTheOptionTheCursorShows() {
		MapScene map = Journey.startNewGame();
		map.startTalk(900);
		Object talk = Journey.field(map, "talkManager");
		Play.frames(2); // the choice is drawn
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		Play.key(Play.UP);
		Play.key(Play.FIRE);
		// line is boxed, and the 2 is boxed too, so equals compares the values.
		assertEquals("二's answer", 2, Journey.field(talk, "line"));
		Play.key(Play.FIRE);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals("乙's answer", 6, Journey.field(talk, "line"));
	}

	/** A message box takes the keys until its key closes it; then the player walks again. */
	@Test
	public void messageBoxHoldsTheKeysUntilItsKeyClosesIt() {
		MapScene map = Journey.startNewGame();
		map.showDialogLines(new String[] { "门锁着。" });
		int y = map.player.y;
		// The held key reaches only the box, so y does not change.
		Play.hold(Play.UP, 5);
		assertEquals(y, map.player.y);
		assertTrue(map.hasDialog);
		Play.key(Play.FIRE);
		assertFalse(map.hasDialog);
		assertTrue(Journey.walk(Play.UP, 6) > 0);
	}

	/** A face sheet with columns and rows steps down its rows from row 0 at the delay it is given. */
	@Test
	public void sheetAnimationStepsDownItsRowsAtItsDelay() throws InterruptedException {
		// A 48x48 image cut 3 by 3 gives 16 px frames. Delay 0 replaces the -1 given here.
		FrameAnimation face = new FrameAnimation(Image.createImage(48, 48), 3, 3, -1);
		face.setFrameDelay(0);
		face.start();
		Graphics g = Image.createImage(240, 320).getGraphics();
		String rows = "";
		for (int i = 0; i < 3; i++) {
			// Time passes between paints, so each paint finds the delay over and moves one row on.
			Thread.sleep(5);
			face.paint(g);
			rows += Journey.field(face, "frameY");
		}
		assertEquals("012", rows);
	}

	/**
	 * A grid sprite's part centre is the middle of its frame; removing a sprite that the map's
	 * layer does not hold (never added, or removed before) leaves the layer's sprites as they are.
	 */
	@Test
	public void gridSpriteCentresAndLayerRemovals() {
		Sprite a = new Sprite(Image.createImage(32, 32), 32, 32);
		Sprite b = new Sprite(Image.createImage(32, 32), 32, 32);
		a.setPosition(100, 40);
		// The centre is the position plus half the 32 px frame: 100 + 16 = 116 and 40 + 16 = 56.
		assertEquals(116, a.getPartCenterX());
		assertEquals(56, a.getPartCenterY());

		TileMap layer = new TileMap(20, 20, Image.createImage(144, 144));
		layer.addSprite(a);
		layer.addSprite(b);
		// A sprite never added, and a removes a second time, must both leave b alone.
		layer.removeSprite(new Sprite(Image.createImage(32, 32), 32, 32));
		layer.removeSprite(a);
		layer.removeSprite(a);
		assertEquals(1, Journey.field(layer, "spriteCount"));
		// The layer keeps its sprites wrapped; the wrapper's renderer is the sprite itself.
		assertSame(b, Journey.field(((Object[]) Journey.field(layer, "sprites"))[0], "renderer"));
	}

	/** A chasing step toward a point straight above goes straight up. */
	@Test
	public void straightUpChaseStepStaysOnItsAxis() {
		Mover step = new Mover();
		step.setStart(100, 100);
		step.setEnd(100, 40);
		step.setSpeed(5, 5);
		step.updateDirection(step.computeAngle());
		// It must be exactly 0, with no sideways drift from the angle.
		assertEquals(0, step.getOffsetX());
		assertEquals(-5, step.getOffsetY());
	}
}
