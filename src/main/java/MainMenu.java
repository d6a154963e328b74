import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

// The main menu
public class MainMenu extends List implements CommandListener, GameData {
	
	private MunkeyMIDlet midlet;		// Reference to the midlet
	private Command exitCommand;	// The exit command
	private boolean continueShown = false;       // Flag for continue selection
	private Ticker ticker = new Ticker(" ");
											


	// MainMenu constructor
	public MainMenu(MunkeyMIDlet midlet) {
		super("Game Menu", List.IMPLICIT);
		
		setTicker(ticker);
		// Add the menu items
		append("New game", null);
		append("Instructions", null);
		append("High Scores", null);
		append("About", null);
		// Get a reference to the midlet
		this.midlet = midlet;
		// Create the exit command
		exitCommand = new Command("Exit", Command.EXIT, 0);
		// Add the command and set the command listener
		addCommand(exitCommand);
		setCommandListener(this);
		updateScoreText();	
	}	
	
	
	public void updateScoreText(){
		// This needs midlet.gameCanvas already built; startApp creates the canvas before the menu.
		ticker.setString("High Score "+midlet.gameCanvas.highScores.scores[0]+" " + "held by" + " " + midlet.gameCanvas.highScores.names[0] ); 
	}
	
	// Method to set the continue option in the menu
	public void setContinueShown(boolean shown) {
		// Continue goes in at index 0 and is selected; the flags stop it being added or removed
		// twice.
		if (shown && !continueShown) {
			continueShown = true;
			insert(0, "Continue", null);
			setSelectedIndex(0, true);
		}
		else if (!shown && continueShown) {
			continueShown = false;
			delete(0);
		}
	}
	
	// The command action handler
	public void commandAction(Command c, Displayable s) {
		
		if (c==List.SELECT_COMMAND) {
			int index = getSelectedIndex();
			
			if (index != -1) {
				// Without Continue every item sits one place higher, so the index is shifted to
				// keep one mapping: 0 Continue, 1 New game, 2 Instructions, 3 High Scores, 4
				// About.
				if (!continueShown) index++;
				switch (index) {
					case 0: midlet.showGame();
							break;
					case 1: midlet.newGame();
							break;
					case 2: midlet.showInstructions();
							break;
					// Case 3 is High Scores: resumeGame sets gameOverShown, so the canvas paints the
					// score table.
					case 3: midlet.resumeGame();
							break;
					case 4: midlet.showAbout();
							break;
             
				}
			}
		}
		else if (c==exitCommand) {
			midlet.quit();
		}
	}
}
