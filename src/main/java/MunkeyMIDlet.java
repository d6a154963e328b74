import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MunkeyMIDlet extends MIDlet implements CommandListener {

	public Command exitCommand;	// The exit command
	public MainMenu mainMenu;				// The game menu
	public MunkeyCanvas gameCanvas;  // The game canvas
	public InstructionsForm instructionsForm=null;  // show instructions as form
	public AboutForm aboutForm=null;  // show info about as form
	
	// Start the midlet
	public void startApp() {
		// Get a reference to the display
        Display display = Display.getDisplay(this);
		
		// The platform calls startApp again to resume after pauseApp: the game stays as it was,
		// and the game thread that pauseApp stopped starts again when the game is on screen.
		if (gameCanvas!=null) {
			if (display.getCurrent()==gameCanvas) gameCanvas.startThread();
			return;
		}
		
		// Instantiate the canvas for drawing the game				
		gameCanvas = new MunkeyCanvas(this);
		// Instantiate the menu
		mainMenu = new MainMenu(this);
		
		// The splash gets gameCanvas as its next screen; startAfterSplash then runs initLevel and
		// shows the game, so play starts with no menu first.
		SplashCanvas sc=new SplashCanvas(this,gameCanvas);
		Display.getDisplay(this).setCurrent(sc);
		sc.startLoading();
	}
	
	// Handle commands
	public void commandAction(Command c, Displayable s) {
		if (c==exitCommand) quit();
	}
	
	// Start a new game
	public void newGame() {
		// showGame clears this flag as well, so this line changes nothing on this path.
		gameCanvas.gameOverShown=false;
    	gameCanvas.restartGame();
		showGame();
    }
	
	public void showGame() {
		gameCanvas.gameOverShown=false;
		Display display = Display.getDisplay(this);
	    gameCanvas.startThread();
	    display.setCurrent(gameCanvas);
	    // The flag was cleared just above, so this always adds Continue to the menu.
	    if(!gameCanvas.gameOverShown)
			mainMenu.setContinueShown(true);
	}
	
	public void resumeGame() {
		 Display display = Display.getDisplay(this);
		 // Unlike showGame, this sets the flag to true, so a later pauseToMenu will not add
		 // Continue.
		 gameCanvas.gameOverShown=true;
		 gameCanvas.startThread();
		 display.setCurrent(gameCanvas);
	}
	
	// Pause the midlet
	public void pauseApp() {
		gameCanvas.stopThread();
	}
		
	// Close down the midlet
	public void destroyApp(boolean unconditional) {
		gameCanvas.stopThread();	
	}
	
	// Pause the game and go to the menu
	public void pauseToMenu() {
		gameCanvas.stopThread();
		// Continue is offered only while the flag is false; setContinueShown ignores a repeat
		// request.
		if(!gameCanvas.gameOverShown)
			mainMenu.setContinueShown(true);
		showMenu();
	}
	
	// End the current game
	public void endGame() {
		gameCanvas.stopThread();
		mainMenu.setContinueShown(false);
		showMenu();
	}	
	
	// Show the menu
	public void showMenu() {
		Display.getDisplay(this).setCurrent(mainMenu);
	}
	
	// Quit the game
	public void quit() {
		// destroyApp only stops the game thread; notifyDestroyed must follow, or the MIDlet keeps
		// running.
		destroyApp(false);
		notifyDestroyed();
	}
    public void showInstructions() {
		// Both forms are built on first use and reused, so their text and commands are set up
		// once.
		if (instructionsForm==null) instructionsForm = new InstructionsForm(this);
	    Display.getDisplay(this).setCurrent(instructionsForm);
	}  
    
    public void showAbout() {
		if (aboutForm==null) aboutForm = new AboutForm(this);
	    Display.getDisplay(this).setCurrent(aboutForm);
	}
	public void startAfterSplash(Displayable nextScreen)
	{
		gameCanvas.initLevel();
		showGame();
	}
}
