import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form showing the game instructions.
 */
public class InstructionsForm  extends Form implements CommandListener, GameData {

	public MunkeyMIDlet midlet;                   // Reference to the midlet
	public Command backCommand;     // The back command

	
	public InstructionsForm(MunkeyMIDlet midlet) {
		// Inherit from Form
		super("Instructions");
		this.midlet = midlet;
		
		append(new StringItem(null,"Move left,right and throw bombs.\n" +
				"Get the bad guys before they force your platform to the bottom.\nBe careful not to hit the escaping little munkies...\n\nControls:\nPress 1,4,LEFT or 2,6,RIGHT to move.\n" +
				"Press 0,5,8,9,OK or DOWN to\nthrow bombs.\n\nGood luck!"));
		
		
		// Create the commands
		
		backCommand = new Command("Back", Command.BACK, 1);
	
		// Add the commands and set the command listener
		
		addCommand(backCommand);
		
		setCommandListener(this);
	}
 

	public void commandAction(Command c, Displayable s) {
		
		   // Every command, only Back here, returns to the menu.
		   midlet.showMenu();
	}
}
