import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 Class representing contents of current game session, that is, the
 current sudoku puzzle state, the stack of pushed states and the game
 name.
 */
public final class GameSession {
    /**
     Current state of the puzzle.
     */
    public Board board;
    /**
     The name under which this session is permanently saved, or null
     for unnamed sessions.
     */
    public String gameName;
    /**
     The stack of pushed puzzle states.
     */
    public Stack undoStack;

    /**
     Start fresh game with empty puzzle and no guess stack.
     */
    public GameSession() {
	board = new Board();
	undoStack = new Stack();
	gameName = null;
    }

    /**
     Push current puzzle state to guess stack.
     */
    public final void pushState() {
	// A copy is pushed, so later moves do not change the stored state.
	undoStack.push(new Board(board));
    }

    /**
     Pop puzzle state from guess stack.
     */
    public final void popState() {
	// Throws on an empty stack. BoardCanvas offers Pop only while stackDepth() is above zero.
	board = (Board)undoStack.pop();
    }

    public final int stackDepth() {
	return undoStack.size();
    }

    /**
     Remove all entered cell values and clear guess stack.
     */
    public final void reset() {
	board.clearEditable();
	undoStack.removeAllElements();
    }

    /**
     Save current game to record storage, and optionally use gameName
     for another unique name as well.
     */
    public final void save() {
	// The "savegame" entry is always written. A named entry is written only when gameName is set.
	SudokuRecordStore storage = AppContext.storage;
	storage.saveGame("savegame", this, true);
	if (gameName != null) {
	    storage.saveGame(gameName, this, false);
	}
    }

    /**
     Read game session information from the input stream.
     */
    public final boolean readState(DataInputStream is) throws IOException {
	// Format read: the board, a count, then that many boards from the bottom of the stack up, in
	// the order writeStack writes them.
	board.load(is);
	undoStack.removeAllElements();
	int stackSize = is.readInt();
	for (int i = 0; i < stackSize; i++) {
	    Board state = new Board();
	    state.load(is);
	    undoStack.push(state);
	}
	return true;
    }

    /**
     Write only board (without stack) to output stream.
     */
    public final boolean writeBoard(DataOutputStream os) throws IOException {
	board.save(os);
	// A zero count keeps the writeStack format, so readState reads the result as an empty stack.
	os.writeInt(0);
	return true;
    }

    /**
     Write board (and guess stack) to output stream. 
     */
    public final boolean writeStack(DataOutputStream os) throws IOException {
	board.save(os);
	int stackSize = undoStack.size();
	os.writeInt(stackSize);
	for (int i = 0; i < stackSize; i++) {
	    Board state = (Board)undoStack.elementAt(i);
	    state.save(os);
	}
	return true;
    }
}
