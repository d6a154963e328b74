/*
 * Tests the main menu that the MIDlet shows over the canvas: how it is reached, its items, and the
 * commands that lead back. Helpers reach the menu from the title with a key press, check its
 * contents, and read the text of the forms. The menu has 4 items with no game in progress and 5
 * once "Continue" is added at the top. Each item is picked by its text, so the tests also check
 * that every item still opens its own screen when the indexes shift.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {

	private Phone phone;
	private MainMenu menu;

	private void startAtTheMenu() throws Exception {
		phone = Phone.start();
		menu = phone.midlet.mainMenu;
		// The game thread is stopped first, so the key press below is handled without frames
		// running alongside it.
		phone.hold();
		phone.tap(Canvas.KEY_NUM5);
		phone.waitFor(menu);
	}

	private void assertMenuWithoutContinue() throws Exception {
		phone.waitFor(menu);
		assertSame(menu, phone.current());
		// Without a game in progress there is no "Continue", so "New game" comes first among 4
		// items.
		assertEquals(4, menu.size());
		assertEquals("New game", menu.getString(0));
	}

	@Test
	public void aKeyOrTheMenuCommandOnTheTitleShowsTheMenuWithoutContinue() throws Exception {
		startAtTheMenu();
		assertMenuWithoutContinue();

		phone = Phone.start();
		menu = phone.midlet.mainMenu;
		phone.command("Menu");
		assertMenuWithoutContinue();
	}

	@Test
	public void continueResumesThePausedGameWhereItStood() throws Exception {
		startAtTheMenu();
		MunkeyCanvas game = phone.canvas;
		phone.newGame(1);
		phone.hunt(game.balloons, game.lilMunkeys, 300);
		// Score, player position and spawn count are noted here, so that a resumed game can be
		// told apart from a restarted one.
		int score = game.score, x = game.player.x, spawned = game.spawnCount;

		phone.command("Menu");
		phone.waitFor(menu);
		assertEquals("Continue", menu.getString(0));
		// "Continue" is both added first and preselected.
		assertEquals(0, menu.getSelectedIndex());

		phone.select("Continue");
		phone.waitFor(game);
		// The resumed game thread is stopped again, so no frames run before the saved values are
		// compared.
		phone.hold();
		assertSame(game, phone.current());
		assertEquals(2, game.gamestate);
		assertEquals(score, game.score);
		assertEquals(x, game.player.x);
		assertEquals(spawned, game.spawnCount);
		assertTrue(score > 0);
	}

	@Test
	public void thePlatformsPauseAndResumeKeepTheGameInPlay() throws Exception {
		startAtTheMenu();
		MunkeyCanvas game = phone.canvas;
		phone.newGame(1);
		phone.hunt(game.balloons, game.lilMunkeys, 300);
		int score = game.score;

		// The platform's own pause and resume are called through the emulator bridge, as a phone
		// does on an incoming call.
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
		access.pauseApp();
		// Pausing drops the game thread.
		assertNull(game.gameThread);
		access.startApp();
		assertSame(game, phone.midlet.gameCanvas);
		assertSame(game, phone.current());
		// Resuming makes the same canvas current and starts a new live thread. It does not send
		// the player to the menu.
		assertTrue(game.gameThread.isAlive());
		phone.hold();
		assertEquals(2, game.gamestate);
		assertEquals(score, game.score);
		assertTrue(score > 0);
	}

	@Test
	public void highScoresShowsTheTableOnTheCanvasAndMenuGoesBack() throws Exception {
		startAtTheMenu();
		phone.select("High Scores");
		phone.waitFor(phone.canvas);
		assertSame(phone.canvas, phone.current());
		// The high score table is drawn on the game canvas, not on a separate screen.
		assertTrue(phone.canvas.gameOverShown);

		phone.command("Menu");
		assertMenuWithoutContinue();
	}

	@Test
	public void instructionsAndAboutShowTheirTextAndBackReturns() throws Exception {
		startAtTheMenu();
		phone.select("Instructions");
		assertShows(phone.midlet.instructionsForm, "Press 0,5,8,9,OK or DOWN to\nthrow bombs.");
		phone.command("Back");
		assertMenuWithoutContinue();

		phone.select("About");
		assertShows(phone.midlet.aboutForm, "Version 1.0");
		phone.command("Back");
		assertMenuWithoutContinue();
	}

	private void assertShows(Form form, String part) throws Exception {
		phone.waitFor(form);
		assertSame(form, phone.current());
		// Each form keeps its text in its first item, a StringItem.
		String text = ((StringItem) form.get(0)).getText();
		assertTrue(text, text.indexOf(part) >= 0);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		startAtTheMenu();
		phone.command("Exit");
		// After Exit the bridge has no context left for the MIDlet, which shows it was destroyed.
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
	}

	@Test
	public void menuItemsKeepTheirScreensWithAndWithoutContinue() throws Exception {
		startAtTheMenu();
		phone.newGame(1);
		phone.command("Menu");
		phone.waitFor(menu);
		// With a game in progress the menu grows to 5 items, and every item below shifts down by
		// one.
		assertEquals(5, menu.size());

		phone.select("Instructions");
		assertShows(phone.midlet.instructionsForm, "Controls");
		phone.command("Back");
		phone.select("About");
		assertShows(phone.midlet.aboutForm, "Acme Studio");
		phone.command("Back");
		phone.select("High Scores");
		phone.waitFor(phone.canvas);
		assertTrue(phone.canvas.gameOverShown);
		phone.command("Menu");
		phone.waitFor(menu);
		phone.select("New game");
		phone.waitFor(phone.canvas);
		assertEquals(2, phone.canvas.gamestate);
		// "New game" from the table view clears gameOverShown and puts the canvas back into play,
		// state 2.
		assertEquals(false, phone.canvas.gameOverShown);
	}
}
