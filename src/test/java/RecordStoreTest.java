/*
 * Exercises AppContext.storage directly, once Host.start has set it up. One test saves a game with
 * and without its undo stack and loads both back. The other checks that a second save under the
 * same name replaces the first record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved-game rules beneath saving, Saved Games and Continue. */
public class RecordStoreTest {
    @Test
    public void sessionKeepsBoardAndStackAndANamedEntryTheBoardAlone() throws Exception {
        Host.start();
        GameSession game = new GameSession();
        game.board.values[0][0] = 1;
        game.board.states[0][0] = 1;
        game.pushState();
        game.board.values[1][0] = 2;
        game.pushState();
        game.board.values[2][0] = 3;
        // true keeps the two pushed copies along with the board; false stores the board alone.
        AppContext.storage.saveGame("with stack", game, true);
        AppContext.storage.saveGame("board alone", game, false);

        GameSession read = AppContext.storage.loadGame("with stack");
        assertArrayEquals(game.board.values, read.board.values);
        assertArrayEquals(game.board.states, read.board.states);
        assertEquals(2, read.stackDepth());
        read.popState();
        // The first pop gives the board of the second push, with column 0 holding just the 1 and a
        // 2 at (1,0); the second pop gives the board from before the 2 was written.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0}, read.board.values[0]);
        assertEquals(2, read.board.values[1][0]);
        read.popState();
        assertEquals(0, read.board.values[1][0]);

        read = AppContext.storage.loadGame("board alone");
        assertArrayEquals(game.board.values, read.board.values);
        assertEquals(0, read.stackDepth());
    }

    @Test
    public void savingANameTwiceKeepsOneRecord() throws Exception {
        Host.start();
        GameSession game = new GameSession();
        AppContext.storage.saveGame("twice", game, false);
        game.board.values[4][4] = 9;
        AppContext.storage.saveGame("twice", game, false);
        int count = 0;
        for (GameSummary summary : AppContext.storage.listGames()) {
            count += summary.name.equals("twice") ? 1 : 0;
        }
        assertEquals(1, count);
        // The one record left holds the later save, with its 9.
        assertEquals(9, AppContext.storage.loadGame("twice").board.values[4][4]);
    }
}
