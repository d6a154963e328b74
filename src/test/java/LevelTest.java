/*
 * Tests the passage from one level to the next with a seeded game. The tests drive the player with
 * hunt, either at balloons alone or at balloons and lil munkeys together.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {

	private Phone phone;
	private MunkeyCanvas game;

	@Before
	public void newGame() throws Exception {
		phone = Phone.start();
		game = phone.canvas;
		phone.newGame(1);
	}

	@Test
	public void aLevelWithEveryBalloonBombedGivesThePerfectBonusThenTheNextLevel() {
		for (int i = 0; i < 2000 && game.perfectCount == 0; i++)
			phone.hunt(game.balloons, game.lilMunkeys, 1);
		// perfectCount counts down while the bonus is paid. The assertion expects the remaining
		// perfectCount points to arrive over the next perfectCount frames, for 100 in all.
		int before = game.score - (100 - game.perfectCount);
		phone.frames(game.perfectCount);
		assertEquals(before + 100, game.score);

		for (int i = 0; i < 144 && game.level == 1; i++)
			phone.frames(1);
		assertEquals(2, game.level);
		assertEquals(0, game.spawnCount);
	}

	@Test
	public void aLilMunkeyHitSpoilsThePerfectAndThePlatformReturnsToTheTop() {
		// Both sprite lists are targets and none is spared, so bombs hit lil munkeys too.
		Sprite[] both = new Sprite[20];
		System.arraycopy(game.balloons, 0, both, 0, 10);
		System.arraycopy(game.lilMunkeys, 0, both, 10, 10);
		int lowest = 0;
		for (int i = 0; i < 2000 && game.level == 1; i++) {
			phone.hunt(both, new Sprite[0], 1);
			assertEquals(0, game.perfectCount);
			lowest = Math.max(lowest, game.platform.y >> 8);
		}
		// Only the level's balloons score, at 10 each. The hits on lil munkeys add nothing.
		assertEquals(game.levelBalloons[0] * 10, game.score);
		assertEquals(2, game.level);
		// The platform's top went down to 52 at most, and it is back at 32 once level 2 begins.
		assertEquals(52, lowest);
		assertEquals(32, game.platform.y >> 8);
	}

	@Test
	public void playEndsAfterLevelTwoWithTheWinScreenAndAnExtraBomb() {
		phone.hunt(game.balloons, game.lilMunkeys, 4000);
		assertEquals(5, game.gamestate);
		assertEquals(3, game.level);
		// The win leaves a second bomb active. PlayTest shows only one bomb flying at first.
		assertEquals(2, game.activeBombs);

		// The win asks a ranking score for a name
		phone.frames(181);
		assertEquals(6, game.gamestate);
	}
}
