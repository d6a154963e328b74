/*
 * Tests the end of play: the lose at the bottom, typing a name into the score table, and saving
 * that table. Each test starts the emulator, takes over the frames with a seeded game, and drives
 * the name entry with taps. The entry grid is read back as the cell number menuIndex * 9 +
 * menuHighlight, so 43 is row 4, column 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest {

	private Phone phone;
	private MunkeyCanvas game;
	/**
	 * Key codes come from the canvas's own game-action mapping, because the codes behind UP or
	 * FIRE differ by device.
	 */
	private int up, down, left, right, fire;

	private void start() throws Exception {
		phone = Phone.start();
		game = phone.canvas;
		up = phone.action(Canvas.UP);
		down = phone.action(Canvas.DOWN);
		left = phone.action(Canvas.LEFT);
		right = phone.action(Canvas.RIGHT);
		fire = phone.action(Canvas.FIRE);
		phone.newGame(1);
	}

	// Lets every balloon go: the lil munkeys that escape make a ranking score
	private void loseToTheNameEntry() throws Exception {
		start();
		// With no input, idle runs until play stops. The extra 91 frames then reach state 6, where
		// a ranking score asks for a name.
		phone.idle(2000);
		phone.frames(91);
		assertEquals(6, game.gamestate);
	}

	private void tap(int key, int times) {
		for (int i = 0; i < times; i++)
			phone.tap(key);
	}

	@Test
	public void thePlatformAtTheBottomEndsTheGameAndAScoreOffTheTableGoesToTheTitle() throws Exception {
		start();
		// Bombs only the lil munkeys, so nothing scores
		phone.hunt(game.lilMunkeys, game.balloons, 2000);
		assertEquals(3, game.gamestate);
		// The platform's y is fixed point with 8 fraction bits. Its top at or below 176 -
		// frameHeight means it has reached the bottom of the 176-pixel screen.
		assertTrue(game.platform.y >> 8 >= 176 - game.platform.frameHeight);
		assertEquals(0, game.score);

		// A score of 0 does not rank, so after 91 frames the title shows again instead of the name
		// entry.
		phone.frames(91);
		assertTrue(game.introShowing);
	}

	@Test
	public void aRankingScoreEntersItsNameInTheTableWhichIsSaved() throws Exception {
		loseToTheNameEntry();
		int score = game.score;
		tap(right, 1);
		tap(fire, 1);	// B
		tap(down, 1);
		tap(fire, 1);	// K
		tap(down, 3);
		tap(right, 4);	// Delete
		tap(fire, 1);
		tap(up, 1);
		tap(fire, 1);	// 6
		tap(left, 1);
		tap(fire, 2);	// 5, 5: the fourth letter jumps to End
		// The name is now B655, and the cursor stands on cell 43, End.
		assertEquals(43, game.menuIndex * 9 + game.menuHighlight);
		tap(fire, 1);

		assertEquals(4, game.gamestate);
		assertEquals(9, game.rank);
		assertEquals("B655", game.highScores.names[9]);
		assertEquals(score, game.highScores.scores[9]);
		// The ticker still names the old top score, because this score only takes the last place,
		// rank 9.
		assertEquals("High Score 900 held by ABC", phone.midlet.mainMenu.getTicker().getString());
		// A fresh table under the same store name reads the record store, which proves the entry
		// was written and not just held in memory.
		ScoreTable saved = new ScoreTable("highscoretable");
		saved.loadRecords();
		assertEquals("B655", saved.names[9]);
		assertEquals(score, saved.scores[9]);

		phone.frames(181);
		assertTrue(game.introShowing);
	}

	@Test
	public void theCursorSkipsTheSecondCellsOfDeleteAndEndAndDeleteOnAnEmptyNameDoesNothing() throws Exception {
		loseToTheNameEntry();
		tap(up, 1);
		tap(right, 5);
		// Up, then five steps right, puts the cursor on cell 41, the first cell of Delete. One
		// more step skips 42 and reaches End at 43, and the next wraps to 36, the row's first
		// cell.
		assertEquals(41, game.menuIndex * 9 + game.menuHighlight);
		tap(right, 1);
		assertEquals(43, game.menuIndex * 9 + game.menuHighlight);
		tap(right, 1);
		assertEquals(36, game.menuIndex * 9 + game.menuHighlight);
		tap(left, 1);
		assertEquals(43, game.menuIndex * 9 + game.menuHighlight);
		tap(left, 1);
		assertEquals(41, game.menuIndex * 9 + game.menuHighlight);

		tap(fire, 1);
		assertEquals(0, game.currentLetter);
		tap(left, 1);
		tap(fire, 1);
		// Delete at 41 leaves currentLetter at 0 on an empty name. Cell 40 then types "*".
		assertEquals("*", game.name);
	}

	@Test
	public void theSavedTableIsTheOneTheNextStartLoads() throws Exception {
		loseToTheNameEntry();
		int score = game.score;
		// Four fires type A four times, which moves the cursor to End, and the fifth fire confirms
		// "AAAA".
		tap(fire, 5);
		phone.command("Menu");
		phone.waitFor(phone.midlet.mainMenu);
		phone.command("Exit");

		Phone next = Phone.restart();
		assertEquals("AAAA", next.canvas.highScores.names[9]);
		assertEquals(score, next.canvas.highScores.scores[9]);
	}
}
