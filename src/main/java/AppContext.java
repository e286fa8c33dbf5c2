import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 Container class for static variables available to all. 
 */
public final class AppContext {
    /**
     Main MIDLet instance
     */
    public static MIDlet midlet;
    /**
     Display to draw onto
     */
    public static Display display;
    /**
     Main record store
     */
    public static SudokuRecordStore storage;
    /**
     Game session represents userdefined puzzle and its solution,
     stack of pushed values and game name (if any).
     */
    public static GameSession currentGame;

    public static Random random = new Random();

    /**
     Get random integer between 0 and limit, inclusive.
     */
    public static final int randomUpTo(int limit) {
	// A zero or negative limit always gives 0.
	if (limit <= 0) {
	    return 0;
	}
	// The remainder by limit + 1 makes limit itself reachable: limit 8 gives 0 to 8.
	return Math.abs(random.nextInt()) % (limit + 1);
    }
}
