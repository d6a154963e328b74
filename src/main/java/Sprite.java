import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite : A sprite is an animated image which can be drawn on the canvas.
 * This class provides functions to control the sprite animation and movement.
 */
public class Sprite implements GameData {

	// Variables to control the position and speed (fixed point, 8 fraction bits)
	public int type;		// Balloon type, the level it spawned on less one
	public int angle;		// Heading in degrees, an index into the trig tables
	public int hitsLeft;	// Bomb hits a balloon can still take
	public int hitFlash;	// Frames left to show a balloon's hit frame
	public int x;
	public int y;		// Screen position
	public int velocityX;
	public int velocityY;	// Velocity
    public int frameWidth;
    public int frameHeight;	// Width and Height
	public int frameIndex = 0;
	public int frameCount = 0;	// Number of frames in the sprite
	public int state = 0;	// 0 when unused, else the owner's state, such as 1 active
	public int counter =0;	// Frame counter, or the sway angle of a swaying sprite
	public int cycle =0;	// Length or step of a balloon's movement cycle
	
	public final int MAX_SEQUENCES = 32;	// Max number of animation sequences
	public int sequenceCount = 0;			// Number of sequences
	public byte[][] sequences = new byte[MAX_SEQUENCES][];	// Reference to sequences arrays
	public int sequenceIndex = 0;				// Current sequence index
	public int frameTicks = 0;					// Time frame
	public int ticksPerFrame = 0;				// Number of ticks per frame
	public int sequencePos = 0;				// Position within a sequence
	public boolean active = false;				// Flag for the active state of the sprite
	
	// Array of images that comprise the sprite animation frames
    public Image[] frames = null;
    // Sprite class constructor  
    
    public Sprite(int x, int y)
	{
		// Positions are fixed point with 8 fraction bits: pixel 10 is stored as 2560, and >>8
		// turns it back.
		this.x = x * 256;
		this.y = y * 256;
		velocityX = 0;
		velocityY = 0;
		angle=0;
	}  
    
    /**
	 * Loads a set of images from a path as animation frames
	 */
	public void loadFrames(String fileName, int frameNum)
	{
		// Set the number of frames
		frameCount = frameNum;
		// Allocate frames for the sprite
        frames = new Image[frameCount];
        try 
		
        {
			// If one image fails, the loop stops there; later frames stay null while frameCount
			// still counts them.
			for (int i = 0; i < frameCount; i++) 
            {
                // Load the frame images
                frames[i] = Image.createImage(fileName + i + ".png");
                                
                // Load the first frame to determine the width and height
                // of the sprite image.
				if (i == 0)
				{
					frameWidth = frames[i].getWidth();
                    frameHeight = frames[i].getHeight();
				}
			}
        } 
		catch (Exception ex) 
        {
            ex.printStackTrace();
        }
	}

	/**
	 * Draw the sprite at the sprite position.
	 */
	public void draw(Graphics g)
	{
		if (frames != null)
		{
			// This clamps only the upper end; a negative index still fails when the frame is
			// drawn.
			if (frameIndex > frameCount -1) frameIndex = frameCount -1;
			g.drawImage(frames[frameIndex], x >> 8, y >> 8, 
				Graphics.TOP | Graphics.LEFT);
		}	
	}

	/**
	 * Add an animation sequence for the sprite
	 */
	public void addSequence(byte[] sequence)
	{
		// No bounds check: a 33rd sequence overflows MAX_SEQUENCES.
		sequences[sequenceCount] = sequence;
		sequenceCount++;
	}

	/**
	 * Set the current active animation sequence
	 */
	public void setSequence(int i)
	{
		if (sequenceIndex != i)
		{
			sequenceIndex = i;
			// Calling again with the current sequence leaves its position where it is.
			sequencePos = 0;
		}
	}

	/**
	 * Copy the details of the sprite image and animation sequences from
	 * another sprite <code>other<code>.
	 */
	public void copyFrom(Sprite other)
	{
		frameWidth = other.frameWidth;
        frameHeight = other.frameHeight;
		frameCount = other.frameCount;
		sequenceCount = other.sequenceCount;
		ticksPerFrame = other.ticksPerFrame;
		velocityX = other.velocityX;
		velocityY = other.velocityY;
		frames = new Image[frameCount];
		for (int i = 0; i < frameCount; i++)
		{
			frames[i] = other.frames[i];
		}
		// Sequence arrays are shared with other, not copied.
		for (int i = 0; i < sequenceCount; i++)
		{
			sequences[i] = other.sequences[i];
		}
	}
	
	/**
	 * Move the sprite to the next animation frame.
	 */
	 public void advanceFrame()
	{
		if (frameCount > 1)
		{
			// A frame lasts ticksPerFrame+1 ticks because the test is strict.
			if (++frameTicks > ticksPerFrame)
			{
				frameTicks = 0;
				sequencePos++;
				// Each sequence must end in -1; the index wraps back to the sequence's first
				// entry.
				frameIndex = sequences[sequenceIndex][sequencePos];
				if (frameIndex == -1)
				{
					sequencePos = 0;
					frameIndex = sequences[sequenceIndex][sequencePos];
				}
			}
		}
	}

	/**
	 * Move the sprite at its current velocity.
	 */
	public void move()
	{
		x += velocityX;
		y += velocityY;
		
	}
	
	/**
	 * Returns a flag indicating if a collision has occured with
	 * the sprite <code>sprite</code>.
	 */
	public int collidesWith(Sprite sprite)
	{
		// Non pixel level precision test for sprite collision detection
		
		// slightly shrunken half extents of both bitmaps
		
		int s_width = (frameWidth >> 1) - (frameWidth >> 3);
		int s_height = (frameHeight >> 1) - (frameHeight >> 3);
		int hs_width = (sprite.frameWidth>> 1) - (sprite.frameWidth >> 3);
		int hs_height = (sprite.frameHeight >> 1) - (sprite.frameHeight >> 3); 
		
		// the centre of each bitmap in pixels
		int a_x = (x >> 8) + (frameWidth >> 1);
		int a_y = (y >> 8) + (frameHeight >> 1);
		
		int b_x = (sprite.x >> 8) + (sprite.frameWidth >> 1);
		int b_y = (sprite.y >> 8) + (sprite.frameHeight >> 1);

		// The boxes overlap when the centre distance on both axes is below the sum of the half
		// extents.
		if (Math.abs(b_x - a_x) < (s_width + hs_width)){
		if (Math.abs(b_y - a_y) < (s_height + hs_height))
		{
		return 1;
		}
		}
		return 0;
		
	}
	
	public int getX()
	{
		return x >> 8;
	}

	/**
	 * Stop the sprite moving
	 */
	public void stopMoving()
	{
		velocityX = 0;
		velocityY = 0;
	}
}
