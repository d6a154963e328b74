/*
 * Tests the Sprite class's collision test and frame sequences on bare 16 by 16 sprites.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpriteTest {

	private Sprite sprite(int x, int y) {
		Sprite s = new Sprite(x, y);
		s.frameWidth = 16;
		s.frameHeight = 16;
		return s;
	}

	@Test
	public void collidesOnOverlapButNotOnANearMiss() {
		Sprite a = sprite(0, 0);
		assertEquals(1, a.collidesWith(sprite(11, 11)));
		// An offset of 12 pixels on one axis is a miss, even though the 16-pixel frames still
		// overlap. An offset of 11 on both axes still hits.
		assertEquals(0, a.collidesWith(sprite(12, 0)));
		assertEquals(0, a.collidesWith(sprite(0, 12)));
	}

	@Test
	public void advanceFrameWrapsAtTheEndOfTheSequence() {
		Sprite s = sprite(0, 0);
		s.frameCount = 3;
		// The -1 ends the sequence, so the frames run 2, 0, 2 from the starting frame 0.
		s.addSequence(new byte[] { 0, 2, -1 });
		s.advanceFrame();
		assertEquals(2, s.frameIndex);
		s.advanceFrame();
		assertEquals(0, s.frameIndex);
		s.advanceFrame();
		assertEquals(2, s.frameIndex);
	}
}
