/*
 * Drives the game screens through Host as a player would: keys go to BoardCanvas and SudokuEditor,
 * commands are pressed by label, and the shared AppContext.currentGame board is read back to check
 * the result. Helpers start each test from a fresh main menu and build either a board with one
 * clue or a generated puzzle. A cell's right number is found by solving a copy of the board.
 * Alerts and busy flags are awaited through Host, because solving and generating can still be
 * running when the command returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** New games, play keys, Push and Pop, Clear, Solve and Check, and the editor. */
public class PlayTest {
    /**
     * The colour a clashing number is drawn in, counted by pixels to see whether a clash shows.
     */
    private static final int CLASH_COLOUR = 0xBB0000;

    static BoardCanvas newGame(String level) throws Exception {
        Host.choose(Host.start(), "New Game");
        Host.choose((List) Host.titled("New Game"), level);
        BoardCanvas canvas = Host.shown(BoardCanvas.class);
        // Waits until the canvas takes keys again, so the test acts on the finished puzzle.
        Host.idle(canvas);
        return canvas;
    }

    /** A new start, then New Game > Create new. */
    static SudokuEditor createNew() throws Exception {
        Host.choose(Host.start(), "New Game");
        Host.choose((List) Host.titled("New Game"), "Create new");
        return Host.shown(SudokuEditor.class);
    }

    /** Create new, a 5 at the top left, Done, then Continue: a board with one clue. */
    static BoardCanvas boardWithOneClue() throws Exception {
        SudokuEditor editor = createNew();
        // The editor cursor starts at the top left, so the 5 lands in (0,0); Done turns it into a
        // clue.
        editor.keyPressed(Canvas.KEY_NUM5);
        Host.press(editor, "Done");
        Host.choose(Host.shown(MainMenu.class), "Continue");
        return Host.shown(BoardCanvas.class);
    }

