import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: the game in MicroEmulator's headless device, in-process,
 * driven as a player drives it: keys on the canvas, commands, menu items.
 */
public class Phone {

	public MunkeyMIDlet midlet;
	public MunkeyCanvas canvas;
	/**
	 * The offscreen 176x176 surface that test-driven frames are painted on.
	 */
	private final Graphics screen = Image.createImage(176, 176).getGraphics();

	// Starts the MIDlet as MicroEmulator does; returns once the splash has handed over
	public static Phone start() throws Exception {
		// The MIDlet must be loaded by the same class loader as the tests, or the cast to
		// MunkeyMIDlet below would fail.
		Headless.main(new String[] { "--usesystemclassloader", "MunkeyMIDlet" });
		return new Phone();
	}

	// Starts the MIDlet again in the same emulator, with the same record store
	public static Phone restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new Phone();
	}

	private Phone() throws Exception {
		midlet = (MunkeyMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.gameCanvas;
		waitFor(canvas);
	}

	public Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public void waitFor(Displayable screen) throws InterruptedException {
		// Waits at most 100 × 50 ms = 5 s and never fails on its own; callers assert the screen
		// afterwards.
		for (int i = 0; i < 100 && current() != screen; i++)
			Thread.sleep(50);
	}

	// Stops the game thread, so that the test steps the frames itself
	public void hold() throws InterruptedException {
		Thread thread = canvas.gameThread;
		canvas.stopThread();
		// gameThread is null when no thread is running, so there is nothing to join.
		if (thread != null)
			thread.join();
	}

	// Paints the given number of frames, as the game thread does
	public void frames(int count) {
		for (int i = 0; i < count; i++)
			canvas.paint(screen);
	}

	// Paints frames until play is over, at most the given number
	public void idle(int count) {
		for (int i = 0; i < count && canvas.gamestate == 2; i++)
			frames(1);
	}

	public void press(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	public void release(int keyCode) {
		canvas.keyReleased(keyCode);
	}

	// A key pressed for one frame, then released for one
	public void tap(int keyCode) {
		press(keyCode);
		frames(1);
		release(keyCode);
		frames(1);
	}

	public int action(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	// Starts a new game from the menu and takes over its frames
	public void newGame(long seed) throws InterruptedException {
		// Selecting New game starts a fresh game thread, which must be held again once the canvas
		// shows.
		hold();
		select("New game");
		waitFor(canvas);
		hold();
		// A fixed seed makes every run spawn the same way, so the counts the tests assert repeat.
		canvas.random = new Random(seed);
	}

	// Plays frames as a player would: walks under the nearest of the targets
	// still below the platform and throws when it is in reach, unless one of
	// the spared sprites is in the way. Stops once play is over.
	public void hunt(Sprite[] targets, Sprite[] spared, int count) {
		for (int n = 0; n < count && canvas.gamestate == 2; n++) {
			Sprite player = canvas.player;
			// The y, in pixels, that a thrown bomb is taken to start from.
			int bombY = (player.y >> 8) + 16;
			Sprite target = null;
			for (int i = 0; i < targets.length; i++) {
				Sprite t = targets[i];
				// Only state 1 sprites are live targets; the smallest y below the bomb is the
				// nearest one.
				if (t.state == 1 && (t.y >> 8) > bombY && (target == null || t.y < target.y))
					target = t;
			}
			int key = 0;
			if (target != null) {
				// player.getX() + 14 is the x a bomb is taken to fall from; a 3-pixel band around
				// the target keeps the player from swaying back and forth.
				int dx = target.getX() + target.frameWidth / 2 - (player.getX() + 14);
				if (dx < -3)
					key = action(Canvas.LEFT);
				else if (dx > 3)
					key = action(Canvas.RIGHT);
				else if ((target.y >> 8) - bombY < 60 && !inTheWay(spared, player.getX() + 14, bombY, target.y >> 8))
					key = action(Canvas.FIRE);
			}
			if (key != 0)
				press(key);
			frames(1);
			if (key != 0)
				release(key);
		}
	}

	private boolean inTheWay(Sprite[] sprites, int x, int top, int bottom) {
		for (int i = 0; i < sprites.length; i++) {
			Sprite s = sprites[i];
			int y = s.y >> 8;
			// In the way: live, within 20 pixels across, and from 16 above the drop to 24 below
			// the target.
			if (s.state == 1 && Math.abs(s.getX() + s.frameWidth / 2 - x) < 20 && y > top - 16 && y < bottom + 24)
				return true;
		}
		return false;
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// Gives the current screen's command with this label, as its soft key does
	public void command(String label) {
		// Fires the command with this label on the current screen, as its soft key would.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	// Picks a main menu item by its text
	public void select(String item) {
		List menu = midlet.mainMenu;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				// Selection then SELECT_COMMAND is how an implicit List reports a picked item.
				menu.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, menu);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}
}
