/*
 * Runs a MIDP game in which the player walks along a platform and drops bombs on balloons and lil
 * munkeys rising from below. A background thread calls repaintFrame about 30 times a second. paint
 * then either shows the title screen or calls updateAndDraw, which steps the phase held in
 * gamestate and redraws it. Key callbacks only set flags in keyStates and re-arm latches, and the
 * game logic reads these inside paint. Bombs, balloons and effects live in ten-slot pools built by
 * initLevel, which must run before resetGame, and positions are fixed point with 256 per pixel.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Tables used here without a declaration, such as MAP, LETTERS, cosTable, sinTable and the
 * sequence constants passed to addSequence, come in through GameData. A pooled sprite slot is free
 * while its state is 0. The spawn methods take the lowest free slot, or do nothing when all ten
 * are busy.
 */
public class MunkeyCanvas extends Canvas implements Runnable, CommandListener, GameData
{
   /**
    * Off-screen image that paint draws into when the device does not double-buffer, and then
    * copies to the screen in one drawImage. It is created in loadImages and is left null
    * otherwise.
    */
   public Image      backBuffer;
   public Graphics   backGraphics;

   /**
    * The only command added to this canvas; commandAction matches it by identity to stop the loop
    * and hand control back to the midlet.
    */
   private final Command menuCommand;

   public int tickCounter = 0;

   public Random random;

   /**
    * The run loop keeps going only while this field still refers to its own thread. stopThread
    * sets it to null from another thread, and volatile makes that write visible, so the loop ends
    * after the frame in progress.
    */
   public volatile Thread gameThread=null;

   /**
    * Read once when the object is built. playWidth and playHeight copy them, and the spawn, clamp
    * and exit checks measure against these values.
    */
   public int screenWidth = getWidth(), screenHeight = getHeight();

   public MunkeyMIDlet      midlet;

   // Indices 0-4: left, right, up, down, fire; 5-14: number keys 0-9
   public boolean[] keyStates;
   /**
    * Latch and flag fields hold one of these two values instead of a boolean. A latch at onValue
    * means the next press of its key may act. Acting sets the latch to offValue, and releasing the
    * key in keyReleased sets it back.
    */
   public int onValue = 1;
   public int offValue = 0;
   /**
    * Gate for fire: a throw start or a grid selection takes effect only with this latch on, so
    * holding a fire key acts once until it is released. The exception is the hold counter case in
    * updatePlayer.
    */
   public int attackLatch = onValue;
   /**
    * Frames a fire key has been held. updatePlayer caps it at 20, and it is zeroed when a
    * fire-type key is released or by clearKeys.
    */
   public int attackButtonPressCounter = 0;
   public int UP = onValue;
   /**
    * The direction latches are read only in the name entry state, where each press moves the grid
    * cursor by one cell.
    */
   public int upLatch = onValue;
   public int downLatch = onValue;
   public int leftLatch = onValue;
   public int rightLatch = onValue;

   // Game state values
   public int playWidth = screenWidth;
   /**
    * playHeight is where new balloons and lil munkeys appear, and the line below which falling
    * sprites are freed. The platform reaching playHeight minus its own height ends the game.
    */
   public int playHeight = screenHeight;
   /**
    * Set to 1 by resetGame and raised after each cleared wave. It shortens the spawn interval and
    * picks the balloon type and frame sequence, the background and the level digit frame (level -
    * 1).
    */
   public int level = 0;
   public int spawnCount = 0;
   /**
    * Row of MAP that the current wave reads, 0 to 9. It wraps to 0 after row 9, while level keeps
    * counting.
    */
   public int leveltable = 0;
   /**
    * Balloons popped this wave minus lil munkeys hit. Pops can never exceed the 1 entries of the
    * row, so it equals levelBalloons[leveltable] only when every balloon was popped and no lil
    * munkey was hit.
    */
   public int bombsHit = 0;
   /**
    * Upward speed given to new balloons and lil munkeys, as -gravity. resetGame sets 256, one
    * pixel per frame. Each level adds 26 while the value is below 1536, so it stops at 1556 after
    * 50 increases.
    */
   public int gravity = 1;
   public int score = 0;
   /**
    * Number of bomb slots, counted from bombs[0], that the player may use. It starts at 1 and
    * grows by one every third level, and countFlyingBombs and dropBomb look only at these slots.
    */
   public int activeBombs =1;
   /**
    * Position returned by highScores.findRank for the final score. A negative value skips name
    * entry and returns to the title screen.
    */
   public int rank = 0;

   // Player states
   public int isPlayerMoving = offValue;
   public int deathCount = 0;

   /**
    * Phase run by updateAndDraw: 1 draws only, 2 is play, 3 is game over, 4 shows the ranked
    * table, 5 is the win celebration and 6 is name entry. resetGame sets 2.
    */
   public int gamestate = 0;
   // offValue while the level's spawn table is still being played
   public int waveState = offValue;
   public int introCount = 0;
   // Counts the frames of the end of level sequence
   public int levelEndCount = 0;
   // Frame counter, used for blinking
   public int frameCounter = 0;
   /**
    * Frames left until the win screen spawns its next lil munkey and leaves. Each time it runs out
    * it is set to a value from 30 to 49.
    */
   public int celebrationTimer = 0;
   public int selectLatch = onValue;
   /**
    * Frames of perfect bonus left. drawPerfect adds one point and spends one frame on each paint,
    * so a perfect wave is worth 100 points.
    */
   public int perfectCount = 0;

   // Player Sprites
   public Sprite   player;

   // World Sprites
   public Sprite   platform;
   public Sprite   rope;
   public Sprite   ropeRight;
   public Sprite   bgSprite;

   /**
    * Fixed pools of ten sprites each. Slot 0 of each pool is loaded in initLevel and the other
    * slots copy it, and every loop over the pools assumes a length of 10.
    */
   public Sprite[] balloons      = new Sprite[10];
   public Sprite[] bombs         = new Sprite[10];
   public Sprite[] explosions    = new Sprite[10];
   public Sprite[] lilMunkeys    = new Sprite[10];
   public Sprite[] leaves        = new Sprite[10];
   /**
    * Count of 1 entries in each MAP row. initLevel fills it, and the level end compares it with
    * bombsHit to award the perfect bonus.
    */
   public byte[]   levelBalloons   = new byte[10];

   public Image            backImg;

   // Shake Offset Table
   public byte shake[] = { -1, 4, -3, 2, 0 };

   /**
    * Index into shake for the next frame. It only stops moving when the 0 entry is read, so
    * triggerShake must reset it before each shake starts.
    */
   public int shakeCount = 0;
   public boolean shaking = false;

   public int levelNumCount = 0;

   // Spawn timing
   public int spawnTimer = 0;
   /**
    * Base number of frames between spawn table steps. A step happens once spawnTimer exceeds
    * spawnDelay - level, so it comes every 32 frames at level 1 and every 23 frames at level 10.
    */
   public int spawnDelay = 32;

   public Sprite levelNumSprite;

   // Font Sprite
   public Sprite   digits;

   // Number working Array
   public int[]    numbers       = new int[10];

   // Screen Images
   public Image   gameOverImg;
   public Image   lilBombImg;
   public Image   bombsTextImg;
   public Image   levelImg;
   public Image   scoreImg;
   public Image   perfectImg;
   public Image   youWinImg;
   public Image   enterNameImg;
   public Image   titleImg;
   public Image   pressKeyImg;

   // Other things
   public int bombDropDelay = 90;
   /**
    * Set to bombDropDelay when an extra bomb is granted, and counted down once per frame in
    * drawBombCounter.
    */
   public int bombDropDelayTimer = 0;

   public ScoreTable highScores;

   // Name entry grid
   public int menuIndex = 0;
   /**
    * menuIndex is the cursor row (0 to menuRows - 1) and menuHighlight its column (0 to menuGrid -
    * 1). The cell index is menuIndex * menuGrid + menuHighlight, which with 5 rows of 9 runs from
    * 0 to 44.
    */
   public int menuHighlight = 0;
   public int menuRows = 5;
   public int menuGrid = 9;
   /**
    * Pixel origin of the first grid cell. Letters are drawn 16 pixels apart in both directions,
    * and the cursor box is charSpacer pixels tall.
    */
   public int charSelectionX = 20;
   public int charSelectionY = 40;
   public int charSpacer = 14;

   // Name stuff
   // String to hold text
   public String      name            = new String();
   // String to hold our letters
   public char[]      letters         = new char[10];
   //current position in array
   public int         currentLetter   = 0;
   //number of letters allowed
   public int         letterCount     = 5;

   /**
    * While true, paint shows the score table instead of the title screen or the game.
    */
   public boolean gameOverShown = false;

   // Timer used for waitFrames() and resetTimer()
   public int      waitTimer         = 0;
   /**
    * Hits each new balloon needs before it pops. resetGame sets 1, and every third level adds one.
    */
   public int  hitsPerBalloon;

   public Sprite bombSprite;
   /**
    * Counts down once per updateAndDraw call. A throw reloads it to bombTimerStart only when it
    * has reached 0.
    */
   public int bombTimer = 0;
   public int bombTimerStart = 10; // Value bombTimer restarts from
   public boolean musicOn = true;

   /**
    * True on the title screen. resetGame clears it, and resetInput sets it again, which hands the
    * next paint back to the title.
    */
   public boolean introShowing = true;

   public boolean keyWasReleased=false;

   public Font font;

	/**
	 * Returns to the title screen, since paint never calls updateAndDraw while introShowing is
	 * true. keyWasReleased is cleared so that a release from earlier play does not make the title
	 * check in paint end the game at once.
	 */
	public void resetInput()
	{
		introShowing=true;
		keyWasReleased=false;
	}


