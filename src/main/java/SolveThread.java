/*
 * Runs a solve or check on a copy of the editor's board, off the UI thread. It then shows the
 * uniqueness code as an alert or copies the solved grid back. Errors are swallowed, and the
 * editor's solving flag is cleared and a repaint requested however the run ends.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SolveThread extends Thread {

	private boolean checkOnly;
	public final SudokuEditor owner;

	public SolveThread(SudokuEditor editor,
			boolean checkOnly) {
		owner = editor;
		this.checkOnly = checkOnly;
	}
	
	public final void run() {
		try {
			Board result = new Board(SudokuEditor.getBoard(owner));
			// Input digits become clues for the solve; markClues(0) afterwards resets every filled
			// cell's state to 0.
			result.markClues(Board.CLUE);
			int status = result.checkUniqueness(checkOnly);
			result.markClues(0);
			if (checkOnly) {
				Alert alert = null;
				switch (status) {
				case 0:
					alert = new Alert("Check Status",
							"Is solvable", null, AlertType.INFO);
					break;
				case 1:
					alert = new Alert("Check Status",
							"No unique solution", null, AlertType.ERROR);
					break;
				case 2:
					alert = new Alert("Check Status",
							"Not solvable", null, AlertType.ERROR);
					break;
				}
				AppContext.display.setCurrent(alert);
			} else {
				SudokuEditor.getBoard(owner).copyFrom(result);
			}
		} catch (Throwable e) {
		}
		SudokuEditor.setSolving(owner, false);
		owner.repaint();
	}
}
