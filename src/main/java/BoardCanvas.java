import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 Canvas that handles board painting, key events and even drives
 buttons such as puzzle resets, solving, uniqueness checking,
 etc. This is the main component for "normal" game play.
 */
public final class BoardCanvas extends Canvas implements CommandListener {
    /**
     Command for pushing current game state
     */
    private Command pushCommand;
    /**
     Command for popping game state
     */
    private Command popCommand;
    /**
     Command to clear entered values and the state stack.
     */
    private Command clearCommand;
    /**
     Command for solving puzzle
     */
    private Command solveCommand;
    /**
     Command to see if puzzle is uniquely solvable
     */
    private Command checkCommand;
    /**
     Command to switch to editor.
     */
    private Command editCommand;
    /**
     Command to switch back to displayable (typically main menu).
     */
    private Command backCommand;

    /**
     Our current game session
     */
    private GameSession session;
    /**
     The displayable we directly go back to
     */
    private Displayable previous;
    /**
     State when doing time consuming stuff, showing an "Please wait"
     info.
     0 - no busy, game can be played
     1 - solving a puzzle
     2 - generating a puzzle
     */
    private int busyState;
    /**
     Difficulty level for puzzle generation when busyState is
     "generating a puzzle".
     */
    private int difficulty = 0;
    /**
     Current cursor position, aka keyboard focus.
     */
    private int cursorX = 0;
    private int cursorY = 0;

    public BoardCanvas(Displayable previous, GameSession session) {
	busyState = 0;
	this.session = session;
	this.previous = previous;
	updateTitle();
	pushCommand = new Command("Push", "Push Game", Command.ITEM, 1);
	popCommand = new Command("Pop", "Pop Game", Command.ITEM, 1);
	clearCommand = new Command("Clear", Command.ITEM, 2);
	checkCommand = new Command("Check", Command.ITEM, 2);
	solveCommand = new Command("Solve", Command.ITEM, 2);
	editCommand = new Command("Edit", Command.ITEM, 2);
	backCommand = new Command("Back", Command.BACK, 1);
	addCommand(pushCommand);
	addCommand(clearCommand);
	addCommand(checkCommand);
	addCommand(solveCommand);
	addCommand(editCommand);
	addCommand(backCommand);
	// Pop is offered only for a non-empty stack. Push and pop keep this true by adding it at depth
	// 1 and removing it at depth 0, and Clear by removing it.
	if (session.stackDepth() > 0) {
	    addCommand(popCommand);
	}
	setCommandListener(this);
    }

    /**
     Generates a puzzle in a separate thread outside this method, and
     make the puzzle paintable. After calling this, the puzzle is seen
     being generated as "Generating puzzle..." text appears. When the
     generation is complete again, it is seen as final puzzle.
     
     @param difficulty One of 0 (easiest), 1 (medium), 2 (hard).
    */
    public final void generatePuzzle(int difficulty) {
	// The cursor resets to the top-left cell. busyState 2 blocks commands and keys until the
	// thread ends.
	this.difficulty = difficulty;
	cursorX = 0;
	cursorY = 0;
	busyState = 2;
	repaint();
	Thread thread = new Thread() {
	    public final void run() {
		try {
		    session.board.generate(difficulty);
		} catch (Throwable t) {
		    // any failure just ends the busy state
		}
		busyState = 0;
		repaint();
	    }
	};
	thread.start();
    }

    public final void commandAction(Command command, Displayable d) {
	// While busy, commands are ignored, so a second solve or generation cannot start on the same
	// board.
	if (busyState != 0) {
	    return;
	}
	if (command == pushCommand) {
	    session.pushState();
	    updateTitle();
	    // Depth 1 right after a push means the stack was empty before, so Pop is added only then.
	    if (session.stackDepth() == 1) {
		addCommand(popCommand);
	    }
	}
	if (command == popCommand) {
	    session.popState();
	    updateTitle();
	    if (session.stackDepth() == 0) {
		removeCommand(popCommand);
	    }
	}
	if (command == backCommand) {
	    AppContext.display.setCurrent(previous);
	}
	if (command == editCommand) {
	    AppContext.display.setCurrent(new SudokuEditor(this, session));
	}
	if (command == clearCommand) {
	    session.reset();
	    updateTitle();
	    removeCommand(popCommand);
	}
	if ((command == solveCommand) || (command == checkCommand)) {
	    busyState = 1;
	    // checking is passed to checkUniqueness and decides whether the Solvable alert is shown.
	    final boolean checking = (command == checkCommand);
	    Thread thread = new Thread() {
		public final void run() {
		    try {
			Board copy = new Board(session.board);
			// Board.checkUniqueness() may alter contained board
			switch (copy.checkUniqueness(checking)) {
			// With no solution the board stays as the player left it. In the other two cases it
			// takes the copy's result.
			case 2: // no solutions = error
			    Alert e = new Alert("Error", "No solution", null, AlertType.ERROR);
			    AppContext.display.setCurrent(e);
			    break;
			case 1: // multiple solutions = warn user
			    Alert w = new Alert("Warning", "Not unique solution", null, AlertType.WARNING);
			    AppContext.display.setCurrent(w);
			    session.board.copyFrom(copy);
			    break;
			case 0: // exactly one solution = ok
			    if (checking) {
				Alert i = new Alert("Info", "Solvable", null, AlertType.INFO);
				AppContext.display.setCurrent(i);
			    }
			    session.board.copyFrom(copy);
			    break;
			}
		    } catch (Throwable t) {
			// any failure just ends the busy state
		    }
		    busyState = 0;
		    repaint();
		}
	    };
	    thread.start();
	}	
	// Repainting at once makes the busy popup appear while the thread runs.
	repaint();
    }

