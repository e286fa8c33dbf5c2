/*
 * Tests the screens around the record store: the editor's save dialog, the Saved Games list with
 * its play, edit, delete and new commands, and the Exit and Continue path. Games are put straight
 * into AppContext.storage with store, or as raw bytes with storeUnreadable, to check that a record
 * which lists but cannot be read leaves the current screen in place. Each test starts from
 * Host.start, so records from earlier tests may remain, and the list checks look only for their
 * own names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Saving under a name, the Saved Games list, auto-save and Continue. */
public class SavedGamesTest {
    /**
     * Saves a board-only game whose one number is topLeft at (0,0), with its state there left at
     * 0.
     */
    static void store(String name, int topLeft) {
        GameSession game = new GameSession();
        game.board.values[0][0] = topLeft;
        AppContext.storage.saveGame(name, game, false);
    }

    /** Adds a saved game record that ends after its name, so it lists but cannot be loaded. */
    static void storeUnreadable(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte('U');
        out.writeUTF(name);
        // Writes straight into the record store named Sudoku, bypassing saveGame.
        RecordStore.openRecordStore("Sudoku", true).addRecord(bytes.toByteArray(), 0, bytes.size());
    }

    @Test
    public void editorSavesUnderTheNameEntered() throws Exception {
        SudokuEditor editor = PlayTest.createNew();
        editor.keyPressed(Canvas.KEY_NUM5);
        Host.press(editor, "Save");
        TextBox dialog = (TextBox) Host.titled("Enter filename");
        // The first save has no name yet, so the dialog starts empty; the second save shows the
        // name already used.
        assertEquals("", dialog.getString());
        dialog.setString("mine");
        Host.press(dialog, "Save");
        assertSame(editor, Host.shown(SudokuEditor.class));
        // Saving names the editor, which shows the name in brackets in its title.
        assertEquals("Edit [mine]", editor.getTitle());
        assertEquals(5, AppContext.storage.loadGame("mine").board.values[0][0]);
        Host.press(editor, "Save");
        dialog = (TextBox) Host.titled("Enter filename");
        assertEquals("mine", dialog.getString());
        Host.press(dialog, "Cancel");
        // Cancel returns to the same editor without saving again.
        assertSame(editor, Host.shown(SudokuEditor.class));
    }

    @Test
    public void savedGamesPlaysEditsDeletesAndStartsNew() throws Exception {
        MainMenu menu = Host.start();
        store("first", 3);
        store("second", 4);
        Host.choose(menu, "Saved Games");
        SavedGamesList list = Host.shown(SavedGamesList.class);
        assertTrue(Arrays.asList(Host.entries(list)).containsAll(Arrays.asList("first", "second")));
        Host.choose(list, "first");
        BoardCanvas canvas = Host.shown(BoardCanvas.class);
        assertEquals("Sudoku [first]", canvas.getTitle());
        // The saved 3 had state 0, yet once played from the list it is a clue with state 1.
        assertEquals(1, AppContext.currentGame.board.states[0][0]);
        Host.press(canvas, "Back");
        assertSame(menu, Host.shown(MainMenu.class));

        Host.choose(menu, "Saved Games");
        list = Host.shown(SavedGamesList.class);
        Host.select(list, "second");
        Host.press(list, "Edit");
        assertEquals("Edit [second]", Host.shown(SudokuEditor.class).getTitle());
        assertEquals(4, AppContext.currentGame.board.values[0][0]);

        storeUnreadable("broken");
        Host.choose(menu, "Saved Games");
        list = Host.shown(SavedGamesList.class);
        Host.choose(list, "broken");
        // An unreadable entry keeps the list on screen instead of opening a board.
        assertSame(list, Host.current());
        Host.select(list, "first");
        Host.press(list, "Delete");
        assertFalse(Arrays.asList(Host.entries(list)).contains("first"));
        // Delete removes the entry from both the list and the store.
        assertFalse(AppContext.storage.hasGame("first"));
        Host.press(list, "New");
        SudokuEditor editor = Host.shown(SudokuEditor.class);
        assertEquals("Edit", editor.getTitle());
        assertEquals(0, AppContext.currentGame.board.values[0][0]);
        Host.press(editor, "Done");
        Host.choose(menu, "Saved Games");
        Host.press(Host.shown(SavedGamesList.class), "Back");
        assertSame(menu, Host.shown(MainMenu.class));
    }

    @Test
    public void exitSavesTheGameAndContinueBringsBoardAndStackBack() throws Exception {
        MainMenu menu = Host.start();
        store("named", 2);
        Host.choose(menu, "Saved Games");
        Host.choose(Host.shown(SavedGamesList.class), "named");
        BoardCanvas canvas = Host.shown(BoardCanvas.class);
        PlayTest.move(canvas, Canvas.RIGHT);
        canvas.keyPressed(Canvas.KEY_NUM7);
        Host.press(canvas, "Push");
        canvas.keyPressed(Canvas.KEY_NUM8);
        Host.press(canvas, "Back");
        Host.press(Host.shown(MainMenu.class), "Exit");
        // Exit wrote the board to the game it was loaded from, including the 8 entered after the
        // Push.
        assertEquals(8, AppContext.storage.loadGame("named").board.values[1][0]);

        Host.choose(Host.start(), "Continue");
        canvas = Host.shown(BoardCanvas.class);
        // Continue brings back the stack too: depth 1, and Pop gives back the 7.
        assertEquals("Sudoku [1]", canvas.getTitle());
        assertEquals(8, AppContext.currentGame.board.values[1][0]);
        Host.press(canvas, "Pop");
        assertEquals(7, AppContext.currentGame.board.values[1][0]);
        assertEquals(2, AppContext.currentGame.board.values[0][0]);

        Host.press(canvas, "Back");
        Host.press(Host.shown(MainMenu.class), "Exit");
        // Removes every record named savegame, so the unreadable one added below is the only one.
        for (GameSummary game : AppContext.storage.listGames()) {
            if (game.name.equals("savegame")) {
                AppContext.storage.deleteGame(game.recordId);
            }
        }
        storeUnreadable("savegame");
        menu = Host.start();
        Host.choose(menu, "Continue");
        // With that record unreadable, Continue leaves the menu shown.
        assertSame(menu, Host.current());
        Host.press(menu, "Exit");
        // Exit ends the MIDlet, so the emulator holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(AppContext.midlet));
    }
}