   /**
    * Loads every image and builds all sprites. It must run once before resetGame, which reads
    * bgSprite, player, platform and the pools. Each pool follows the same pattern: slot 0 loads
    * its frames and sequences, and slots 1 to 9 copy it. It finishes by counting the balloons in
    * each MAP row.
    */
   public void initLevel()
   {
      int i,j;

      loadImages();

      // Allocate resources
      bgSprite = new Sprite( 0, 0 );
      bgSprite.loadFrames( "/bgs/bg", 1 );
      // backImg starts as the first background frame. loadBackground later replaces it with a
      // separate image per level.
      backImg = bgSprite.frames[0];
      // The extra-bomb notice starts at state 0 and stays hidden. drawExtraBomb animates it only
      // while its state is 1 or 3.
      bombSprite = new Sprite( 0,screenHeight-44 );
      bombSprite.loadFrames( "/extrabomb", 1 );
      bombSprite.state=0;

      // One sprite holding ten digit frames, 0 to 9. drawNumber moves it along for every digit it
      // draws.
      digits = new Sprite( screenWidth / 2, 0 );
      digits.loadFrames( "/digits/frame", 10 );

      player = new Sprite( screenWidth/2, 0 );
      // Sequence 0 is the walk, 1 the throw and 2 the dance, matching the setSequence numbers used
      // in updatePlayer and in the win state.
      player.loadFrames( "/player/frame", 7 );
      player.addSequence( PLAYER_WALK );
      player.addSequence( PLAYER_THROW );
      player.addSequence( PLAYER_DANCE );
      player.ticksPerFrame = 1;

      platform = new Sprite( 0, 32 );
      platform.loadFrames( "/platform", 1 );

      // Ten frames, one per level number. drawHud shows frame level - 1 at the right edge.
      levelNumSprite = new Sprite ((screenWidth - 16), 0  );
      levelNumSprite.loadFrames("/level_num/frame",10);


      // The ropes start at y -112, but drawRopes sets their y above the platform on every frame.
      // ropeRight is built from rope through copyFrom instead of loading the image again.
      rope = new Sprite( 24, -112 );
      rope.loadFrames( "/rope", 1 );
      ropeRight = new Sprite( 148, -112 );
      ropeRight.copyFrom( rope );

      bombs[0] = new Sprite( 100, 100 );
      bombs[0].loadFrames( "/bombs/bomb", 2 );
      bombs[0].addSequence( SPIN_SEQUENCE );
      // 1536 is 6 pixels per frame in the 8.8 format. The speed points downward, since bombs are
      // freed once they pass playHeight.
      bombs[0].velocityY    = 1536;

      for( i = 1 ; i < 10 ; i++ )
         {
            bombs[i] = new Sprite( 0, 0 );
            bombs[i].copyFrom( bombs[0] );
         }

      explosions[0] = new Sprite( 100, 100 );
      explosions[0].loadFrames( "/exp/exp", 4 );
      explosions[0].addSequence( EXPLOSION_SEQUENCE );
      explosions[0].ticksPerFrame = 1;

      for( i = 1 ; i < 10 ; i++ )
         {
            explosions[i] = new Sprite( 0, 0 );
            explosions[i].copyFrom( explosions[0] );
         }

      lilMunkeys[0] = new Sprite( 100, 100 );
      lilMunkeys[0].loadFrames( "/lilmunkey/frame", 3 );
      lilMunkeys[0].addSequence( LIL_MUNKEY_WALK );
      lilMunkeys[0].addSequence( LIL_MUNKEY_FALL );
      lilMunkeys[0].ticksPerFrame = 2;

      for( i = 1 ; i < 10 ; i++ )
         {
            lilMunkeys[i] = new Sprite( 0, 0 );
            lilMunkeys[i].copyFrom( lilMunkeys[0] );
         }

      balloons[0] = new Sprite( 100, 100 );
      // 30 frames: drawBalloons treats 0 to 19 as normal frames and 20 to 29 as hit frames, one
      // hit frame for each pair of normal frames.
      balloons[0].loadFrames( "/balloon/fram", 30 );
      // Sequence k is the one setLevelSequence picks for level k + 1.
      balloons[0].addSequence( BALLOON_SEQ_1 );
   balloons[0].addSequence( BALLOON_SEQ_2 );
   balloons[0].addSequence( BALLOON_SEQ_3 );
   balloons[0].addSequence( BALLOON_SEQ_4 );
   balloons[0].addSequence( BALLOON_SEQ_5 );
   balloons[0].addSequence( BALLOON_SEQ_6 );
   balloons[0].addSequence( BALLOON_SEQ_7 );
   balloons[0].addSequence( BALLOON_SEQ_8 );
   balloons[0].addSequence( BALLOON_SEQ_9 );
   balloons[0].addSequence( BALLOON_SEQ_10 );

      balloons[0].ticksPerFrame = 2;

      for( i = 1 ; i < 10 ; i++ )
         {
            balloons[i] = new Sprite( 0, 0 );
            balloons[i].copyFrom( balloons[0] );
         }

      leaves[0] = new Sprite( 100, 100 );
      leaves[0].loadFrames( "/leaf", 2 );
      leaves[0].addSequence( SPIN_SEQUENCE );

      for( i = 1 ; i < 10 ; i++ )
         {
            leaves[i] = new Sprite( 0, 0 );
            leaves[i].copyFrom( leaves[0] );
         }

      j = 0;

      // Set base count of balloons in level
      for( i = 0 ; i < 10 ; i++ )
         {
            // j restarts for each row, so levelBalloons[i] counts the 1 entries of MAP row i
            // alone. A row of 35 ones gives 35, which fits in a byte.
            j = 0;

            for( int k = 0 ; k < 35 ; k++ )
               {
                  if( MAP[i][k] == 1 ){ j++; }
               }

            levelBalloons[i] = ( byte )j;
         }
   }

   /**
    * Replaces backImg with /bgs/bg<level>.png, where any level of 2 or more becomes 1, so only bg0
    * and bg1 are read. updateAndDraw passes level - 1 after raising the level, so level 2 and
    * every later level get bg1. If the load fails, the stack trace is printed and backImg stays
    * null.
    */
   public void loadBackground( int level )
   {
      backImg = null;
      if( level >=2){level=1;}

      try
         {
            backImg = Image.createImage( "/bgs/bg" + level + ".png" );
         }catch( Exception e ) { e.printStackTrace(); }
   }

   /**
    * Builds input state, score storage and the menu command. Sprites and images are not loaded
    * here, so initLevel must run before the first game frame.
    */
   public MunkeyCanvas( MunkeyMIDlet midlet )
   {
      // Init vars
      keyStates = new boolean[20];
      // highScores must exist before loadRecordStore runs, because on a first run it calls
      // highScores.saveRecords.
      highScores = new ScoreTable("highscoretable");

      // Record Store to Keep game flag
      loadRecordStore("gameflags");

      // Loads the saved table and sorts it before any rank lookup or drawing.
      highScores.loadRecords();
      highScores.sortScores();

      font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
      // Init random engine
      random = new Random(System.currentTimeMillis());
      // setCommandListener(this) below routes activation of this command to commandAction.
      menuCommand = new Command( "Menu", Command.BACK, 4 );
	  addCommand( menuCommand );
	  setCommandListener( this );
      // Set our midlet
	  this.midlet = midlet;
   }

   /**
    * Makes drawHud blink the level number for the next 100 frames instead of showing it steadily.
    */
   public void flashLevelNumber()
   {
      levelNumCount = 100;
   }


   /**
    * Restarts the background shake. drawBackground reads one offset per frame from shake until it
    * reads the 0 at the end, giving offsets -1, 4, -3, 2 and 0 over five frames.
    */
   public void triggerShake()
   {
      shaking      = true;
      shakeCount = 0;
   }

   /**
    * Runs only while perfectCount is positive. Each call spends one frame, adds one point and
    * shows the image on half the frames. Because the score is raised while drawing, the bonus is
    * paid only as fast as frames are painted.
    */
   public void drawPerfect( Graphics g)
   {
 if( perfectCount>0)
	 	{
		perfectCount--;
		score++;
			if( ( frameCounter&8 )==8)
			{drawCentered(g,perfectImg);}

		}
   }

   /**
    * Animates the extra-bomb notice as a small state machine. State 1 slides it in from the left,
    * state 3 waits and then slides it back out, and state 0 hides it. While sliding, velocityX
    * changes by 256, one pixel per frame in 8.8, on every frame.
    */
   public void drawExtraBomb( Graphics g)
   {
   if ( bombSprite.state>=1)
   {
   switch (bombSprite.state)
   			{
   				// Slide in from the left
   				case 1:
   				// getX is compared with 0 in pixels. Once the image reaches or passes the left
   				// edge, it is snapped to x = 0 and stopped, and state 3 with counter 0 starts the
   				// wait.
   				if ( bombSprite.getX()<0)
   					{
   					bombSprite.velocityX+=256;
   					bombSprite.move();
   					if ( bombSprite.getX()>=0)
   						{ bombSprite.x=0;
   						bombSprite.velocityX =0;
   						bombSprite.state=3;
   						bombSprite.counter=0;
   						}
   					}
   				break;

   				// Wait, then slide back out
   				case 3:
   				// counter counts up to 51 frames of waiting before the slide out starts.
   				if ( bombSprite.counter++>50)
   					{
   					bombSprite.velocityX-=256;
   					bombSprite.move();
   					// The slide out ends once the image is a full frame width off the left edge.
   					// State 0 then hides it until the next third level sets state 1 again.
   					if ( bombSprite.getX()<=-bombSprite.frameWidth)
   						{
   						bombSprite.velocityX = 0;
   						bombSprite.state=0;
   						bombSprite.counter=0;
   						}
   					}
   				break;
   			}
   // Drawn on every frame with state 1 or 3, including the waiting frames.
   bombSprite.draw(g);
   }
   }


   // Start the game
   public void restartGame()
   {
      // Only resets the game state. The sprites built by initLevel are kept, so initLevel must
      // already have run.
      resetGame();
   }

   /**
    * Starts a new loop thread and stores it in gameThread. Storing it also makes any earlier loop
    * thread fail its identity check and stop.
    */
   public synchronized void startThread()
	{
	   gameThread =  new Thread( this );
	   gameThread.start();
	}

	/**
	 * Clears gameThread, and run sees the change after its current frame. clearKeys drops every
	 * held key and re-arms the latches, so no key stays marked down after the loop stops.
	 */
	public void stopThread()
	{
	   	gameThread = null;
	   	clearKeys();
	}


   /**
    * Centres the image by halving with shifts. For a 176 by 208 screen and a 100 by 40 image, x =
    * 88 - 50 = 38 and y = 104 - 20 = 84.
    */
   public void drawCentered( Graphics g, Image image )
   {
      int x, y;
      x =( ( screenWidth>>1 ) - ( image.getWidth()>>1 ) );
      y =( ( screenHeight>>1 ) - ( image.getHeight()>>1 ) );
      g.drawImage( image, x, y, Graphics.LEFT | Graphics.TOP );
   }

   /**
    * Counts calls in the shared waitTimer and returns true on the call after frameCount calls,
    * then starts over from 0. For example, waitFrames(90) is true on the 91st call. Every waiting
    * state uses this one timer, which resetGame and resetTimer also zero.
    */
   public boolean waitFrames( int frameCount )
   {
      boolean wait;
      wait = false;

      if( ++waitTimer > frameCount )
         {
            wait = true;
            waitTimer = 0;
         }

      return( wait );
   }

   public void resetTimer()
   {
      waitTimer = 0;
   }

   /**
    * Uses the named record store only as a first-run marker. Opening without create succeeds if
    * the store exists, and the store is closed at once. If that open throws, recordStore stays
    * null, the store is created, and highScores.saveRecords(true) writes the initial table. Any
    * failure while creating is ignored.
    */
   public void loadRecordStore( String name )
   {
      RecordStore recordStore;

      recordStore = null;

      try
         {
            recordStore = RecordStore.openRecordStore( name, false );
            recordStore.closeRecordStore();
         }catch( RecordStoreException e ) { }

      if( recordStore == null )
         {
            try
               {
                  recordStore= RecordStore.openRecordStore( name, true );
                 highScores.saveRecords(true);
                  recordStore.closeRecordStore();
               }catch( RecordStoreException e ) { }
         }
   }