    /**
     * Counts filled cells in one state: 1 marks clues, 2 marks numbers the solver filled in. Empty
     * cells are never counted, whatever their state.
     */
    static int count(Board board, int state) {
        int n = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (board.values[x][y] > 0 && board.states[x][y] == state) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Presses a key on the board or the editor, as the host does. */
    static void key(Canvas canvas, int keyCode) {
        // Canvas declares keyPressed protected, so from outside its package it is reachable only
        // through the concrete subclass.
        if (canvas instanceof BoardCanvas) {
            ((BoardCanvas) canvas).keyPressed(keyCode);
        } else {
            ((SudokuEditor) canvas).keyPressed(keyCode);
        }
    }

    static void move(Canvas canvas, int action) {
        // getKeyCode maps a game action such as Canvas.RIGHT to the key code this canvas expects.
        key(canvas, canvas.getKeyCode(action));
    }

    /** Moves the cursor from the top left to the first empty cell of the top row; returns its column. */
    static int toFirstEmpty(Canvas canvas, Board board) {
        // Assumes the cursor is at (0,0) and the top row has an empty cell; on a full row x would
        // pass 8 and index out of the array.
        int x = 0;
        while (board.values[x][0] != 0) {
            move(canvas, Canvas.RIGHT);
            x++;
        }
        return x;
    }

    /** The number that the uniquely solvable board's solution has in column x of the top row. */
    static int solution(Board board, int x) {
        // Solves a copy so the shown board is untouched; the result is only the solution when the
        // puzzle has exactly one.
        Board solved = new Board(board);
        solved.checkUniqueness(false);
        return solved.values[x][0];
    }

    static int pixels(BoardCanvas canvas, int rgb) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Image image = Image.createImage(width, height);
        // Paints into an off-screen image of the canvas size so its pixels can be read back.
        canvas.paint(image.getGraphics());
        int[] data = new int[width * height];
        image.getRGB(data, 0, width, 0, 0, width, height);
        int n = 0;
        for (int pixel : data) {
            // getRGB returns ARGB values, so the alpha byte is masked off before comparing.
            if ((pixel & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void newGameAtEachLevelShowsItsCluesAndBackReturns() throws Exception {
        String[] levels = {"New Game (easy)", "New Game (medium)", "New Game (hard)"};
        for (int level = 0; level < levels.length; level++) {
            BoardCanvas canvas = newGame(levels[level]);
            assertEquals("Sudoku", canvas.getTitle());
            // The level sets how many numbers are taken away: 35, 44 or 53, at times 3 more.
            int clues = count(AppContext.currentGame.board, 1);
            // Worked bounds: easy keeps 38 to 46 clues, medium 29 to 37 and hard 20 to 28, so the
            // three ranges never overlap.
            assertTrue(clues <= 46 - 9 * level && clues > 37 - 9 * level);
            Host.press(canvas, "Back");
            Host.shown(MainMenu.class);
        }
    }

    @Test
    public void keysMoveWithWrappingWriteClearAndLeaveCluesAlone() throws Exception {
        BoardCanvas canvas = boardWithOneClue();
        Board board = AppContext.currentGame.board;
        // The 7 on the clue at (0,0) is ignored, and with the clue alone no clash colour is drawn.
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(5, board.values[0][0]);
        assertEquals(0, pixels(canvas, CLASH_COLOUR));
        // Left from column 0 wraps to column 8, and a 5 there shares row 0 with the clue, so a
        // clash is drawn.
        move(canvas, Canvas.LEFT);
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(5, board.values[8][0]);
        assertTrue(pixels(canvas, CLASH_COLOUR) > 0);
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(0, board.values[8][0]);
        // From (8,0), up wraps to row 8 and right wraps to column 0, so 9 goes to (0,8); down
        // wraps back to row 0 and right reaches (1,0).
        move(canvas, Canvas.UP);
        move(canvas, Canvas.RIGHT);
        canvas.keyPressed(Canvas.KEY_NUM9);
        move(canvas, Canvas.DOWN);
        move(canvas, Canvas.RIGHT);
        canvas.keyPressed(Canvas.KEY_NUM3);
        assertEquals(9, board.values[0][8]);
        assertEquals(3, board.values[1][0]);
    }

    @Test
    public void pushKeepsCopiesAndPopBringsThemBack() throws Exception {
        BoardCanvas canvas = boardWithOneClue();
        move(canvas, Canvas.RIGHT);
        canvas.keyPressed(Canvas.KEY_NUM4);
        // Pop is offered only while the stack holds a copy.
        assertNull(Host.command(canvas, "Pop"));
        Host.press(canvas, "Push");
        canvas.keyPressed(Canvas.KEY_NUM6);
        Host.press(canvas, "Push");
        // The title shows the stack depth in brackets once it is above zero.
        assertEquals("Sudoku [2]", canvas.getTitle());
        canvas.keyPressed(Canvas.KEY_NUM8);
        // Each Pop restores the board as it was at the matching Push: the 8 gives way to 6, then
        // the 6 gives way to 4.
        Host.press(canvas, "Pop");
        assertEquals(6, AppContext.currentGame.board.values[1][0]);
        Host.press(canvas, "Pop");
        assertEquals(4, AppContext.currentGame.board.values[1][0]);
        assertEquals("Sudoku", canvas.getTitle());
        assertNull(Host.command(canvas, "Pop"));
    }

    @Test
    public void clearRemovesEnteredNumbersAndTheStack() throws Exception {
        BoardCanvas canvas = boardWithOneClue();
        move(canvas, Canvas.RIGHT);
        canvas.keyPressed(Canvas.KEY_NUM4);
        Host.press(canvas, "Push");
        // Clear drops the player's 4 but keeps the clue, and it empties the stack too.
        Host.press(canvas, "Clear");
        Board board = AppContext.currentGame.board;
        assertEquals(0, board.values[1][0]);
        assertEquals(5, board.values[0][0]);
        assertEquals("Sudoku", canvas.getTitle());
        assertNull(Host.command(canvas, "Pop"));
        assertEquals(0, AppContext.currentGame.stackDepth());
    }

    @Test
    public void solveFillsAndRingsOrWarnsOrLeavesTheBoard() throws Exception {
        BoardCanvas canvas = newGame("New Game (easy)");
        Board board = AppContext.currentGame.board;
        int clues = count(board, 1);
        // Solve runs in the background, so idle waits before the board is read; clues keep state 1
        // and every other cell ends up filled with state 2.
        Host.press(canvas, "Solve");
        Host.idle(canvas);
        assertTrue(board.isSolved());
        assertEquals(clues, count(board, 1));
        assertEquals(81 - clues, count(board, 2));

        canvas = boardWithOneClue();
        Host.press(canvas, "Solve");
        // With one clue there are many solutions, so an alert warns, yet the board is still filled
        // with one of them.
        assertEquals("Not unique solution", Host.alert());
        Host.idle(canvas);
        assertTrue(AppContext.currentGame.board.isSolved());

        canvas = newGame("New Game (easy)");
        board = AppContext.currentGame.board;
        int x = toFirstEmpty(canvas, board);
        // Key codes KEY_NUM0 to KEY_NUM9 are consecutive, so this enters solution % 9 + 1, a wrong
        // number: 9 becomes 1 and 4 becomes 5.
        canvas.keyPressed(Canvas.KEY_NUM1 + solution(board, x) % 9);
        Board before = new Board(board);
        Host.press(canvas, "Solve");
        assertEquals("No solution", Host.alert());
        // With no solution, the board is left exactly as the player had it.
        assertArrayEquals(before.values, AppContext.currentGame.board.values);
    }

    @Test
    public void checkTellsSolvableAndKeepsThePlayersNumbers() throws Exception {
        BoardCanvas canvas = newGame("New Game (easy)");
        Board board = AppContext.currentGame.board;
        int x = toFirstEmpty(canvas, board);
        // Enters the right number, so the board stays solvable, and Check must then leave every
        // number where it was.
        canvas.keyPressed(Canvas.KEY_NUM0 + solution(board, x));
        Board before = new Board(board);
        Host.press(canvas, "Check");
        assertEquals("Solvable", Host.alert());
        Host.idle(canvas);
        assertArrayEquals(before.values, AppContext.currentGame.board.values);
    }

    @Test
    public void editorFromTheBoardWritesClearsAndDoneMakesClues() throws Exception {
        BoardCanvas canvas = boardWithOneClue();
        Host.press(canvas, "Edit");
        SudokuEditor editor = Host.shown(SudokuEditor.class);
        assertEquals("Edit", editor.getTitle());
        move(editor, Canvas.DOWN);
        editor.keyPressed(Canvas.KEY_NUM2);
        // Unlike Clear on the board, the editor's Clear also removes the clue at (0,0).
        Host.press(editor, "Clear");
        Board board = AppContext.currentGame.board;
        assertEquals(0, board.values[0][0]);
        assertEquals(0, board.values[0][1]);
        editor.keyPressed(Canvas.KEY_NUM7);
        Host.press(editor, "Done");
        // Done returns to the same canvas, and the editor's numbers become the board's only clue.
        assertSame(canvas, Host.shown(BoardCanvas.class));
        assertEquals(1, count(board, 1));
        assertEquals(7, board.values[0][1]);
    }

    @Test
    public void editorChecksAndSolves() throws Exception {
        Host.press(newGame("New Game (easy)"), "Edit");
        SudokuEditor editor = Host.shown(SudokuEditor.class);
        Board board = AppContext.currentGame.board;
        Host.press(editor, "Check");
        assertEquals("Is solvable", Host.alert());
        Host.idle(editor);
        int x = toFirstEmpty(editor, board);
        // The cursor is still on the first empty top-row cell, and the wrong number there makes
        // the puzzle unsolvable.
        editor.keyPressed(Canvas.KEY_NUM1 + solution(board, x) % 9);
        Host.press(editor, "Check");
        assertEquals("Not solvable", Host.alert());
        Host.idle(editor);
        Host.press(editor, "Clear");
        // After Clear, this 5 is the only number, which allows many solutions.
        editor.keyPressed(Canvas.KEY_NUM5);
        Host.press(editor, "Check");
        assertEquals("No unique solution", Host.alert());
        Host.idle(editor);
        Host.press(editor, "Solve");
        // Clear pressed while Solve still runs does not wipe the board: the 5 stays and the solve
        // finishes.
        Host.press(editor, "Clear");
        assertEquals(5, board.values[x][0]);
        Host.idle(editor);
        assertTrue(board.isSolved());
    }
}
