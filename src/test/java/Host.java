import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Main in MicroEmulator's headless mode, with record stores in memory, and hands the tests
 * the screens it shows. The emulator is created once per JVM; each start after the first is the
 * same emulator starting the MIDlet again, so the record store stays.
 */
final class Host {
    private static boolean created;

    /** Starts Main and returns the main menu it shows. */
    static synchronized MainMenu start() throws Exception {
        Displayable before = current();
        if (!created) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
            created = true;
        } else {
            Field instance = Common.class.getDeclaredField("instance");
            instance.setAccessible(true);
            ((Common) instance.get(null)).initMIDlet(true);
        }
        until(() -> current() instanceof MainMenu && current() != before);
        return (MainMenu) current();
    }

    static Displayable current() {
        return AppContext.display == null ? null : AppContext.display.getCurrent();
    }

    /** Waits until the screen shown is of the given type. */
    static <T> T shown(Class<T> type) {
        until(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Waits until the screen shown has this title. */
    static Displayable titled(String title) {
        until(() -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    private static Alert lastAlert;

    /** Waits for an alert other than the last one read and returns its text. */
    static String alert() {
        until(() -> current() instanceof Alert && current() != lastAlert);
        lastAlert = (Alert) current();
        return lastAlert.getString();
    }

    /** Waits until a board canvas or editor takes keys again: its busyState is 0, or its solving false. */
    static void idle(Displayable screen) {
        until(() -> {
            try {
                Field busy = screen.getClass().getDeclaredField(screen instanceof BoardCanvas ? "busyState" : "solving");
                busy.setAccessible(true);
                return busy.get(screen).equals(screen instanceof BoardCanvas ? (Object) 0 : (Object) false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; shown: " + current());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The command with this label that the screen offers, or null. */
    static Command command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    /** Gives the screen's command with this label to the screen's own listener, as the host does. */
    static void press(Displayable screen, String label) throws Exception {
        Command command = command(screen, label);
        if (command == null) {
            throw new AssertionError(screen.getTitle() + " offers no " + label);
        }
        ((CommandListener) screen).commandAction(command, screen);
    }

    /** Highlights the list entry with this text. */
    static void select(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError(list.getTitle() + " has no " + entry);
    }

    /** Selects the list entry with this text, as the phone's select key does. */
    static void choose(List list, String entry) {
        select(list, entry);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
    }

    static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }
}