    /**
     * Creates the back buffer only when the platform does not double-buffer, then loads every
     * screen image. One try block covers all the loads, so a missing file leaves that image and
     * every later one null and only prints the stack trace.
     */
    public void loadImages()
   {
     try
         {
            // Create the double buffer
            if( !isDoubleBuffered() )
               {
                  backBuffer = Image.createImage( getWidth(),
                        getHeight() );
                  backGraphics = backBuffer.getGraphics();
               }

            gameOverImg =Image.createImage( "/gameover.png" );
            lilBombImg =Image.createImage("/lil_bomb.png" );
            bombsTextImg =Image.createImage("/bombs_text.png" );
            levelImg =Image.createImage("/level.png" );
            scoreImg =Image.createImage("/score.png" );
            perfectImg =Image.createImage ("/perfect.png" );
            youWinImg =Image.createImage ("/youwin.png" );
             enterNameImg =Image.createImage( "/entername.png" );
             titleImg =Image.createImage("/title.png" );
            pressKeyImg =Image.createImage("/presskey.png" );

         }catch( Exception e ) { e.printStackTrace(); }
   }

   /************************************************************************
    *  paint: Standard paint method
   **********************************************************************/
   public void paint( Graphics g )
   {   Graphics real=g;

      // The screen Graphics is kept in real so the back buffer can be copied to it at the end. All
      // drawing in between goes to g, which is the back buffer on devices without double
      // buffering. Game logic runs here too, so one paint is one game step.
      if( ! isDoubleBuffered() )
         g = backGraphics;

         // frameCounter counts painted frames. Tests such as (frameCounter & 8) == 8 are true for 8
         // frames and false for the next 8, which makes things blink.
         frameCounter++;

      // The title screen shows until resetGame clears introShowing, and is skipped while
      // gameOverShown is true.
      if ( introShowing  &&! gameOverShown)
      {
      	 	g.drawImage( titleImg,0,0, Graphics.LEFT | Graphics.TOP );

      	 	g.setFont(font);

      	 	 if( ( frameCounter&8 )==8)
          {
            // The prompt is centred horizontally, and vertically on a point one image height above
            // the bottom, so it spans from 1.5 to 0.5 image heights above the bottom edge.
            g.drawImage( pressKeyImg,screenWidth/2,( screenHeight-pressKeyImg.getHeight() ),
                      Graphics.HCENTER | Graphics.VCENTER );
          }

      	 	// keyWasReleased is set on every key release and cleared on key press, so on the title
      	 	// screen releasing a key ends the game through the midlet.
      	 	if (keyWasReleased ==true)
      	 		{midlet.endGame();}
      }
      else
	  	{
	  		// After the title, play runs through updateAndDraw unless the score table has been
	  		// requested.
	  		if(  !gameOverShown )
	  			{
	  			updateAndDraw( g );
	  			}
	  		else
	  			{
	  				drawScores(g);
				}
	  	}

         // The red DEMO mark is drawn over every screen and blinks with frameCounter. The second
         // copy, one pixel right and down, thickens the text.
         g.setColor( 0xFF0000 );
         String msg = "DEMO";

         if( ( frameCounter&8 )==8)
          {
          	g.setFont(font);
            // Right-aligned by subtracting the string width, and placed one font height above the
            // bottom.
            g.drawString( msg,screenWidth-font.stringWidth(msg), ( screenHeight-font.getHeight() ),
                      Graphics.TOP | Graphics.LEFT );
            g.drawString( msg,screenWidth-font.stringWidth(msg)+1, ( screenHeight-font.getHeight() )+1,
                      Graphics.TOP | Graphics.LEFT );
          }

      // Copies the finished frame to the screen in one call, which is why nothing above draws to
      // real directly.
      if( ! isDoubleBuffered() )
          real.drawImage( backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );

   }

   /**
    * Draws the table twice, first in black one pixel right and down, then in colour 0x00FF, which
    * puts a shadow behind the text.
    */
   public void drawScores(Graphics g)
   {
   	g.drawImage(bgSprite.frames[0],0,0, Graphics.LEFT | Graphics.TOP );
   	g.setFont(font);
	 	highScores.drawTable( 41, 11, g, 0x0000 );
      	highScores.drawTable( 40, 10, g, 0x00FF );
   }

   /**
    * Same shadowed table, but the top copy is drawn with drawTableHighlight, passing rank and
    * frameCounter to mark the entry just made.
    */
   public void drawRankedScores(Graphics g)
   {
   	g.drawImage(bgSprite.frames[0],0,0, Graphics.LEFT | Graphics.TOP );
   	g.setFont(font);
	 	highScores.drawTable( 41, 11, g, 0x0000 );
      	highScores.drawTableHighlight( 40, 10, g, 0x00FF, rank, frameCounter );
   }

   /**
    * A value of 0 draws a single 0 digit, and a negative value skips both loops and draws nothing.
    * x and y are in pixels and are converted to the sprite's 8.8 position.
    */
   public void drawNumber( int x, int y, Graphics g, int value )
   // Splits value into its decimal digits (least significant first) in
   // numbers[] and draws them left to right with the digits frames.
   {
      int         i, number;
      number =0;

      if( value == 0 )
         {
            digits.x              = toFixed( x );
            digits.y              = toFixed( y );
            digits.frameIndex = 0;
            digits.draw( g );
         }
      else
         {
            // Record each digit in the array
            while( value >0 )
               {
                  // For 305 this fills numbers with 5, 0, 3 and leaves number at 3. Ten slots hold
                  // any positive int, which has at most ten digits.
                  numbers[number] = value % 10;
                  value = value / 10;
                  number++;
               }

            // Start with the last entry (the leftmost digit)
            i = number - 1;
            digits.x          = toFixed( x );
            digits.y          = toFixed( y );

            // Continuing with 305: i runs 2, 1, 0 and draws frames 3, 0, 5 from left to right.
            while( i >= 0 )
               {
                  digits.frameIndex = numbers[i];
                  digits.draw( g );

                  // Next digit starts one frame width to the right
                  digits.x += toFixed( digits.frameWidth );
                  i--;
               }
         }
   }

   /**
    * Converts whole pixels to the 8.8 format used for sprite positions and speeds; for example,
    * toFixed(4) is 1024.
    */
   public int toFixed( int i )
   {
      return( i<<8 );
   }

   /**
    * Multiplies two 8.8 values by dropping four fraction bits from each before multiplying, so the
    * product is again 8.8. For example, mulFixed(512, 512) = 32 * 32 = 1024, that is 2.0 * 2.0 =
    * 4.0. The low four bits of each input are lost, so an input from 0 to 15 counts as 0.
    */
   public int mulFixed( int x, int y )
   {
      return( ( x>>4 ) *( y>>4 ) );
   }

   /**
    * Draws the score label with its value 4 pixels to its right. The level label goes at the right
    * edge, leaving room after it for one level digit frame.
    */
   public void drawHud( Graphics g )
   {
      g.drawImage( scoreImg,  0, 0 , Graphics.LEFT | Graphics.TOP );
      drawNumber( ( scoreImg.getWidth() + 4 ), 0, g, score );
      g.drawImage( levelImg, (screenWidth - ( levelImg.getWidth() + levelNumSprite.frameWidth )  ), 0 , Graphics.LEFT | Graphics.TOP );

      // With no flash pending, the level digit is drawn on every frame. During a flash,
      // levelNumCount counts down from 100 and the digit shows only on frames where frameCounter &
      // 8 is set.
      if( levelNumCount <=0 )
      	{
	      levelNumSprite.frameIndex = level-1;
    		  levelNumSprite.draw(g);
      	}
      	else
      	{
	      	if (levelNumCount>0)
   		       levelNumCount--;

	    	 if( ( frameCounter&8 )==8)
    		{
    		  //RENDER LEVEL NUMBER
   		   levelNumSprite.frameIndex = level-1;
    		  levelNumSprite.draw(g);
   		   }
      	}
   }

   /**
    * Draws one play frame back to front, so later calls cover earlier ones: the HUD lies under the
    * player, and explosions, leaves, the perfect image, the bomb counter and the extra-bomb notice
    * lie on top. drawPerfect, drawBombCounter and drawExtraBomb also advance their own counters,
    * so a second call in the same frame would speed them up.
    */
   public void drawGameFrame( Graphics g )
   {
      drawBackground( g );
      drawRopes( g );

      drawHud( g );
      drawPlayer( g );
      drawBombs( g );
      drawLilMunkeys( g );
      drawBalloons( g );
      drawExplosions( g );
      drawLeaves( g );
      drawPerfect( g );
      drawBombCounter( g );
      drawExtraBomb( g);
   }

   /**
    * Draws backImg shifted vertically by the current shake offset. While shaking, each call reads
    * the next entry of shake, and reading the 0 at the end stops the shake.
    */
   public void drawBackground( Graphics g )
   {
      byte shakeW=0;

      if( shaking == true )
         {
            shakeW   = shake[shakeCount];
            shakeCount++;

            if( shakeW == 0){ shaking = false; }
         }

      // frameIndex follows the level but is clamped to the last loaded frame. The image drawn
      // below is backImg, chosen by loadBackground.
      bgSprite.frameIndex = level-1;
      if (bgSprite.frameIndex > bgSprite.frameCount-1)
      	{bgSprite.frameIndex = bgSprite.frameCount-1;}
      g.drawImage( backImg , 0, 0+shakeW ,Graphics.LEFT | Graphics.TOP);
   }

