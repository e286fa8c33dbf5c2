/*
 * Canvas for editing the digits of a GameSession's board: number keys write at a cursor that arrow
 * keys move with wraparound, and commands save, clear, check or solve. Givens become editable on
 * entry and are marked as clues again on Done. Solve and Check hand the board to a SolveThread;
 * the solving flag is set here and cleared by that thread, and it locks input and shows an overlay
 * meanwhile.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SudokuEditor extends Canvas implements CommandListener {

	private int cursorX;
	private int cursorY;

	private GameSession puzzle;
	/**
	 * The session's own grid, so edits go straight into it.
	 */
	private Board board;
	private Displayable previous;

	private Command doneCommand;
	private Command clearCommand;
	private Command solveCommand;
	private Command checkCommand;
	private Command saveCommand;

	/**
	 * Set on the UI thread and cleared by SolveThread through setSolving.
	 */
	private boolean solving;

	public SudokuEditor(Displayable previousScreen, GameSession session) {
		cursorX = 0;
		cursorY = 0;
		puzzle = session;
		previous = previousScreen;
		board = puzzle.board;
		board.markClues(0);
		setTitle(puzzle.gameName == null ? "Edit" : "Edit ["
				+ puzzle.gameName + "]");
		// A lower priority number is shown first.
		saveCommand = new Command("Save", Command.ITEM, 0);
		checkCommand = new Command("Check", Command.ITEM, 1);
		solveCommand = new Command("Solve", Command.ITEM, 1);
		clearCommand = new Command("Clear", Command.ITEM, 2);
		doneCommand = new Command("Done", Command.BACK, 1);
		addCommand(doneCommand);
		addCommand(clearCommand);
		addCommand(saveCommand);
		addCommand(checkCommand);
		addCommand(solveCommand);
		setCommandListener(this);
	}

	/**
	 * Key 0 empties the cell and keys 1..9 write that digit, with no check of the cell's clue
	 * state.
	 */
	public final void keyPressed(int keyCode) {
		if (solving)
			return;
		int value = -1;
		switch (keyCode) {
		case KEY_NUM0:
			value = 0;
			break;
		case KEY_NUM1:
			value = 1;
			break;
		case KEY_NUM2:
			value = 2;
			break;
		case KEY_NUM3:
			value = 3;
			break;
		case KEY_NUM4:
			value = 4;
			break;
		case KEY_NUM5:
			value = 5;
			break;
		case KEY_NUM6:
			value = 6;
			break;
		case KEY_NUM7:
			value = 7;
			break;
		case KEY_NUM8:
			value = 8;
			break;
		case KEY_NUM9:
			value = 9;
			break;
		}
		if (value >= 0)
			board.values[cursorX][cursorY] = value;
		else {
			int dx = 0;
			int dy = 0;
			switch (getGameAction(keyCode)) {
			case UP:
				dy = -1;
				break;
			case DOWN:
				dy = 1;
				break;
			case LEFT:
				dx = -1;
				break;
			case RIGHT:
				dx = 1;
				break;
			default:
				break;
			}
			// Moves wrap at the edges: LEFT from column 0 gives -1 + 9 = 8.
			cursorX += dx;
			cursorY += dy;
			if (cursorX < 0)
				cursorX += Board.SIZE;
			if (cursorX >= Board.SIZE)
				cursorX -= Board.SIZE;
			if (cursorY < 0)
				cursorY += Board.SIZE;
			if (cursorY >= Board.SIZE)
				cursorY -= Board.SIZE;
		}
		repaint();
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		// Commands are ignored while a solve or check thread runs, as keys are.
		if (solving)
			return;
		if (command == doneCommand) {
			// Filled cells become givens before leaving the editor.
			board.markClues(Board.CLUE);
			AppContext.display.setCurrent(previous);
		}
		if (command == clearCommand)
			puzzle.reset();
		if (command == saveCommand) {
			board.markClues(Board.CLUE);
			SaveDialog saveDialog = new SaveDialog(this);
			board.markClues(0);
			AppContext.display.setCurrent(saveDialog);
		}
		// Work runs on its own thread. solving stays true, blocking keys and commands and drawing
		// the overlay, until the thread clears it.
		if ((command == solveCommand) || (command == checkCommand)) {
			solving = true;
			SolveThread solveThread = new SolveThread(this,
					command == checkCommand);
			solveThread.start();
		}
		repaint();
	}

	/**
	 * Text entry for a save name, prefilled with the current game's name; Cancel returns to the
	 * editor.
	 */
	private final class SaveDialog extends TextBox implements CommandListener {

		private Command cancelCommand;
		private Command saveCommand;
		public Displayable previous;

		public SaveDialog(Displayable previousScreen) {
			// Accepts up to 32 characters.
			super("Enter filename", "", 32, TextField.ANY);
			previous = previousScreen;
			if (AppContext.currentGame.gameName != null)
				setString(AppContext.currentGame.gameName);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			saveCommand = new Command("Save", Command.OK, 1);
			addCommand(cancelCommand);
			addCommand(saveCommand);
			setCommandListener(this);
		}

		public final void commandAction(Command command,
				Displayable displayable) {
			if (command == cancelCommand)
				AppContext.display.setCurrent(previous);
			// Saves under the entered text, then records it as the session's name and retitles the
			// editor.
			if (command == saveCommand) {
				String str = getString();
				AppContext.storage.saveGame(str, puzzle, false);
				puzzle.gameName = str;
				previous.setTitle(str == null ? "Edit" : "Edit [" + str + "]");
				AppContext.display.setCurrent(previous);
			}
		}
	}

	/**
	 * Draws the board, then, while solving, a centered white box with a green frame and the
	 * message.
	 */
	public final void paint(Graphics graphics) {
		int width = getWidth();
		int height = getHeight();
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, width, height);
		board.paintBoard(graphics, this, cursorX, cursorY);
		if (solving) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			graphics.setFont(font);
			int textWidth = font.stringWidth(" Solving puzzle... ");
			int textHeight = font.getHeight();
			int textX = width / 2 - textWidth / 2;
			int textY = height / 2 - textHeight / 2;
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(textX - 4, textY - 4, 8 + textWidth, 8 + textHeight);
			graphics.setColor(0x00FF00);
			graphics.drawRect(textX - 2, textY - 2, textWidth + 4, textHeight + 4);
			graphics.setColor(0);
			graphics.drawString(" Solving puzzle... ", textX, textY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Static accessors used by SolveThread.
	 */
	public static final Board getBoard(SudokuEditor editor) {
		return editor.board;
	}

	/**
	 * Called by the solve thread when it ends, which reopens input.
	 */
	public static final void setSolving(SudokuEditor editor, boolean value) {
		editor.solving = value;
	}
}
