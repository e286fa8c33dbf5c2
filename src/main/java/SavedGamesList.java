/*
 * Lists saved games from storage and lets the user play, edit or delete one, or start a new puzzle
 * in the editor. savedGames runs parallel to the list rows, so a selected index gives the record
 * id of that same row. refreshList rebuilds both together after a delete. Play and Edit load the
 * chosen record into AppContext.currentGame and open the board or the editor, which go back to
 * this list's previous screen rather than to this list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 List component for opening, deleting and playing saved game
 informations.
 */
public final class SavedGamesList extends List implements CommandListener {
    private Displayable previous;
    private GameSummary[] savedGames;
    private Command deleteCommand;
    private Command playCommand;
    private Command editCommand;
    private Command newCommand;
    private Command backCommand;

    public SavedGamesList(Displayable previous) {
	super("Saved Games", List.IMPLICIT);
	this.previous = previous;
	playCommand = new Command("Play", Command.ITEM, 0);
	newCommand = new Command("New", Command.ITEM, 1);
	editCommand = new Command("Edit", Command.ITEM, 1);
	deleteCommand = new Command("Delete", Command.ITEM, 1);
	backCommand = new Command("Back", Command.BACK, 2);
	refreshList();
	setSelectCommand(playCommand);
	addCommand(newCommand);
	addCommand(editCommand);
	addCommand(deleteCommand);
	addCommand(backCommand);
	setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
	if (command == backCommand) {
	    AppContext.display.setCurrent(previous);
	}
	if (command == editCommand) {
	    loadSelectedGame();
	    if (AppContext.currentGame != null) {
		Displayable display = new SudokuEditor(previous, AppContext.currentGame);
		AppContext.display.setCurrent(display);
	    }
	}
	if ((command == playCommand) || (command == List.SELECT_COMMAND)) {
	    loadSelectedGame();
	    if (AppContext.currentGame != null) {
		Displayable display = new BoardCanvas(previous, AppContext.currentGame);
		AppContext.display.setCurrent(display);
	    }
	}
	if (command == deleteCommand) {
	    int selected = getSelectedIndex();
	    if (selected != -1) {
		// The index is valid because the rows and savedGames were filled together in refreshList.
		int selectedRecord = savedGames[selected].recordId;
		AppContext.storage.deleteGame(selectedRecord);
		refreshList();
	    }
	}
	if (command == newCommand) {
	    AppContext.currentGame = new GameSession();
	    Displayable screen = new SudokuEditor(previous, AppContext.currentGame);
	    AppContext.display.setCurrent(screen);
	}
    }

    /**
     * Rows are cleared first, so repeated calls never duplicate entries. A null result from
     * storage leaves no rows, so nothing can be selected.
     */
    private void refreshList() {
	deleteAll();
	savedGames = AppContext.storage.listGames();
	if (savedGames != null) {
	    for (int i = 0; i < savedGames.length; i++) {
		append(savedGames[i].name, null);
	    }
	}
    }

    /**
     * The return value is always null. Callers check AppContext.currentGame, which is replaced
     * only when an entry is selected, and is null when its record cannot be read.
     */
    private GameSession loadSelectedGame() {
	int selected = getSelectedIndex();
	if (selected != -1) {
	    int selectedRecord = savedGames[selected].recordId;
	    AppContext.currentGame = AppContext.storage.loadGameById(selectedRecord);
	    if (AppContext.currentGame == null) {
		return null;
	    }
	    // Passes Board.CLUE, the cell state that BoardCanvas refuses to overwrite on key presses.
	    AppContext.currentGame.board.markClues(Board.CLUE);
	    // The autosave entry is loaded without a name, so its save() writes only "savegame" and
	    // not a second record under that name.
	    if (savedGames[selected].name.equals("savegame")) {
		AppContext.currentGame.gameName = null;
	    }
	}
	return null;
    }
}
