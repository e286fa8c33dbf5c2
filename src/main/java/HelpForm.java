/*
 * Shows help text on a form with one Back command that returns to the screen given at
 * construction. The text comes from the MIDlet's "help" application property, or from a built-in
 * paragraph when that property is absent. It is then passed through unescape, so a property value
 * can carry line breaks written as backslash-n.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 Form component for help information. Content is read from the
 "help" application property; if that is missing a built-in text is
 shown. Escapes "\n" and "\\" in the text are unescaped.
 */
public final class HelpForm extends Form implements CommandListener {
    private Displayable previous;

    public HelpForm(Displayable previous) {
	super("Help");
	this.previous = previous;
	StringItem firstT = new StringItem("", "");
	String helpStuff = AppContext.midlet.getAppProperty("help");
	if (helpStuff == null) {
	    helpStuff = "The goal of Sudoku is to place numbers from 1 to 9 once in every 3x3 square, once in every row and once in every colunm.\n\n" +
		"This program can generate new Sudoku games or you may input your own Sudokus (e.g. from a news paper) and save them for later playing.\n\n" +
		"Cheating is also possbile, either by letting this program to solve the Sudoku or check if your current game is still solvable.\n\n" + 
		"While playing you can push the current game into a stack and if things later go wrong you can pop latest state from the stack.";
	}
	firstT.setText(unescape(helpStuff));
	append(firstT);
	addCommand(new Command("Back", Command.BACK, 1));
	setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
	AppContext.display.setCurrent(previous);
    }

    /**
     * Searches linearly and returns the first index at or after from that holds ch, or -1 if there
     * is none; a from at or past the end also gives -1.
     */
    private int indexOfFrom(StringBuffer buffer, char ch, int from) {
	for (int i = from; i < buffer.length(); i++) {
	    if (buffer.charAt(i) == ch) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Finds each backslash in turn, deletes it and rewrites the character that followed: n becomes
     * a newline, and anything else, including a second backslash, is kept. For example a,
     * backslash, n, b becomes a, newline, b.
     */
    private String unescape(String string) {
	StringBuffer buffer = new StringBuffer(string);
	int slash = indexOfFrom(buffer, '\\', 0);
	while (slash != -1) {
	    System.out.println("slash = " + String.valueOf(slash));
	    buffer.deleteCharAt(slash);
	    // A backslash at the very end is simply dropped, since no character is left to rewrite.
	    if (slash == buffer.length()) {
		break;
	    }
	    char ch = buffer.charAt(slash);
	    char replaced = ch;
	    switch (ch) {
	    case 'n':
		replaced = '\n';
		break;
	    case '\\':
		replaced = '\\';
	    }
	    buffer.setCharAt(slash, replaced);
	    // continue after the unescaped character
	    slash = indexOfFrom(buffer, '\\', slash + 1);
	}
	return buffer.toString();
    }
}
