/*
 * Tests basic play in a seeded game whose frames the test steps itself: moving, throwing bombs,
 * popping balloons, and what escaping sprites do to the platform. hunt stands in for a player who
 * walks under targets and throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

	private Phone phone;
	private MunkeyCanvas game;

	@Before
	public void newGame() throws Exception {
		phone = Phone.start();
		game = phone.canvas;
		phone.newGame(1);
	}

	@Test
	public void newGameStartsLevelOneAndTheKeysMoveThePlayer() {
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		// Three keys move the player left: 1, 4 and the LEFT action. Their counterparts 2, 6 and
		// RIGHT move it right, one tap each.
		int[] left = { Canvas.KEY_NUM1, Canvas.KEY_NUM4, phone.action(Canvas.LEFT) };
		int[] right = { Canvas.KEY_NUM2, Canvas.KEY_NUM6, phone.action(Canvas.RIGHT) };
		for (int i = 0; i < 3; i++) {
			int x = game.player.getX();
			phone.tap(left[i]);
			// One tap presses for a single frame, which moves the player 4 pixels.
			assertEquals(x - 4, game.player.getX());
			phone.tap(right[i]);
			assertEquals(x, game.player.getX());
		}
	}

	@Test
	public void eachFireKeyThrowsABombAndOnlyOneFliesAtFirst() throws Exception {
		int[] fire = { Canvas.KEY_NUM0, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
				phone.action(Canvas.FIRE), phone.action(Canvas.DOWN) };
		for (int i = 0; i < fire.length; i++) {
			// A new game for each key resets the bombs, so every key is tried from the same start.
			phone.newGame(1);
			phone.tap(fire[i]);
			phone.frames(2);
			assertEquals("key " + fire[i], 1, game.countFlyingBombs());
			phone.tap(fire[i]);
			phone.frames(2);
			// A second throw while the first bomb flies adds no bomb, because at first only one
			// bomb is active.
			assertEquals(1, flying(game.bombs));
		}
	}

	private int flying(Sprite[] sprites) {
		int count = 0;
		for (int i = 0; i < sprites.length; i++)
			if (sprites[i].state == 1)
				count++;
		return count;
	}

	@Test
	public void aBombThatMeetsABalloonPopsItForTenPoints() {
		for (int i = 0; i < 400 && game.score == 0; i++)
			phone.hunt(game.balloons, game.lilMunkeys, 1);
		assertEquals(10, game.score);
		// An explosion sprite is left flying where the balloon popped.
		assertTrue(flying(game.explosions) > 0);
	}

	@Test
	public void escapesMoveThePlatform() {
		// A balloon off the top pushes the platform down and shakes the screen
		for (int i = 0; i < 300 && !game.shaking; i++)
			phone.frames(1);
		// The test takes no input, so the first escape is a balloon. The shaking flag marks it.
		int y = game.platform.y >> 8;
		phone.frames(10);
		// The platform then sinks 1 pixel per frame, 10 pixels over 10 frames.
		assertEquals(y + 10, game.platform.y >> 8);

		// A lil munkey off the top scores 20 and lifts the platform
		for (int i = 0; i < 400 && game.score == 0; i++)
			phone.frames(1);
		assertEquals(20, game.score);
		y = game.platform.y >> 8;
		phone.frames(6);
		// A lil munkey escape lifts the platform 21 pixels over the next 6 frames.
		assertEquals(y - 21, game.platform.y >> 8);

		// A bomb on a lil munkey pushes the platform down
		for (int i = 0; i < 800 && game.lilMunkeys[0].state != 2; i++)
			phone.hunt(game.lilMunkeys, game.balloons, 1);
		assertEquals(2, game.lilMunkeys[0].state);
		y = game.platform.y >> 8;
		phone.frames(4);
		assertTrue(game.platform.y >> 8 > y);
	}
}
