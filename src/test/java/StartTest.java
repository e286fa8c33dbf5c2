/*
 * Tests what happens at start and on the main menu. Exit auto-saves and ends the MIDlet, and the
 * menu lists Continue after an Exit but not after a wiped store. A store holding a bad record is
 * emptied at start. Help and About each return to the same menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start and main menu, Exit, Help, About and the store check at start. */
public class StartTest {
    @Test
    public void exitSavesAndEndsAndTheNextStartOffersContinue() throws Exception {
        MainMenu menu = Host.start();
        assertEquals("Sudoku Main Menu", menu.getTitle());
        Host.press(menu, "Exit");
        assertNull(MIDletBridge.getMIDletContext(AppContext.midlet));
        // Exit stores the game as savegame, and the next start lists Continue first.
        assertTrue(AppContext.storage.hasGame("savegame"));
        assertArrayEquals(new String[] {"Continue", "New Game", "Saved Games", "Help", "About"},
                Host.entries(Host.start()));
    }

    @Test
    public void storeWithAnUnknownRecordOrABadHeaderStartsEmpty() throws Exception {
        Host.start();
        // Two bad records, each added in turn after a good saved game.
        byte[][] bad = {{'X', 0}, {'B', 0, 0, 0, 1}};
        for (byte[] record : bad) {
            AppContext.storage.saveGame("kept?", new GameSession(), false);
            RecordStore store = RecordStore.openRecordStore("Sudoku", true);
            store.addRecord(record, 0, record.length);
            MainMenu menu = Host.start();
            // Start empties the whole store, the good game included, and with nothing saved
            // Continue is not offered.
            assertEquals(0, RecordStore.openRecordStore("Sudoku", true).getNumRecords());
            assertArrayEquals(new String[] {"New Game", "Saved Games", "Help", "About"}, Host.entries(menu));
        }
    }

    @Test
    public void helpShowsTheBuiltInTextAndBackReturns() throws Exception {
        MainMenu menu = Host.start();
        Host.choose(menu, "Help");
        Form help = Host.shown(HelpForm.class);
        // The help text sits in the form's first item.
        assertTrue(((StringItem) help.get(0)).getText().startsWith("The goal of Sudoku is to place numbers"));
        Host.press(help, "Back");
        assertEquals(menu, Host.shown(MainMenu.class));
    }

    @Test
    public void aboutShowsTheCreditsAndBackReturns() throws Exception {
        MainMenu menu = Host.start();
        Host.choose(menu, "About");
        Form about = Host.shown(AboutForm.class);
        // The credits sit in the form's first item, starting with the game's name.
        assertTrue(((StringItem) about.get(0)).getText().startsWith("Sudoku Game\n"));
        Host.press(about, "Back");
        assertEquals(menu, Host.shown(MainMenu.class));
    }
}