   /**
    * Reads keyStates once per frame to walk, start throws and release bombs. Walking moves 4
    * pixels per frame and plays the walk sequence unless a throw is in progress. With no direction
    * key held and no throw running, the player shows frame 1. The x position is clamped to the
    * play area at the end.
    */
   public void updatePlayer()
   {
      // Left: key 4, joystick left, key 1
      if( keyStates[9]  || keyStates[0] || keyStates[6] )
         {
            // isPlayerMoving tells updatePlatform not to switch to the falling frame while the
            // player walks.
            isPlayerMoving=onValue;

            player.x -= 4 << 8;

                  if( player.state != 32 )
               {
                  player.setSequence( 0 );
                  player.advanceFrame();
               }
         }

      // Right: key 6, joystick right, key 2
      if( keyStates[11] || keyStates[1]|| keyStates[7] )
         {
            isPlayerMoving=onValue;
             player.x += 4 << 8;

               if( player.state != 32 )
               {
                  player.setSequence( 0 );
                  player.advanceFrame();
               }
         }

      // The player goes idle only when no left or right key is held and no throw is running, so
      // pressing left and right together still counts as moving.
      if( ( !keyStates[9]  &&
            !keyStates[0]  &&
            !keyStates[6]  ) &&
       ( !keyStates[11]  &&
         !keyStates[1] &&
         !keyStates[7] ) && player.state != 32 )
         {
            player.frameIndex = 1;
            isPlayerMoving=offValue;
         }

      // Fire: keys 0, 5, 8 and 9, joystick fire, joystick down
      if( (  keyStates[14]  ||
             keyStates[10]  ||
             keyStates[5]  ||
             keyStates[13]  ||
             keyStates[4] ||
             keyStates[3] ) )
         {
            // Counts the frames any fire key is held, saturating at 20.
            attackButtonPressCounter++;

            if( attackButtonPressCounter > 20 )
               { attackButtonPressCounter = 20; }
         }

      // && binds tighter than ||, so this reads as (a fire key held, no throw running and the
      // latch on) or the counter at 20. Once a key has been held for 20 frames, the branch runs on
      // each frame whatever the latch and player.state.
      if( (  keyStates[10]  ||
             keyStates[5]  ||
             keyStates[13]  ||
             keyStates[4]  ||
             keyStates[3] ||
             keyStates[14] ) &&
          player.state != 32 &&
          attackLatch == onValue ||
          attackButtonPressCounter == 20 )
         {
            attackLatch = offValue;
            isPlayerMoving=onValue;

            // A throw starts only while fewer than activeBombs bombs are in flight. player.state
            // == 32 marks a throw in progress.
            if( countFlyingBombs() < activeBombs )
               {
                  // Sequence 1 is the throw. bombTimer restarts only from 0, so a timer that is
                  // still running keeps its count.
                  player.setSequence( 1 );
                  player.state     = 32;
               	if ( bombTimer==0){ bombTimer=bombTimerStart;}
               }
         }

      // Throwing: release the bomb on frame 4
      if( player.state == 32 )
         {
            // The bomb leaves the hand on animation frame 4 of the throw sequence, and state
            // returns to 1 so the player can move normally again.
            if( player.frameIndex == 4 )
               {
                  player.state = 1;
                  dropBomb();
               }

            // The throw animation advances here, because the walk branches skip advancing while
            // state is 32.
            player.advanceFrame();
         }

      // Keeps the player inside the play area. The right limit is playWidth minus the frame width,
      // converted back to 8.8.
      if( ( player.x >> 8 ) <( 0 ) )
         { player.x = 0 ; }

      if( ( player.x >> 8 ) > ( 0 + playWidth - player.frameWidth ) )
         {
            player.x = toFixed( 0 + playWidth - player.frameWidth );
         }
   }

   /**
    * Moves the platform and the player together by velocityY, then brakes that speed by 256, one
    * pixel per frame, toward 0. A push down of 4 pixels per frame therefore sinks them 4 + 3 + 2 +
    * 1 = 10 pixels. A rise of 6 lifts them 6 + 5 + 4 + 3 + 2 + 1 = 21 pixels, unless the top stop
    * is reached first.
    */
   public void updatePlatform()
   {
      // Move ropes and platform
      platform.y +=platform.velocityY;
      player.y +=platform.velocityY;

      if( ( platform.velocityY >> 8 ) <( 0 ) )
         {
            // Rising stops at 32 pixels: the platform is pinned there, player.y is set to 0, and
            // the method returns before braking.
            if( ( platform.y >> 8 ) <=32 )
               {
                  platform.velocityY = 0;
                  platform.y         = toFixed( 32 );
                  player.y = 0;
                  return;
               }

            // Slow platform down
            platform.velocityY += 256 ;

            if( ( platform.velocityY >> 8 ) > 0 )
               platform.velocityY = 0;
         }

      // Sinking: after braking, a player who is not walking shows frame 6 while the platform is
      // still moving down.
      if( ( platform.velocityY >> 8 ) > ( 0 ) )
         {
            // Slow platform down
            platform.velocityY -= 256;

            if( ( platform.velocityY >> 8 ) < ( 0 ) )
               platform.velocityY = 0;

            // set the player to fall
            if( isPlayerMoving == offValue )
               player.frameIndex =  6;
         }
   }

   /**
    * top 0 lifts the platform, at 20 pixels per frame with mode onValue or 6 otherwise, and top 1
    * pushes it down at 4 pixels per frame. Each call replaces the current speed instead of adding
    * to it, and updatePlatform brakes it back to 0.
    */
   public void pushPlatform( int top, int mode )
   {
      if( top == 0 )
         {
            if( mode == onValue )
               platform.velocityY = ( -toFixed( 20 ) );
            else
               platform.velocityY = ( -toFixed( 6 ) );
         }

      if( top == 1 )
         {
            platform.velocityY = ( toFixed( 4 ) );
         }
   }

   /**
    * Shift binds more loosely than minus, so each rope's y is (platform top - rope height) << 8.
    * This puts the bottom of both ropes at the platform's y before the platform is drawn over
    * them.
    */
   public void drawRopes( Graphics g )
   {
      rope.y = ( platform.y >> 8 ) - rope.frameHeight << 8;
      ropeRight.y = ( platform.y >> 8 ) - ropeRight.frameHeight << 8;
      rope.draw( g );
      ropeRight.draw( g );
      platform.draw( g );
   }

   public void drawPlayer( Graphics g )
   {
      player.draw( g );
   }

