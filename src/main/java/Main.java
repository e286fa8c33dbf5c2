import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 Main MIDlet for the application. 
 */
public class Main extends MIDlet {
    /**
     Main entry point into the MIDlet. It creates the record storage
     and an empty game session and shows a main menu component.
     */
    public final void startApp() {
	// All context fields are set before MainMenu is built, because its constructor already asks
	// the storage for the "savegame" entry.
	AppContext.midlet = this;
	AppContext.display = Display.getDisplay(this);
	AppContext.storage = new SudokuRecordStore();
	AppContext.currentGame = new GameSession();
	Displayable screen = new MainMenu();
	AppContext.display.setCurrent(screen);
    }

    /**
     Called to indicate we want to be paused. In here we save the
     current game to a persistent record store so we can restart from
     where we left.
     */
    public final void pauseApp() {
	// Saving here is what lets the Continue entry resume this state. After a saved game failed
	// to load there is none.
	if (AppContext.currentGame != null) {
	    AppContext.currentGame.save();
	}
    }

    /**
     This is called just before the midlet is destroyed.
     */
    public final void destroyApp(boolean unconditional) {
	if (AppContext.currentGame != null) {
	    AppContext.currentGame.save();
	}
    }
}
