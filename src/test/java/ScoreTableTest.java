/*
 * Tests ranking, insertion and saving on a score table that starts from its built-in scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTableTest {

	@Test
	public void ranksInsertsAndSavesTheTable() throws Exception {
		// The emulator is started first, so the table's record store runs inside it.
		Phone.start();
		ScoreTable table = new ScoreTable("scores");
		table.sortScores();

		table.insertScore(2, "XYZ", 750);
		// Inserting 750 at index 2 shifts the lower scores down one place and keeps the table at
		// ten.
		assertArrayEquals(new int[] { 900, 800, 750, 700, 600, 500, 400, 300, 200, 100 }, table.scores);
		assertEquals("XYZ", table.names[2]);

		// A tie ranks below the equal score, so 750 gets 3, while 751 gets 2. A score not above
		// the last entry, 100, gets -1.
		assertEquals(3, table.findRank(750));
		assertEquals(2, table.findRank(751));
		assertEquals(-1, table.findRank(100));
		assertEquals(-1, table.findRank(50));

		table.saveRecords(true);
		ScoreTable loaded = new ScoreTable("scores");
		loaded.loadRecords();
		assertArrayEquals(table.scores, loaded.scores);
		assertArrayEquals(table.names, loaded.names);
	}
}