   /**
    * Frees all ten bomb slots, including those beyond activeBombs. dropBomb sets a new position
    * when it reuses a slot.
    */
   public void clearBombs()
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            bombs[i].state = 0;
         }
   }

   public void clearExplosions()
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            explosions[i].state = 0;
         }
   }

   /**
    * Counts bombs in flight among the first activeBombs slots only. With activeBombs 2 and bombs 0
    * and 1 both falling it returns 2, which blocks a new throw.
    */
   public int countFlyingBombs()
   {
      int total = 0;
      int i;

      for( i = 0 ; i < activeBombs ; i++ )
         {
            if( bombs[i].state == 1 ){ total++; }
         }

      return( total );
   }

   /**
    * Ends play once the platform's y reaches playHeight minus its own height. The player shows
    * frame 3, bombs and explosions are cleared, and gamestate 3 starts the game-over wait.
    */
   public void checkGroundHit()
   {
      if( ( platform.y >> 8 ) >=
            ( playHeight - platform.frameHeight ) )
         {
            player.frameIndex = 3;
            clearBombs();
            clearExplosions();
            gamestate = 3;
         }
   }

   /**
    * Launches the first free slot among the first activeBombs, 8 pixels (2048) right of and 16
    * pixels (4096) below the player's position. If all of those slots are in flight, nothing
    * happens.
    */
   public void dropBomb()
   {
      for( int i = 0 ; i < activeBombs ; i++ )
         {
            if( bombs[i].state == 0 )
               {
                  bombs[i].state = 1;
                  bombs[i].x        = ( player.x + ( 2048 ) );
                  bombs[i].y        = ( player.y + ( 4096 ) );
                  break;
               }
         }
   }

   /**
    * Shows one small bomb icon, 10 pixels apart, for each usable bomb not in flight, after the
    * label at the bottom left. With activeBombs 3 and one bomb falling, it draws two icons.
    */
   public void drawBombCounter( Graphics g)
   {
      int i, flyingCount;
      i = flyingCount = 0;

      if(  bombDropDelayTimer  > 0 )
      {bombDropDelayTimer--;}

      if(  bombDropDelayTimer  > 0 )
         {
         }

      for( i = 0 ; i < activeBombs ; i++ )
         { if( bombs[i].state == 1 ){ flyingCount++; } }

      g.drawImage( bombsTextImg,  0, screenHeight - bombsTextImg.getHeight(),
                   Graphics.LEFT | Graphics.TOP );

      for( i = 0 ; i < ( activeBombs - flyingCount ) ; i++ )
         {
            g.drawImage( lilBombImg, bombsTextImg.getWidth() + ( i * 10 ),
                         screenHeight - bombsTextImg.getHeight(),
                         Graphics.LEFT | Graphics.TOP );
         }
   }

   /**
    * Moves and spins every flying bomb and frees it once its y passes below playHeight. All ten
    * slots are checked, not just the first activeBombs.
    */
   public void updateBombs()
   {
      int i;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( bombs[i].state == 1 )
               {
                  bombs[i].move();
                  bombs[i].advanceFrame();

                  if( ( bombs[i].y >> 8 ) >
                        ( playHeight ) )
                     {
                        bombs[i].state = 0;
                     }
               }
         }
   }

   public void clearLilMunkeys()
   {
      for( int i = 0 ; i < 10 ; i++ ) { lilMunkeys[i].state = 0; }
   }

   /**
    * Takes the first free slot and starts it at the given pixel position with sequence 0, rising
    * at -gravity. State 1 means climbing and state 2 means hit and falling. With all ten slots
    * busy, the spawn is dropped.
    */
   public void spawnLilMunkey( int x, int y )
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            if( lilMunkeys[i].state  ==  0 )
               {
                  lilMunkeys[i].setSequence( 0 );
                  lilMunkeys[i].state    = 1;
                  lilMunkeys[i].x           = x << 8;
                  lilMunkeys[i].y           = y << 8;
                  lilMunkeys[i].velocityY   = -gravity;
                  lilMunkeys[i].velocityX   = 0;
                  break;
               }
         }
   }

   /**
    * A climbing lil munkey sways sideways by a cosine of counter, which steps 6 degrees per frame
    * and wraps at 360, so one sway takes 60 frames. One that climbs fully above the top edge is
    * removed, adds 20 points and lifts the platform through pushPlatform(0, offValue). A hit one
    * falls, and is freed once below playHeight.
    */
   public void updateLilMunkeys()
   {
      int i;
      i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( lilMunkeys[i].state >= 1 )
               {
                  lilMunkeys[i].move();
                  lilMunkeys[i].advanceFrame();


                  if( lilMunkeys[i].state == 1 )
                     {
                        lilMunkeys[i].counter += 6;

                        if( lilMunkeys[i].counter > 359 )
                           lilMunkeys[i].counter = 0;

                        // (cos >> 4) * 24 is about 1.5 times the table entry, with its low four
                        // bits dropped.
                        lilMunkeys[i].velocityX =
                           ( cosTable[lilMunkeys[i].counter] >> 4 ) * 24;

                        if( ( lilMunkeys[i].y >> 8 ) <=
                              -lilMunkeys[i].frameHeight )
                           {
                              lilMunkeys[i].state = 0;
                              score += 20;
                              pushPlatform( 0, offValue );
                           }
                     }

                  // Shot lil munkey falls off the bottom
                  if( lilMunkeys[i].state == 2 )
                     {
                        // A falling lil munkey advances its animation twice per frame, once above
                        // and once here.
                        lilMunkeys[i].advanceFrame();

                        // Starting from 1 after a hit, the speed grows 1, 257, 513, 769, 1025 and
                        // then stops near 4 pixels per frame.
                        if( ( lilMunkeys[i].velocityY >> 8 ) < 4 )
                           {
                              lilMunkeys[i].velocityY += 256;
                           }

                        if( ( lilMunkeys[i].y >> 8 ) >
                              playHeight )
                           {
                              lilMunkeys[i].state = 0;
                           }
                     }
               }
         }
   }

   /**
    * Returns 1 when no slot is in use in any state, otherwise 0. Falling lil munkeys still count,
    * so a wave does not end until they drop off the screen.
    */
   public int allLilMunkeysGone()
   {
      int i, total;
      i     = 0;
      total = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( lilMunkeys[i].state > 0 ){ total++; }
         }

      if( total == 0 ){ return( 1 ); }

      return( 0 );
   }

   /**
    * Starts a new game at level 1 in gamestate 2 without reloading images. It depends on initLevel
    * having built bgSprite, player, platform and the pools, since it reads their sizes and clears
    * their slots.
    */
   public void resetGame()
   {
      // Reset all important game variables
      backImg = bgSprite.frames[0];
      introShowing = false;
      shakeCount = 0;
      shaking = false;
      spawnTimer = 0;
      level = 1;
      gamestate = 2;
      celebrationTimer = 0;
      spawnCount = 0;
      leveltable = 0;
      bombsHit = 0;
      // 256 is one pixel per frame, the starting rise speed for balloons and lil munkeys.
      gravity = 256;
      waveState = offValue;
      introCount = 0;
      score = 0;
      rank = 0;
      player.ticksPerFrame = 1;
      deathCount = 0;
      perfectCount = 0;
      // The platform starts one player height down, with the player at y 0 on top of it.
      platform.y = player.frameHeight << 8;
      platform.velocityY = 0;
      platform.velocityX = 0;
      levelEndCount = 0;
      player.state = 1;
      player.y = 0;
      // Shift binds more loosely than the subtraction, so the whole centred pixel x is converted
      // to 8.8.
      player.x = screenWidth / 2 - player.frameWidth / 2 << 8;
      activeBombs = 1;
      hitsPerBalloon = 1;

      clearBombs();
      clearBalloons();
      clearLeaves();
      clearExplosions();
      clearLilMunkeys();

      currentLetter = 0;
      menuHighlight = 0;
      menuIndex = 0;
      resetTimer();
   }

   /**
    * Returns 1 when no balloon slot is in use, otherwise 0.
    */
   public int allBalloonsGone()
   {
      int i, total;
      i     = 0;
      total = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( balloons[i].state > 0 ){ total++; }
         }

      if( total == 0 ){ return( 1 ); }

      return( 0 );
   }

   /**
    * Tests each flying bomb against each climbing lil munkey. A hit frees the bomb and turns the
    * lil munkey into a faller (state 2, sequence 1). It also pushes the platform down, spawns an
    * explosion and lowers bombsHit, which rules out the perfect bonus for the wave.
    */
   public void checkBombLilHits()
   {
      int i, j;
      i = j = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( bombs[i].state == 1 )
               {
                  for( j = 0 ; j < 10 ; j++ )
                     {
                        if( lilMunkeys[j].state == 1 )
                           {
                              if( bombs[i].collidesWith( lilMunkeys[j] ) ==
                                    1 )
                                 {
                                    bombs[i].state        = 0;
                                    lilMunkeys[j].state     = 2;
                                    lilMunkeys[j].setSequence( 1 );
                                    // A velocityY of 1 is 1/256 pixel per frame; updateLilMunkeys
                                    // then adds one pixel per frame of speed on each frame.
                                    lilMunkeys[j].velocityY  = 1;
                                    lilMunkeys[j].velocityX  = 0;

                                    pushPlatform( 1,  offValue );
                                    spawnExplosion( lilMunkeys[j].x>>8,
                                                    lilMunkeys[j].y>>8 );
                                    bombsHit--;
                                 }
                           }
                     }
               }
         }
   }

   /**
    * Each hit frees the bomb and takes one from the balloon's hitsLeft. A balloon at 0 or fewer
    * hits left pops, giving 10 points, an explosion and one more bombsHit. Returns 1 in every
    * case.
    */
   public int checkBombBalloonHits()
   {
      int   i, j;
      i = j = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( bombs[i].state == 1 )
               {
                  for( j = 0 ; j < 10 ; j++ )
                     {
                        if( balloons[j].state == 1 )
                           {
                              if( bombs[i].collidesWith( balloons[j] ) == 1 )
                                 {
                                    // hitFlash makes drawBalloons show the hit frame. hitsLeft counts
                                    // the hits left, which starts at hitsPerBalloon.
                                    balloons[j].hitFlash =1;
                                    balloons[j].hitsLeft--;
                                    bombs[i].state = 0;

                                    if( balloons[j].hitsLeft <= 0 )
                                       {
                                          balloons[j].state = 0;
                                          spawnExplosion(balloons[j].x>>8,
                                           balloons[j].y>>8);
                                          score += 10;
                                          bombsHit++;
                                       }
                                 }
                           }
                     }
               }
         }

      return( 1 );
   }

   /**
    * Draws lil munkeys in state 1 or 2, so climbing and falling ones alike.
    */
   public void drawLilMunkeys( Graphics g )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         if( lilMunkeys[i].state >= 1 ) lilMunkeys[i].draw( g );
   }


	 public void clearLeaves()
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            leaves[i].state = 0;
         }
   }

 /**
  * The third argument is used as the launch angle in degrees, wrapped once if it is above 359. The
  * speed comes from scaling the cosine and sine entries with mulFixed(..., 512), about twice the
  * table value. Balloon escapes call this with 315, 0 and 45 to send three leaves in different
  * directions.
  */
 public void spawnLeaf( int x, int y, int speed )
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            if( leaves[i].state  ==  0 )
               {
                  leaves[i].state      = 1;
                  leaves[i].x           = x << 8;
                  leaves[i].y           = y << 8;
                  leaves[i].angle      = speed;
                  if( leaves[i].angle  > 359 ){ leaves[i].angle -=360; }
                  leaves[i].velocityX   = mulFixed( cosTable[leaves[i].angle], 512 );
                  leaves[i].velocityY   = mulFixed( sinTable[leaves[i].angle], 512 );
                  break;
               }
         }
   }

 /**
  * On each frame a leaf spins and gains 102, about 0.4 pixel per frame, of downward speed while
  * its speed in pixels is below its frame height. It then moves, and is freed once below
  * playHeight.
  */
 public void updateLeaves()
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( leaves[i].state == 1 )
               {
                  leaves[i].advanceFrame();

                  if( ( leaves[i].velocityY >> 8 ) < leaves[i].frameHeight )
                     leaves[i].velocityY += 102;

                  leaves[i].move();

                  if( ( leaves[i].y >> 8 ) >
                        playHeight  )
                     { leaves[i].state =0; }
               }
         }
   }

   public void drawLeaves( Graphics g )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         if( leaves[i].state == 1 )
            leaves[i].draw( g );
   }


   /**
    * Frees all ten balloon slots. spawnBalloon resets each field it needs when a slot is reused.
    */
   public void clearBalloons()
   {
      for( int i = 0 ; i < 10 ; i++ ) { balloons[i].state = 0; }
   }

   /**
    * Takes the first free slot and starts it at the given pixel position, rising at -gravity with
    * full hitsLeft. It then sets type level - 1 and adjusts the start for types 2, 4, 6, 8 and 9.
    * For every type, counter starts at a random 0 to 359 and angle at a random 0 to 358. With
    * every slot busy, the balloon is dropped.
    */
   public void spawnBalloon( int x, int y )
   {
      for( int i = 0 ; i < 10 ; i++ )
         {
            if( balloons[i].state  ==  0 )
               {
                  // hitFlash 0 keeps a reused slot from starting on a hit frame.
                  balloons[i].hitFlash = 0;
                  // Each balloon takes hitsPerBalloon hits, so one more from every third level on.
                  balloons[i].hitsLeft = hitsPerBalloon;
                  balloons[i].state   = 1;
                  balloons[i].x        = x << 8;
                  balloons[i].y        = y << 8;
                  balloons[i].velocityX    = 0;
                  balloons[i].velocityY    = -gravity;

                  // Random Spawn
                  balloons[i].counter = randomNonNegative() % 360;

                  // The balloon type is level - 1. setLevelSequence only takes levels 1..10, so
                  // higher levels keep the sequence copied from balloons[0], and those types match
                  // no case in the switches below.
                  setLevelSequence( balloons[i], level );
                  balloons[i].type = level - 1;
                  balloons[i].ticksPerFrame = 2;

              balloons[i].angle = ( randomNonNegative() % 359 );

                  // Initial movement depends on the balloon type
                  switch( balloons[i].type )
                     {
                        case 2:
                           // Type 2 zigzags on a 30 frame cycle. counter is then overwritten with
                           // 0..88 to stagger the start.
                           balloons[i].counter = randomNonNegative() % 89;
                           balloons[i].cycle = ( 30 );
                           break;

                        // Type 4 picks one of three headings at random, 215, 180 or 145 degrees
                        // for cycle 0, 1 or 2, and starts moving along it at a factor of 512.
                        case 4:
                           balloons[i].angle = 180;
                           balloons[i].counter = randomNonNegative() % 89;
                           balloons[i].cycle = ( randomNonNegative() % 3 );

                           switch( balloons[i].cycle )
                              {
                                 case 0:
                                    balloons[i].angle = 215;
                                    break;

                                 case 1:
                                    balloons[i].angle = 180;
                                    break;

                                 case 2:
                                    balloons[i].angle = 145;
                              }

                           balloons[i].velocityX =
                              mulFixed( cosTable[balloons[i].angle], 512 );
                           balloons[i].velocityY =
                              mulFixed( sinTable[balloons[i].angle], 512 );
                           break;

                        // Types 6 and 8 rise more slowly: adding 52 or 26 to the negative speed
                        // takes about 0.2 or 0.1 pixel per frame off it. Type 9 starts still and
                        // builds its rise in updateBalloons.
                        case 6:
                           balloons[i].velocityY += 52;
                           break;

                        case 8:
                           balloons[i].velocityY += 26;
                           break;

                        case 9:
                           balloons[i].velocityY = 0;
                           break;
                     }

                  // Break, we set our flags
                  break;
               }
         }
   }

   /**
    * Steps each live balloon: it advances the animation, applies the movement pattern for the
    * balloon's type, moves, bounces off the side edges and handles an escape through the top.
    * Types outside 0 to 9 keep their current speeds. Some types also change y directly on each
    * frame, on top of move, so they rise faster than their velocity alone.
    */
   public void updateBalloons()
   {
      int    i;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( balloons[i].state == 1 )
               {
                  balloons[i].advanceFrame();

                  // Movement pattern depends on the balloon type
                  switch( balloons[i].type )
                     {
                        case 0:
                           // Type 0 sways: counter steps 6 degrees per frame and wraps at 360, so
                           // one sideways swing takes 60 frames. (cos >> 4) * 16 is the table
                           // entry with its low four bits dropped.
                           balloons[i].counter += 6;

                           if( balloons[i].counter > 359 )
                              balloons[i].counter =  0;

                           balloons[i].velocityX = ( cosTable[balloons[i].counter] >> 4 ) * 16;
                           break;

                        // Type 1 rises an extra 179, about 0.7 pixel, per frame and turns angle by
                        // 20 degrees, so its sideways and vertical wobble repeats every 18 frames.
                        case 1:
                           balloons[i].y         -= 179;
                           balloons[i].angle        += 20;

                           if( balloons[i].angle    > 359 ) balloons[i].angle -= 360 ;

                           balloons[i].velocityX =
                              mulFixed( sinTable[balloons[i].angle], 256 );
                           balloons[i].velocityY =
                              mulFixed( cosTable[balloons[i].angle], 512 );

                           break;

                        // Type 2 zigzags: at counter 1 it heads along 215 degrees, at cycle / 2 =
                        // 15 it turns to 145, and once counter passes 30 it restarts at 0. One
                        // zigzag therefore takes 31 frames. A start counter above 30 is reset on
                        // the first update.
                        case 2:
                           balloons[i].counter++;

                           if( balloons[i].counter == 1 )
                              {
                                 balloons[i].angle   = 215;
                                 balloons[i].velocityX     =
                                    mulFixed( cosTable[balloons[i].angle], 384 );
                                 balloons[i].velocityY     =
                                    mulFixed( sinTable[balloons[i].angle], 384 );
                              }

                           if( balloons[i].counter == balloons[i].cycle / 2 )
                              {
                                 balloons[i].angle   = 145;
                                 balloons[i].velocityX     =
                                    mulFixed( cosTable[balloons[i].angle], 384 );
                                 balloons[i].velocityY     =
                                    mulFixed( sinTable[balloons[i].angle], 384 );
                              }

                           if( balloons[i].counter > balloons[i].cycle )
                              { balloons[i].counter= 0; }

                           break;

                        // Type 3 rises an extra 384, 1.5 pixels, per frame and bobs vertically on
                        // a 36-frame cycle as angle steps by 10 degrees.
                        case 3:
                           balloons[i].y         -= 384;
                           balloons[i].angle        += 10;

                           if( balloons[i].angle    > 359 )
                              balloons[i].angle -= 360;

                           balloons[i].velocityY =
                              mulFixed( cosTable[balloons[i].angle], 512 );
                           break;

                        // Type 4 moves in bursts. Every 91 frames it steps cycle through 0, 1 and
                        // 2 to head along 215, 180 or 145 degrees. From counter 61 on, stopMoving
                        // halts it until the next turn.
                        case 4:
                           balloons[i].ticksPerFrame = 1;
                           balloons[i].counter++;

                           if( balloons[i].counter > 90 )
                              {
                                 balloons[i].counter= 0;
                                 balloons[i].cycle++;

                                 if( balloons[i].cycle >2 )
                                    balloons[i].cycle= 0;

                                 balloons[i].angle = 179;

                                 switch( balloons[i].cycle )
                                    {
                                       case 0:
                                          balloons[i].angle = 215;
                                          break;

                                       case 1:
                                          balloons[i].angle = 180;
                                          break;

                                       case 2:
                                          balloons[i].angle = 145;
                                    }

                                 balloons[i].velocityX =
                                    mulFixed( cosTable[balloons[i].angle], 666 );
                                 balloons[i].velocityY =
                                    mulFixed( sinTable[balloons[i].angle], 666 );
                              }

                           if( balloons[i].counter > 60 )
                              { balloons[i].stopMoving(); }

                           break;

                        // Type 5 picks a new heading every 31 frames from 180, 160 or 205 degrees
                        // at random. Its horizontal factor (768) is larger than its vertical one
                        // (461).
                        case 5:
                           balloons[i].counter++;

                           if( balloons[i].counter > 30 )
                              {
                                 balloons[i].angle   = 160;
                                 balloons[i].cycle  =
                                    ( randomNonNegative() % 3 );

                                 switch( balloons[i].cycle )
                                    {
                                       case 0:
                                          balloons[i].angle = 180;
                                          break;

                                       case 1:
                                          balloons[i].angle = 160;
                                          break;

                                       case 2:
                                          balloons[i].angle = 205;
                                    }

                                 balloons[i].velocityX     = mulFixed( cosTable[balloons[i].angle], 768 );
                                 balloons[i].velocityY     = mulFixed( sinTable[balloons[i].angle], 461 );
						       balloons[i].counter =0;
                              }

                           break;

                           // Side To Side Overshoot
                        case 6:
                           // Each time counter passes cycle, a random sideways kick of about four
                           // times the sine entry is set, and the next cycle lasts 30 to 59
                           // frames. Between kicks, the horizontal speed is moved 26 toward 0 on
                           // each frame.
                           balloons[i].counter++;

                           if( balloons[i].counter > balloons[i].cycle )
                              {
                                 // Reset this cycle
                                 int angle    =
                                    ( randomNonNegative() % 359 );
                                 balloons[i].cycle  = 30 + ( randomNonNegative() % 30 );

                                 balloons[i].velocityX =
                                    mulFixed( sinTable[angle], 1024 );
                                 balloons[i].counter = 0;
                              }

                           if( balloons[i].velocityX >0 )
                              balloons[i].velocityX -= 26;

                           if( balloons[i].velocityX <0 )
                              balloons[i].velocityX += 26;

                           break;

                        // Type 7 rises an extra 308, about 1.2 pixels, per frame. Its sideways and
                        // vertical speeds follow the sine and cosine of an angle that steps 10
                        // degrees per frame, so it circles.
                        case 7:
                           balloons[i].y -=  308;
                           balloons[i].angle += 10;

                           if( balloons[i].angle > 359 ) balloons[i].angle -= 360 ;

                           balloons[i].velocityX = mulFixed( sinTable[balloons[i].angle], 768 );
                           balloons[i].velocityY = mulFixed( cosTable[balloons[i].angle], 768 );
                           break;

                        // Type 8 rises an extra 102, about 0.4 pixel, per frame. Every 11 frames
                        // it takes a random heading between 100 and 249 degrees at a low factor of
                        // 256.
                        case 8:
                           balloons[i].y -= 102;
                           balloons[i].counter++;

                           if( balloons[i].counter > 10 )
                              {
                                 balloons[i].counter = 0;
                                 balloons[i].angle = 100 + ( randomNonNegative() % 150 );
                                 balloons[i].velocityX = mulFixed( cosTable[balloons[i].angle], 256 );
                                 balloons[i].velocityY = mulFixed( sinTable[balloons[i].angle], 256 );
                              }

                           break;

                        // Type 9 starts at speed 0 and adds 26 of upward speed on every second
                        // frame. After 40 frames it rises about 260, roughly one pixel per frame.
                        case 9:
                           if( ( balloons[i].velocityY >> 8 ) <512 )
                              {
                                 balloons[i].counter++;

                                 if( balloons[i].counter > 1 )
                                    {
                                       balloons[i].counter= 0;
                                       balloons[i].velocityY-= 26;
                                    }
                              }

                           break;
                     }

                  // move runs after the pattern so that the speeds set above apply on this frame.
                  balloons[i].move();

                  // Clip sides
                  if( ( balloons[i].getX ()< ( 0 ) ) ||
                        ( balloons[i].getX () >  ( screenWidth - balloons[i].frameWidth) ))
                     {
                        // A balloon past either side edge has its horizontal speed reversed,
                        // bouncing it back toward the play area.
                        balloons[i].velocityX =-balloons[i].velocityX;
                     }

                  // Balloon goes off top?
                  if( ( balloons[i].y >> 8 ) <=  -( balloons[i].frameHeight  / 2) )
                     {
                        // The balloon has escaped once half its frame height is above y 0. The
                        // slot is freed and an explosion is shown. The platform is then pushed
                        // down at 4 pixels per frame, the screen shakes and three leaves drop.
                        balloons[i].state=0;
                        spawnExplosion(balloons[i].x>>8,
                           balloons[i].y>>8);
                        pushPlatform( 1,  offValue );
                        triggerShake();

                        int leafX = balloons[i].getX();
                        // Unary minus binds before %, and Java's remainder takes the sign of the
                        // dividend, so leafY lies between -49 and 0.
                        int leafY = -randomNonNegative() % 50;

                        spawnLeaf( leafX, leafY, 315 );
                        spawnLeaf( leafX,  leafY, 0 );
                        spawnLeaf( leafX,  leafY, 45 );
                     }
               }
         }
   }

   /**
    * A balloon with hitFlash set swaps its current normal frame for the matching hit frame before
    * drawing. Frames 2k and 2k+1 map to 20 + k, so frame 7 shows hit frame 23. A hit sets hitFlash
    * to 1, and it drops by one here, so a hit shows for a single frame.
    */
   public void drawBalloons( Graphics g )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( balloons[i].state == 1 )
               {
                  // Show the hit frame for a freshly hit balloon
                  if( balloons[i].hitFlash > 0 )
                     {
                        balloons[i].hitFlash--;

                        switch( balloons[i].frameIndex )
                           {
                              case 0:
                              case 1:
                                 balloons[i].frameIndex = 20;
                                 break;

                              case 2:
                              case 3:
                                 balloons[i].frameIndex = 21;
                                 break;

                              case 4:
                              case 5:
                                 balloons[i].frameIndex = 22;
                                 break;

                              case 6:
                              case 7:
                                 balloons[i].frameIndex = 23;
                                 break;

                              case 8:
                              case 9:
                                 balloons[i].frameIndex = 24;
                                 break;

                              case 10:
                              case 11:
                                 balloons[i].frameIndex = 25;
                                 break;

                              case 12:
                              case 13:
                                 balloons[i].frameIndex = 26;
                                 break;

                              case 14:
                              case 15:
                                 balloons[i].frameIndex = 27;
                                 break;

                              case 16:
                              case 17:
                                 balloons[i].frameIndex = 28;
                                 break;

                              case 18:
                              case 19:
                                 balloons[i].frameIndex = 29;
                                 break;
                           }
                     }

                  balloons[i].draw( g );
               }
         }
   }

   /**
    * Starts the first free explosion at the given pixel position, from the start of its sequence.
    * If all ten are busy, no explosion appears.
    */
   public void spawnExplosion( int x, int y )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( explosions[i].state  ==  0 )
               {
                  explosions[i].setSequence( 0 );
                  explosions[i].state = 1;
                  explosions[i].x        = x << 8;
                  explosions[i].y        = y << 8;
                  break;
               }
         }
   }

   /**
    * Frees each explosion once its animation reports frame index 4, and resets the index for the
    * next use.
    */
   public void updateExplosions()
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( explosions[i].state == 1 )
               {
                  explosions[i].advanceFrame();

                  if( explosions[i].frameIndex == 4 )
                     {
                        explosions[i].state   = 0;
                        explosions[i].frameIndex = 0;
                     }
               }
         }
   }

   public void drawBombs( Graphics g )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( bombs[i].state == 1 )
               {
                  bombs[i].draw( g );
               }
         }
   }

   public void drawExplosions( Graphics g )
   {
      int i = 0;

      for( i = 0 ; i < 10 ; i++ )
         {
            if( explosions[i].state == 1 )
               {
                  explosions[i].draw( g );
               }
         }
   }


	/**
	 * Game loop on its own thread. It only requests a repaint and waits for it, since all game
	 * logic runs in paint. It exits when gameThread no longer refers to this thread, and an
	 * interrupted sleep is ignored.
	 */
	public void run()
	{
		  Thread thisThread = Thread.currentThread();

	 		while( thisThread == gameThread )
	        {
	        int sleepTime = 33;

	        // The paint time is subtracted from 33 ms. A frame that took 40 ms skips the sleep,
	        // and a 10 ms frame sleeps 23 ms.
	        long time = System.currentTimeMillis();

	        repaintFrame();

	        // Cap the loop at about 30 frames per second
	    	time = System.currentTimeMillis() - time;
	    	if( time < sleepTime )
	    	{
					  try
					  {
					  	Thread.sleep( sleepTime - time );
				  	  }
				  	  catch(Exception e )
				  	  {
				  	  }
	    	}
	        }
	}

 /**
  * Takes the absolute value of the next random int. Callers pair it with % to pick ranges such as
  * 0 to 359.
  */
 public  int randomNonNegative( )
      {
            return Math.abs( random.nextInt( ) );
      }

