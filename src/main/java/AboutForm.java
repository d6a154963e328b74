import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutForm  extends Form implements CommandListener, GameData {

	public MunkeyMIDlet midlet;                   // Reference to the midlet
	public Command backCommand;     // The back command

	
	public AboutForm(MunkeyMIDlet midlet) {
		// Inherit from Form
		super("About");
		this.midlet = midlet;
		
		// The StringItem has no label; the whole text is its content.
		append(new StringItem(null,"Super Munkey Boom 2!\n" +
				"Version 1.0\n©2004 Acme Studio\n" +
				"www.acmestudio.example\n"));

		
		
		// Create the commands
		
		backCommand = new Command("Back", Command.BACK, 1);
	
		// Add the commands and set the command listener
		
		addCommand(backCommand);
		
		setCommandListener(this);
	}
 

	public void commandAction(Command c, Displayable s) 
	{
		   // Any command, including Back, returns to the menu.
		   midlet.showMenu();
	}
}
