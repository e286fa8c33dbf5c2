/*
 * Shows the top-level menu and sends each choice to its screen; Exit saves the current game before
 * the MIDlet ends. Continue sits at index 0 when a "savegame" record existed at startup, or once
 * the user has opened a game, new-game or saved-games screen. When it is absent, commandAction
 * adds one to the selected index, so the switch cases keep fixed meanings. freshStart stays true
 * until the first such visit, so only the first Continue reads storage; later ones reuse
 * AppContext.currentGame.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 List component of main menu (new game, load saved game,..).
 */
public final class MainMenu extends List implements CommandListener {
    /**
     * These are fixed entries; once Continue is inserted above them, each of their list indexes
     * shifts up by one.
     */
    private static final String[] menuItems = new String[]{
	"New Game",
	"Saved Games",
	"Help",
	"About"
    };
    private boolean freshStart;
    private boolean hasSavedGame;
    private Command selectCommand;
    private Command exitCommand;
    
    public MainMenu() {
	super("Sudoku Main Menu", List.IMPLICIT);
	selectCommand = new Command("Select", Command.ITEM, 1);
	exitCommand = new Command("Exit", Command.EXIT, 1);
	for (int i = 0; i < menuItems.length; i++) {
	    append(menuItems[i], null);
	}
	freshStart = true;
	hasSavedGame = AppContext.storage.hasGame("savegame");
	if (hasSavedGame) {
	    insert(0, "Continue", null);
	}
	setSelectCommand(selectCommand);
	addCommand(exitCommand);
	setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
	if ((command == selectCommand) || (command == List.SELECT_COMMAND)) {
	    int selected = getSelectedIndex();
	    // Without Continue, index 0 is New Game, and adding one maps it to case 1; for example,
	    // Help at index 2 becomes case 3.
	    if (!hasContinueEntry()) {
		selected++;
	    }
	    switch (selected) {
	    case 0: // continue / auto save
		// After the first visit the session in memory, which may be a newer game, is resumed
		// instead of the stored one.
		if (freshStart) {
		    AppContext.currentGame = AppContext.storage.loadGame("savegame");
		    // Cleared so that the resumed session's save() writes only the "savegame" entry. An
		    // unreadable entry gives null, and the check below then shows nothing.
		    if (AppContext.currentGame != null) {
			AppContext.currentGame.gameName = null;
		    }
		}
		if (AppContext.currentGame != null) {
		    Displayable d2 = new BoardCanvas(this, AppContext.currentGame);
		    AppContext.display.setCurrent(d2);
		    ensureContinueEntry();
		}
		break;
	    case 1: // new game
		NewGameList newGameList = new NewGameList(this);
		AppContext.display.setCurrent(newGameList);
		ensureContinueEntry();
		break;
	    case 2: // load saved game
		SavedGamesList loadScreen = new SavedGamesList(this);
		AppContext.display.setCurrent(loadScreen);
		ensureContinueEntry();
		break;
	    case 3: // help
		HelpForm help = new HelpForm(this);
		AppContext.display.setCurrent(help);
		break;
	    case 4: // about
		AboutForm about = new AboutForm(this);
		AppContext.display.setCurrent(about);
		break;
	    }
	}
	if (command == exitCommand) {
	    // notifyDestroyed does not call destroyApp, so the game is saved here first. There is none
	    // to save after a saved game failed to load.
	    if (AppContext.currentGame != null) {
		AppContext.currentGame.save();
	    }
	    AppContext.midlet.notifyDestroyed();
	}
    }

    /**
     * Records that AppContext.currentGame is now the session to continue, and puts Continue at the
     * top if it is missing. The insert shifts every other entry down by one, which the index
     * adjustment in commandAction allows for.
     */
    private void ensureContinueEntry() {
	freshStart = false;
	if (!"Continue".equals(getString(0))) {
	    insert(0, "Continue", null);
	}
    }

    private boolean hasContinueEntry() {
	return "Continue".equals(getString(0));
    }

    /**
     * Difficulty picker: each selection starts a fresh session, and the board or editor it opens
     * goes back to the main menu, not to this list.
     */
    private final class NewGameList extends List implements CommandListener {
	private final String[] difficultyItems = new String[]{
	    "New Game (easy)",
	    "New Game (medium)",
	    "New Game (hard)",
	    "Create new"
	};
	private Command selectCommand;
	private Command backCommand;
	private Displayable previous;
	
	public NewGameList(Displayable previous) {
	    super("New Game", List.IMPLICIT);
	    this.previous = previous;
	    selectCommand = new Command("Select", Command.OK, 1);
	    backCommand = new Command("Back", Command.BACK, 1);
	    for (int i = 0; i < difficultyItems.length; i++) {
		append(difficultyItems[i], null);
	    }
	    addCommand(backCommand);
	    setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable d) {
	    if (command == backCommand) {
		AppContext.display.setCurrent(previous);
	    }
	    if ((command == selectCommand) || (command == List.SELECT_COMMAND)) {
		// Replaced before the choice is examined, so every selection, including Create new,
		// discards the previous game held in memory.
		AppContext.currentGame = new GameSession();
		int difficulty;
		switch (getSelectedIndex()) {
		case 0: // easy
		    difficulty = 0;
		    break;
		case 1: // medium
		    difficulty = 1;
		    break;
		case 2: // hard
		    difficulty = 2;
		    break;
		case 3: // create new
		    Displayable screen = new SudokuEditor(previous, AppContext.currentGame);
		    AppContext.display.setCurrent(screen);
		    return;
		default:
		    return;
		}
		BoardCanvas canvas = new BoardCanvas(previous, AppContext.currentGame);
		// Generation runs on its own thread, started before the canvas is shown, and the canvas
		// paints a busy notice until it finishes.
		canvas.generatePuzzle(difficulty);
		AppContext.display.setCurrent(canvas);
	    }
	}
    }
}
