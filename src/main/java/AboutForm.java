/*
 * Shows a fixed, read-only text screen with a single Back command, and any command returns the
 * display to the screen given to the constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 About form component
 */
public final class AboutForm extends Form implements CommandListener {
    private Displayable previous;

    public AboutForm(Displayable previous) {
	super("About");
	this.previous = previous;
	StringItem first = new StringItem("", "");
	first.setText("Sudoku Game\n" +
		      "Copyright (C) 2006 Alex Example\n" + 
		      "http://www.author.example/sudoku\n" +
		      "\n" +
		      "Released under the terms of\n" + 
		      "GNU General Public License version 2\n" +
		      "\n" +
		      "Based on original FreeDoku game\n" +
		      "by Sam Sample");
	append(first);
	addCommand(new Command("Back", Command.BACK, 1));
	setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
	// Back is the only command registered, so every command lands here and the command is never
	// checked.
	AppContext.display.setCurrent(previous);
    }
}