    public final void keyPressed(int keyCode) {
	if (busyState != 0) {
	    return;
	}
	Board board = session.board;
	if (board == null) {
	    return;
	}
	int value = -1;
	switch (keyCode) {
	case Canvas.KEY_NUM0:
	    value = 0;
	    break;
	case Canvas.KEY_NUM1:
	    value = 1;
	    break;
	case Canvas.KEY_NUM2:
	    value = 2;
	    break;
	case Canvas.KEY_NUM3:
	    value = 3;
	    break;
	case Canvas.KEY_NUM4:
	    value = 4;
	    break;
	case Canvas.KEY_NUM5:
	    value = 5;
	    break;
	case Canvas.KEY_NUM6:
	    value = 6;
	    break;
	case Canvas.KEY_NUM7:
	    value = 7;
	    break;
	case Canvas.KEY_NUM8:
	    value = 8;
	    break;
	case Canvas.KEY_NUM9:
	    value = 9;
	    break;
	}
	// Keys 0 to 9 write into the cursor cell. Any other key is treated as cursor movement.
	if (value >= 0) {
	    if (board.states[cursorX][cursorY] != Board.CLUE) {
		board.values[cursorX][cursorY] = value;
		// A typed value always gets state 0, never the clue state 1.
		board.states[cursorX][cursorY] = 0;
	    }
	} else {
	    int dx = 0, dy = 0;
	    switch (getGameAction(keyCode)) {
	    case Canvas.UP: dy = -1; break;
	    case Canvas.DOWN: dy = +1; break;
	    case Canvas.LEFT: dx = -1; break;
	    case Canvas.RIGHT: dx = +1; break;
	    }
	    cursorX += dx;
	    cursorY += dy;
	    // Positions wrap within 0 to 8: -1 becomes 8 and 9 becomes 0.
	    if (cursorX < 0) {
		cursorX += Board.SIZE;
	    }
	    if (cursorX >= Board.SIZE) {
		cursorX -= Board.SIZE;
	    }
	    if (cursorY < 0) {
		cursorY += Board.SIZE;
	    }
	    if (cursorY >= Board.SIZE) {
		cursorY -= Board.SIZE;
	    }
	}
	repaint();
    }

    public final void paint(Graphics g) {
	int w = getWidth();
	int h = getHeight();
	// The whole canvas is cleared first, since the board may not cover all of it.
	g.setColor(0xFFFFFFFF);
	g.fillRect(0, 0, w, h);
	session.board.paintBoard(g, this, cursorX, cursorY);

	// WORLD'S UGLIEST INFO POPUP!
	if (busyState != 0) {
	    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	    g.setFont(font);
	    String text = (busyState == 1) ? " Solving puzzle... " : " Generating puzzle... ";
	    int fw = font.stringWidth(text);
	    int fh = font.getHeight();
	    // The text is centred. For example, a 200x160 canvas with a 100x20 text puts it at 50,70.
	    int x0 = w/2 - fw/2;
	    int y0 = h/2 - fh/2;
	    g.setColor(0xFFFFFFFF);
	    // The white fill extends 4 pixels around the text and the green frame 2 pixels, so the
	    // board stays hidden right behind the text.
	    g.fillRect(x0-4, y0-4, fw+8, fh+8);
	    g.setColor(0x00FF00);
	    g.drawRect(x0-2, y0-2, fw+4, fh+4);
	    g.setColor(0xFF000000);
	    g.drawString(text, x0, y0, Graphics.TOP | Graphics.LEFT);
	}
    }

    private void updateTitle() {
	boolean hasStack = (session.stackDepth() > 0);
	boolean hasName = (session.gameName != null);
	String suffix = "";
	// Stack adds 1 and name adds 2, giving 0 to 3. For example, name "x" with depth 2 gives the
	// title "Sudoku [x 2]".
	switch ((hasStack ? 1 : 0) + (hasName ? 2 : 0)) {
	case 1: // only stack info
	    suffix = String.valueOf(session.stackDepth());
	    break;
	case 2: // only game name
	    suffix = String.valueOf(session.gameName);
	    break;
	case 3: // both
	    suffix = String.valueOf(session.gameName) + " " + String.valueOf(session.stackDepth());
	    break;
	}
	if (suffix.length() == 0) {
	    setTitle("Sudoku");
	} else {
	    setTitle("Sudoku [" + suffix + "]");
	}
    }
}
