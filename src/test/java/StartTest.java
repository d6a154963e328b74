/*
 * Checks that after the splash the title shows on the canvas, with the top score in the menu's
 * ticker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashHandsOverToTheTitleScreen() throws Exception {
		Phone phone = Phone.start();

		assertSame(phone.canvas, phone.current());
		assertTrue(phone.canvas.introShowing);
		assertFalse(phone.canvas.gameOverShown);
		assertEquals("High Score 900 held by ABC", phone.midlet.mainMenu.getTicker().getString());
	}
}