/**
 * repaint only queues a paint, and serviceRepaints blocks until pending paints have run, so the
 * loop waits for the frame it asked for.
 */
public synchronized void repaintFrame()
{
	repaint();
	serviceRepaints();
}


   /**
    * Runs one step of the current gamestate and draws it into g. bombTimer counts down here in
    * every state.
    */
   public void updateAndDraw( Graphics g )
   {
      int i;
      i = 0;

		if(bombTimer>0)
			{
				bombTimer--;
			}

      switch( gamestate )
         {
            case 1:
              drawGameFrame( g );
               break;

            case 2:

               // player.active is set during the level end sequence, which blocks input until the
               // next level starts.
               if( !player.active )
                  { updatePlayer(); }

               updatePlatform();
               updateBombs();

               // While the wave is still running, one MAP entry is read every spawnDelay - level +
               // 1 frames. An entry of 1 spawns a balloon, 2 spawns a lil munkey, and any other
               // value spawns nothing.
               if( waveState == offValue )
                  {
                     if( ++spawnTimer > ( spawnDelay - level ) )
                        {
                           spawnTimer = 0;

                           if( MAP[leveltable][spawnCount] == 1 )
                              {
                                 // x is 16 plus a random offset below screenWidth - 64, so at a
                                 // width of 176 it lies from 16 to 127. New sprites start at
                                 // playHeight, the bottom edge.
                                 spawnBalloon(
                                    16 + ( randomNonNegative() %
                                           ( screenWidth - 64 ) ),
                                    playHeight );
                              }

                           if( MAP[leveltable][spawnCount] == 2 )
                              {
                                 spawnLilMunkey(
                                    16 + ( randomNonNegative() %
                                           ( screenWidth - 64 ) ),
                                    playHeight );
                              }

                           spawnCount++;

                           // After all 35 entries of the row, waveState switches on. The level
                           // then ends once every balloon and lil munkey has gone.
                           if( spawnCount == 35 )
	                            {
	                               waveState = onValue;
	                               spawnCount = 0;
	                            }
                        }
                  }
               else if( allLilMunkeysGone() == 1 &&
                        allBalloonsGone() == 1 )
                  {
                     // Level end: input stops and the player shows frame 1. If every balloon of
                     // the row was popped with no lil munkey hit, bombsHit is cleared and 100
                     // frames of perfect bonus start.
                     player.active       = true;
                     player.frameIndex = 1;
                     if( bombsHit ==levelBalloons[leveltable] )
                        {bombsHit = 0; perfectCount=100;}

                     // The ending lasts up to 144 frames. It is cut short once the player is at
                     // the top with no bonus left to pay, or when the rising platform overshoots
                     // the top.
                     if( levelEndCount < 144 )
                        {
                           if( ( player.y >> 8 ) <=0 )
                              {
                                 if( perfectCount <=0){levelEndCount = 144;}
                              }

                           levelEndCount++;

                           // Raise the platform back to the top
                           if( platform.velocityY == 0 && ( platform.y>>8 ) > player.frameHeight )
                              {
                                 // Raises the platform and the player one pixel per frame while
                                 // the platform is stationary and further down than
                                 // player.frameHeight.
                                 platform.y -= 1<<8 ;
                                 player.y = ( ( platform.y >> 8 ) - player.frameHeight ) << 8;

                                 // Overshoot
                                 if( ( platform.y >> 8 ) < player.frameHeight )
                                    {
                                       platform.y = ( player.frameHeight ) << 8;
                                       player.y = ( ( platform.y >> 8 ) - player.frameHeight ) << 8;
                                       levelEndCount = 144;
                                    }
                              }
                        }
                     else
                        {
                           // Set the next level table
                           leveltable++;

                           // After row 9 the table wraps to row 0 while level keeps growing, so
                           // later rows replay with higher gravity and shorter spawn intervals.
                           if( leveltable ==( 10 )  )
                              { leveltable = 0; }

                           // level is raised before the checks below. Finishing level 2 therefore
                           // sets level 3, which both grants an extra bomb (3 % 3 == 0) and, being
                           // above 2, starts win state 5.
                           level++;
                           loadBackground( level -1 );
                           player.active     = false;
                           flashLevelNumber();

                           // Adds 26 to the rise speed while it is below 1536. Starting from 256,
                           // that takes 50 levels and ends at 1556.
                           if( gravity < 1536 )
                              {
                                 gravity += 26;
                              }

                           // Extra bomb every third level
                           if( ( level %( 3 ) ) == 0 )
                              {
                                 // An extra bomb also adds one hit per balloon, starts the bomb
                                 // counter delay and places the notice one frame width left of the
                                 // screen to slide in.
                                 activeBombs++;
                                 hitsPerBalloon++;
                                 bombDropDelayTimer=bombDropDelay;
                               bombSprite.state=1;
                               bombSprite.x=toFixed( -bombSprite.frameWidth );
                              }

                           if( level > 2 )
                              {
                                 // The win state plays dance sequence 2. It spawns its first lil
                                 // munkey and leaves at once, since celebrationTimer starts at 0.
                                 gamestate = 5;
                                 celebrationTimer = 0;
                                 player.counter = 0;
                                 player.setSequence( 2 );
                                 player.ticksPerFrame = 2;
                              }
                           else if( level == 2 )
                           	{
                           	}

                           // Resets the wave counters so the next row starts spawning from its
                           // first entry.
                           levelEndCount = 0;
                           bombsHit = 0;
                           waveState = offValue;
                        }
                  }

               // These run on every play frame, including during the level end, so the last
               // sprites can still leave. The ground check runs after all movement, so this
               // frame's position decides game over.
               updateLilMunkeys();
               updateBalloons();
               updateExplosions();
               checkBombLilHits();
               checkBombBalloonHits();
               updateLeaves();

               checkGroundHit();
               drawGameFrame( g );
               break;

            // Game over: the play field is redrawn under the image for 91 frames. After that, a
            // ranked score goes to name entry and any other score returns to the title.
            case 3:
               drawGameFrame( g );
              drawCentered( g, gameOverImg );

               if( waitFrames( 90 ) )
                  {
                     resetTimer();
                     rank = highScores.findRank( score );

                     if( rank  >= 0 )
                        {
                           gamestate = 6;
                        }
                     else
                        {
                           resetInput();
                        }
                  }

               break;
            // Shows the table with the new entry for 181 frames, then returns to the title.
            case 4:

            	drawRankedScores( g );

                  if( waitFrames( 180 ) )
                  {
                     resetTimer();
                      resetInput();
                  }
   			break;

   			case 5: // YOU WIN!
               // Play is frozen except for the player's dance, lil munkeys, leaves and bombs.
               // After 181 frames the score is ranked the same way as at game over.
               drawGameFrame( g );
               player.advanceFrame();
               updateLilMunkeys();
               updateLeaves();
               updateBombs();

                if( waitFrames( 180 ) )
                  {
                     resetTimer();
                     rank = highScores.findRank( score );

                     if( rank  >= 0 )
                        {
                           gamestate = 6;
                        }
                     else
                        {
                           resetInput();
                        }
                  }

                  // celebrationTimer leaves a random 30 to 49 frames between bursts. Each burst is
                  // one lil munkey at x 32 to 95 and three leaves starting 11 to 20 pixels above
                  // the top edge.
                  celebrationTimer--;

                  if( celebrationTimer<=0)
                  	{celebrationTimer= 30 + randomNonNegative()%20;

                  spawnLilMunkey( 32 + randomNonNegative()%64, playHeight );

                  spawnLeaf( 0 + randomNonNegative()%screenWidth,
                   -20 + randomNonNegative()%10,  315);
                  spawnLeaf( 0 + randomNonNegative()%screenWidth,
                  -20 + randomNonNegative()%10,  0);
                  spawnLeaf(0 + randomNonNegative()%screenWidth,
                  -20 + randomNonNegative()%10,  45);

                  }
               drawCentered( g,youWinImg );

            	break;


            // Name entry: the joystick moves a cursor over a 5 by 9 grid of LETTERS. Cells 41 and
            // 43 are the Delete and End buttons, each drawn two cells wide, so cells 42 and 44 are
            // never left selected.
            case 6:

               // Enter your name
             	  g.drawImage(enterNameImg,0,0, Graphics.LEFT | Graphics.TOP );

             	  int spacer = 12;
             	  // i is the cell before this frame's moves, and it decides whether a sideways
             	  // step must skip the second half of a wide button.
             	  i = ( menuIndex * menuGrid ) + menuHighlight;
                  //LEFT
                  if( keyStates[0]  && leftLatch ==  onValue)
                     {
                        leftLatch = offValue;
                        menuHighlight--;

                        // Moving left from End (43) or from 44 takes one extra step. From 43,
                        // column 7 goes to 5 and lands on Delete at 41.
                        if( i == 44 || i == 43){ menuHighlight--; }

                        if( menuHighlight <  0 )
                           { menuHighlight= menuGrid -1; }
                     }

                  //RIGHT
                  if( keyStates[1]  &&  rightLatch == onValue)
                     {
                        rightLatch =  offValue;
                        menuHighlight++;

                        // Moving right from 41 or 42 skips to End, so column 5 becomes 7 and i
                        // becomes 43. From 43 or 44 the step passes the row end and wraps to
                        // column 0.
                        if( i == 44 || i == 43 ||
                              i == 42 || i == 41 )
                           { menuHighlight++; }

                        if( menuHighlight > ( menuGrid - 1 ) )
                           { menuHighlight= 0; }
                     }

                  //UP
                  if( keyStates[2]  && upLatch == onValue )
                     {
                        upLatch = offValue;
                        menuIndex--;

                        // Rows wrap in both directions.
                        if( menuIndex < 0 )
                           { menuIndex = menuRows - 1; }
                     }

                  //DOWN
                  if( keyStates[3] && downLatch == onValue)
                     {
                        downLatch = offValue;
                        menuIndex++;

                        if( menuIndex > ( menuRows - 1 ) ){ menuIndex = 0; }
                     }

                  i = ( menuIndex * menuGrid ) + menuHighlight;

                  // Vertical moves can land on the second half of a button, and these snap back
                  // one column to the button itself. For example, moving down from 33 gives 42,
                  // which becomes 41.
                  if( i == 42 )
                     {
                        i = 41;
                        menuHighlight--;
                     }

                  if( i == 44 )
                     {
                        i = 43;
                        menuHighlight--;
                     }

                  drawTextGrid( g, 0x0F5B6C );

                  //FIRE
                  if( ( keyStates[4] )&&
                       attackLatch == onValue &&  i < 41 &&
                        currentLetter < ( letterCount - 1 ) )
                     {
                        // Fire stores the letter under the cursor and moves to the next slot. A
                        // letter is taken only while currentLetter is below letterCount - 1, so a
                        // name holds at most 4 letters.
                        attackLatch = offValue;
                        letters[currentLetter] = LETTERS[i];
                        currentLetter++;

                        // Name is full, jump to the end entry
                        if( currentLetter ==( ( ( letterCount ) - 1 ) ) )
                           {
                              // After the last allowed letter the cursor jumps to End. The latch
                              // is already off, so the End check below cannot fire on the same
                              // frame.
                              i =43;
                              menuHighlight = menuGrid - 2;
                              menuIndex = menuRows - 1;
                           }
                     }

                  // Buttons get a 30-pixel cursor box instead of 12, so it covers both cells.
                  if( i >= 41 )
                     {
                        spacer = 30;
                     }

                  if( keyStates[4] && attackLatch == onValue &&  i >= 41 )
                     {
                        attackLatch = offValue;

                        // Delete
                        if( i  ==  41 )
                           {
                              // currentLetter is the next free slot, so clearing
                              // letters[currentLetter] and stepping back removes the last letter
                              // from the name rebuilt below. The count never stays below 0.
                              if( currentLetter >= 0 )
                                 {
                                    letters[currentLetter] = '\0';
                                    currentLetter --;

                                    if( currentLetter<=  0 )
                                       {
                                          currentLetter = 0; name = "  ";
                                       }
                                 }
                           }

                        // End
                        if( i == 43 )
                           {
                              // An empty name is stored as two spaces. name is set here, before it
                              // is rebuilt from letters below, and insertScore runs on this same
                              // frame.
                              if( currentLetter <=0 )
                                 {
                                    currentLetter = 0; name = "  ";
                                 }

                              // The table is updated, the main menu's score text refreshed and the
                              // table saved before state 4 shows it.
                              gamestate         = 4;
                              highScores.insertScore( rank, name, score );
                              midlet.mainMenu.updateScoreText();
                              highScores.saveRecords(false);
                           }
                     }

                  // name is rebuilt from the entered letters on every frame, which replaces the
                  // two-space placeholder once the End branch has used it.
                  name = new String( letters, 0, currentLetter );

                  g.setColor( 0xFFFFFF );
                  g.drawString( "" + name, 71, 22, Graphics.TOP  | Graphics.LEFT );

                  // frameCounter & 4 flips every 4 frames, a faster blink than the 8-frame one
                  // used elsewhere.
                  if( ( frameCounter &4 )==4 ){ g.setColor( 0xFFFFFF ); }
                  else{ g.setColor( 0x00FFFF ); }

                  // The name is drawn in white, then the name with the candidate letter appended
                  // in the blinking colour, then the name in white again on top. Only the
                  // candidate letter therefore appears to blink.
                  if( ( i < 41 ) && ( currentLetter < ( letterCount - 1 ) ) )
				      {
						g.drawString( new String() + name + "" + LETTERS[i], 71, 22, Graphics.TOP  | Graphics.LEFT );
                        g.setColor( 0xFFFFFF );
                        g.drawString( "" + name, 71, 22, Graphics.TOP  | Graphics.LEFT );
                     }

                  if( ( frameCounter &4 )==4 ){ g.setColor( 0xFFFFFF ); }
                  else{ g.setColor( 0x00FFFF ); }

                  // The cursor box is drawn twice, the second one pixel inset, around the cell at
                  // 16-pixel steps. The 3-pixel offset puts the letter inside the box.
                  g.drawRect( charSelectionX + ( menuHighlight * 16 ) - 3,
                                 charSelectionY + ( menuIndex * 16 ) - 3,
                                 spacer, charSpacer );
                  g.drawRect( charSelectionX + ( menuHighlight * 16 ) - 2,
                                 charSelectionY + ( menuIndex * 16 ) - 2,
                                 spacer - 2, charSpacer -2 );

               break;
         }
   }

   /**
    * Draws all 45 characters of LETTERS row by row, 16 pixels apart from charSelectionX and
    * charSelectionY. This matches the cell index menuIndex * menuGrid + menuHighlight used by the
    * cursor.
    */
   public void drawTextGrid( Graphics g, int color )
   {
      int y, x;

      y = 16 ;
      x = 16 ;

      g.setFont(font);
      g.setColor( color );

      for( int i = 0 ; i < menuRows ; i++ )
         {
            for( int j = 0 ; j < menuGrid ; j++ )
               {
                  g.drawString( new String() + LETTERS[i * menuGrid + j], charSelectionX + ( j * x ),
                                   charSelectionY + ( i * y ),
                                   Graphics.TOP | Graphics.LEFT );
               }
         }
   }


   /************************************************************************
    *  commandAction: Event listener for commands
   *********************************************************************/
   public void commandAction( Command c, Displayable d )
   {
      // Menu stops the loop first. From the title screen it ends the game through the midlet, and
      // otherwise it calls midlet.pauseToMenu.
      if ( c == menuCommand )
      {
       	 stopThread();
         if( introShowing )
       		midlet.endGame();
         else
           	midlet.pauseToMenu();
       }
   }

   /**
    * Records the press in keyStates. Number keys (positive key codes) set entries 5 to 14 for keys
    * 0 to 9, and the key's game action sets entries 0 to 4. One key can set both, when the device
    * also maps a number key to a game action. It also clears keyWasReleased.
    */
   public void keyPressed( int keyCode )
   {
      int keyAction = getGameAction( keyCode );
      keyWasReleased=false;

      if ( keyCode>0)
      {
           switch(keyCode)
         {
            case KEY_NUM0:
                  keyStates[5] = true;
            break;

            case KEY_NUM1:
                  keyStates[6]= true;
            break;

            case KEY_NUM2:
                  keyStates[7]= true;
            break;

            case KEY_NUM3:
                  keyStates[8]= true;
            break;

            case KEY_NUM4:
                  keyStates[9]= true;
            break;

            case KEY_NUM5:
                  keyStates[10]= true;
            break;

            case KEY_NUM6:
                  keyStates[11]= true;
           break;

            case KEY_NUM7:
                  keyStates[12]= true;
            break;

            case KEY_NUM8:
                  keyStates[13]=true;
           break;

            case KEY_NUM9:
                  keyStates[14]= true;
            break;
            }
       }

      switch( keyAction )
         {
            case Canvas.UP:
               keyStates[2]   = true;
               break;

            case Canvas.LEFT:
               keyStates[0] =true;
               break;

            case Canvas.RIGHT:
               keyStates[1]=true;
               break;

            case Canvas.DOWN:
               keyStates[3] =true;
               break;

            case Canvas.FIRE:
               keyStates[4] = true;
               break;
         }
   }

   /**
    * Marks all fifteen key flags as up and re-arms every latch and the fire counter, so no key
    * held earlier stays active.
    */
   public void clearKeys()
   {
      keyStates[5]= false;
      keyStates[6]= false;
      keyStates[7]= false;
      keyStates[8]= false;
      keyStates[9]= false;
      keyStates[10]= false;
      keyStates[11]= false;
      keyStates[12]= false;
      keyStates[13]= false;
      keyStates[14]= false;
      keyStates[0]= false;
      keyStates[1]= false;
      keyStates[2]= false;
      keyStates[3]= false;
      keyStates[4]= false;
      downLatch = onValue;
      attackLatch = onValue;
      upLatch = onValue;
      rightLatch = onValue;
      leftLatch = onValue;
      attackLatch = onValue;
      attackButtonPressCounter = 0;
   }

   /**
    * Clears the flag for the released key. Fire-type keys (0, 5, 8, 9, FIRE and DOWN) also re-arm
    * attackLatch and zero the hold counter, and each direction re-arms its own latch. Number keys
    * 1, 2, 3, 4, 6 and 7 only clear their flag.
    */
   public void keyReleased( int keyCode )
   {
      int keyAction = getGameAction( keyCode );

	    // Any key release sets keyWasReleased. On the title screen this ends the game in paint.
	    keyWasReleased=true;

      if ( keyCode>0)
      {
           switch(keyCode)
         {
            case KEY_NUM0:
                  keyStates[5] = false;
                  attackLatch = onValue;
                  attackButtonPressCounter = 0;
            break;

            case KEY_NUM1:
                  keyStates[6]= false;
            break;

            case KEY_NUM2:
                 keyStates[7]= false;
            break;

            case KEY_NUM3:
                  keyStates[8]= false;
            break;

            case KEY_NUM4:
                  keyStates[9]= false;
            break;

            case KEY_NUM5:
                  keyStates[10]= false;
                  attackLatch = onValue;
                     attackButtonPressCounter = 0;
            break;

            case KEY_NUM6:
                  keyStates[11]= false;
           break;

            case KEY_NUM7:
                  keyStates[12]= false;
            break;

            case KEY_NUM8:
                  keyStates[13]=false;
                  attackLatch = onValue;
                  attackButtonPressCounter = 0;
           break;

            case KEY_NUM9:
                  keyStates[14]= false;
                  attackLatch = onValue;
                  attackButtonPressCounter = 0;
            break;
            }
       }

      switch( keyAction )
         {
            case Canvas.UP:
               keyStates[2] = false;
               upLatch = onValue;
               break;

            case Canvas.LEFT:
               keyStates[0] = false;
               leftLatch = onValue;
               break;

            case Canvas.RIGHT:
               keyStates[1] = false;
               rightLatch = onValue;
               break;

            case Canvas.DOWN:
               keyStates[3] = false;
               downLatch = onValue;
               attackLatch = onValue;
               attackButtonPressCounter = 0;
               break;

            case Canvas.FIRE:
               keyStates[4] = false;
               attackLatch = onValue;
               attackButtonPressCounter = 0;
               break;
         }
   }

   public void setLevelSequence( Sprite sprite, int level )
   {
      // Only levels 1 to 10 change the sequence. Any other value leaves the sprite as it is.
      switch( level-1 )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
               // Level n selects sequence n - 1, one of the ten balloon sequences added in
               // initLevel.
               sprite.setSequence( level-1 );
               break;
         }
   }
}
