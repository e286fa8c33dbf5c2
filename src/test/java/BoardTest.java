/*
 * Checks the Board model directly, without the emulator: the clash test on single cells,
 * checkUniqueness giving 0 for one solution, 1 for several and 2 for none while it fills the
 * board, and solve on an empty board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that play rests on: the clash rule, the solver's three outcomes and the generator. */
public class BoardTest {
    @Test
    public void aNumberClashesWithItsTwinInRowColumnOrBoxOnly() {
        Board board = new Board();
        // (0,0) shares no row, column or 3x3 box with (4,4), so neither 5 clashes yet, and an
        // empty cell such as (1,1) passes too.
        board.values[4][4] = 5;
        board.values[0][0] = 5;
        assertTrue(board.isCellValid(4, 4));
        assertTrue(board.isCellValid(1, 1));
        // Twins of (4,4) in its row (same second index), its column (same first index) and its
        // box; each is set back to 0 so the next is tested alone.
        int[][] twins = {{8, 4}, {4, 0}, {3, 5}};
        for (int[] twin : twins) {
            board.values[twin[0]][twin[1]] = 5;
            assertFalse(board.isCellValid(4, 4));
            assertFalse(board.isCellValid(twin[0], twin[1]));
            board.values[twin[0]][twin[1]] = 0;
        }
        // A different number in the same box is no clash.
        board.values[3][5] = 6;
        assertTrue(board.isCellValid(4, 4));
    }

    @Test
    public void solverFindsAGeneratedHardPuzzleUniqueAndTellsSeveralOrNone() {
        Board puzzle = new Board();
        puzzle.generate(2);
        Board unique = new Board(puzzle);
        assertEquals(0, unique.checkUniqueness(false));
        assertTrue(unique.isSolved());
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (puzzle.values[x][y] > 0) {
                    assertEquals(puzzle.values[x][y], unique.values[x][y]);
                    assertEquals(1, unique.states[x][y]);
                } else {
                    assertEquals(2, unique.states[x][y]);
                }
            }
        }

        Board several = new Board();
        several.values[0][0] = 5;
        assertEquals(1, several.checkUniqueness(false));
        assertTrue(several.isSolved());

        int x = 0;
        while (puzzle.values[x][0] != 0) {
            x++;
        }
        // The first empty top-row cell gets a number other than its solution, for example 9
        // becomes 1 and 4 becomes 5, so the puzzle can no longer be solved.
        puzzle.values[x][0] = unique.values[x][0] % 9 + 1;
        assertEquals(2, new Board(puzzle).checkUniqueness(false));

        // A failed branch used to leave its guesses behind, so about a third of these failed.
        for (int i = 0; i < 30; i++) {
            assertTrue(new Board().solve());
        }
    }
}
