/*
 * Holds a 9x9 sudoku grid as two parallel arrays indexed [column][row]: digits, with 0 or less
 * meaning empty, and a state per cell. isCellValid and isSolved underlie everything else.
 * collectCandidates tests each digit against them, propagate repeats single-candidate and
 * single-place deductions, solve adds randomized backtracking, and searchSolutions looks for up to
 * two solutions for checkUniqueness. generate builds a puzzle by solving an empty board, then
 * clearing cells that propagation alone can refill. load and save share one byte layout, and
 * paintBoard draws the grid on a MIDP canvas.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Board {
	final static int SIZE = 9;

	/**
	 * State value for a given digit; clue cells are drawn black and survive clearEditable.
	 */
	final static int CLUE = 1;

	/**
	 * Indexed values[x][y], with x the column and y the row; 1..9 are digits and anything at or
	 * below 0 counts as empty.
	 */
	public int[][] values;
	/**
	 * Same indexing: 0 is editable, CLUE is a given, and checkUniqueness sets 2 on cells whose
	 * digit differs from the input.
	 */
	public int[][] states;

	public Board() {
		values = new int[SIZE][SIZE];
		states = new int[SIZE][SIZE];
	}

	/**
	 * Copy constructor; a null source leaves an empty board.
	 */
	public Board(Board source) {
		this();
		if (source != null)
			copyFrom(source);
	}

	/**
	 * Removes 35 + 9*level digits, so level 2 removes 53 of 81 and leaves 28 clues. Each removal
	 * tries up to 100 random cells, and runs out of attempts discard the whole grid and start
	 * over.
	 */
	public final void generate(int level) {
		boolean success = false;

		while (!success) {
			int toRemove = 35 + level * SIZE;
			Board scratch = new Board();
			// scratch starts empty, so solve yields a random complete grid.
			scratch.solve();
			copyFrom(scratch);
			success = true;
			while (success && toRemove-- > 0) {
				int attempts = 100;
				while (attempts-- > 0) {
					int x = AppContext.randomUpTo(SIZE - 1);
					int y = AppContext.randomUpTo(SIZE - 1);
					if (values[x][y] <= 0)
						continue;
					// The trial runs on scratch, so this board loses a digit only once the check
					// passes.
					scratch.copyFrom(this);
					scratch.values[x][y] = 0;
					scratch.propagate();
					// only remove the number if the puzzle stays solvable by propagation
					if (scratch.isSolved()) {
						values[x][y] = 0;
						break;
					}
				}
				if (attempts <= 0)
					success = false;
			}
			if (!success)
				System.out.println("FAILED! Had " + (toRemove + 1)
						+ " numbers left to remove!");
		}
		// Every digit still on the board becomes a given.
		markClues(CLUE);
	}

	/**
	 * Copies both arrays cell by cell; source must be non-null.
	 */
	public final void copyFrom(Board source) {
		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				values[j][i] = source.values[j][i];
				states[j][i] = source.states[j][i];
			}
	}

	/**
	 * Reads the layout written by save: marker byte 85, then 81 value/state byte pairs in row
	 * order. A wrong marker returns false after one byte, with the board untouched.
	 */
	public final boolean load(DataInputStream in)
			throws IOException {
		if (in.readByte() != 85)
			return false;
		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				values[j][i] = in.readByte();
				states[j][i] = in.readByte();
			}
		return true;
	}

	/**
	 * Compares the digit at (x, y) with the rest of its row, column and 3x3 box, skipping the cell
	 * itself; an empty cell always passes. For x = 5, y = 7 the box starts at (3, 6).
	 */
	public final boolean isCellValid(int x, int y) {
		int value = values[x][y];
		if (value <= 0)
			return true;
		for (int j = 0; j < SIZE; j++) {
			int inRow = values[j][y];
			int inColumn = values[x][j];
			if ((j != x) && (inRow == value))
				return false;
			if ((j != y) && (inColumn == value))
				return false;
		}
		int boxX = (x / 3) * 3;
		int boxY = (y / 3) * 3;
		for (int dy = 0; dy < 3; dy++) {
			int cellY = boxY + dy;
			for (int dx = 0; dx < 3; dx++) {
				int cellX = boxX + dx;
				if ((cellX == x) && (cellY == y))
					continue;
				if (values[cellX][cellY] == value)
					return false;
			}
		}
		return true;
	}

	/**
	 * True only when every cell holds a digit above 0 and none conflicts.
	 */
	public final boolean isSolved() {
		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				if (values[j][i] <= 0)
					return false;
				if (!isCellValid(j, i))
					return false;
			}
		return true;
	}

	/**
	 * Randomized backtracking: propagate, then branch on the first empty cell, trying its candidates
	 * in shuffled order with a recursive call. generate uses it on an empty board to
	 * get a random full grid.
	 */
	public final boolean solve() {
		// Local rather than the shared buffer, since the recursive calls below would overwrite it
		// mid-loop.
		int[] candidates = new int[SIZE];
		boolean progressed = false;
		do {
			progressed = false;
			propagate();
			if (isSolved())
				return true;
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					int count = collectCandidates(x, y, candidates);
					// Skips filled cells. An empty cell with no candidates can never be filled, so
					// the call fails.
					if (count <= 0) {
						if (values[x][y] == 0)
							return false;
						continue;
					}
					// shuffle the candidates
					for (int s = 0; s < SIZE; s++) {
						// Nine random swaps, all among the first count entries.
						int first = AppContext.randomUpTo(count - 1);
						int second = AppContext.randomUpTo(count - 1);
						int tmp = candidates[first];
						candidates[first] = candidates[second];
						candidates[second] = tmp;
					}
					boolean placed = false;
					// A failed branch leaves what its propagation filled, so the board is put back
					// before the next candidate.
					Board saved = new Board(this);
					for (int c = 0; c < count; c++) {
						values[x][y] = candidates[c];
						// Recurses on this same board; on success the grid is full, and the next
						// pass of the outer loop returns true at isSolved.
						if (solve()) {
							progressed = true;
							placed = true;
							break;
						}
						copyFrom(saved);
					}
					// Only the first empty cell is branched on; if no candidate leads to
					// a solution, the board is already put back and the call fails.
					if (placed)
						break;
					return false;
				}
				if (progressed)
					break;
			}
		} while (progressed);
		// Reached only when every cell is filled but some conflict, so this returns false.
		return isSolved();
	}

	/**
	 * Collects results for searchSolutions: a copy of the first solution, and unique cleared when
	 * a second turns up.
	 */
	private static final class UniquenessCheck {

		public boolean unique = true;
		public Board solution = null;

		public final void recordSolution(Board board) {
			if (solution == null)
				solution = new Board(board);
			else
				unique = false;
		}

		public final boolean hasSolution() {
			return solution != null;
		}
	}

	// Returns true once a second solution has been found.
	private boolean searchSolutions(UniquenessCheck check) {
		// Deductions come first, so branching starts only at cells propagation cannot settle; this
		// writes into this board itself.
		propagate();
		boolean found = false;
		int y = 0;
		int x = 0;
		for (int row = 0; row < SIZE; row++) {
			for (x = 0; x < SIZE; x++)
				if (values[x][row] == 0) {
					found = true;
					y = row;
					break;
				}
			if (found)
				break;
		}
		// A full grid may still conflict, since propagate skips cells with no candidates instead
		// of failing.
		if (!found) {
			if (!isSolved())
				return false;
			check.recordSolution(this);
			if (check.unique)
				return false;
			return true;
		}
		// Copied out of the shared buffer, because the recursive calls reuse it.
		int[] candidates = candidatesFor(x, y);
		for (int k = 0; k < candidates.length; k++) {
			values[x][y] = candidates[k];
			// Each branch works on its own copy, so only the branching cell needs resetting here.
			Board branch = new Board(this);
			if (branch.searchSolutions(check))
				return true;
		}
		values[x][y] = 0;
		return false;
	}

	/**
	 * Shared by every Board as scratch space for candidate lists; callers must read it before the
	 * next collectCandidates call fills it again.
	 */
	private static int[] candidateBuffer = new int[SIZE];

	private int[] candidatesFor(int x, int y) {
		int count = collectCandidates(x, y, candidateBuffer);
		int[] candidates = new int[count];
		System.arraycopy(candidateBuffer, 0, candidates, 0, count);
		return candidates;
	}

	// 0: unique solution, 1: more than one solution, 2: no solution
	private int computeUniqueness() {
		UniquenessCheck check = new UniquenessCheck();
		searchSolutions(check);
		if (!check.hasSolution())
			return 2;
		// The first solution found replaces the board; with no solution the board keeps what the
		// top-level propagate filled.
		copyFrom(check.solution);
		if (check.unique)
			return 0;
		return 1;
	}

	public final int getUniqueness() {
		return computeUniqueness();
	}

	/**
	 * Solves a copy and returns its 0/1/2 code. Without keepInput the board takes the solved
	 * digits; with it, input digits stay and empty input cells stay empty. Either way, cells the
	 * solver changed get state 2.
	 */
	public final int checkUniqueness(boolean keepInput) {
		int x;
		Board solved = new Board();
		solved.copyFrom(this);
		int result = solved.getUniqueness();
		for (int y = 0; y < SIZE; y++)
			for (x = 0; x < SIZE; x++) {
				// mark cells the solver changed
				if (values[x][y] != solved.values[x][y])
					solved.states[x][y] = 2;
				if (!keepInput)
					continue;
				if (values[x][y] == 0)
					solved.values[x][y] = 0;
				if (solved.states[x][y] != 2)
					continue;
				solved.values[x][y] = values[x][y];
			}
		copyFrom(solved);
		return result;
	}

	/**
	 * Empties every non-clue cell and resets its state to 0. Returns how many of those held a
	 * digit, e.g. 3 entered digits on a board of 30 clues gives 3.
	 */
	public final int clearEditable() {
		int i = 0;
		for (int j = 0; j < SIZE; j++)
			for (int k = 0; k < SIZE; k++)
				if (states[k][j] != CLUE) {
					if (values[k][j] > 0)
						i++;
					values[k][j] = 0;
					states[k][j] = 0;
				}
		return i;
	}

	/**
	 * Empty cells keep their state; markClues(0) turns all givens back into editable cells.
	 */
	public final void markClues(int state) {
		for (int j = 0; j < SIZE; j++)
			for (int k = 0; k < SIZE; k++) {
				if (values[k][j] == 0)
					continue;
				states[k][j] = state;
			}
	}

	/**
	 * writeByte keeps only the low 8 bits, which is enough for values 0..9 and states 0..2.
	 */
	public final boolean save(DataOutputStream out)
			throws IOException {
		out.writeByte(85);
		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				out.writeByte(values[j][i]);
				out.writeByte(states[j][i]);
			}
		return true;
	}

	/**
	 * Repeats until a full pass changes nothing: a cell with one candidate takes it, and a digit
	 * that fits only one empty cell of a row, column or box goes there. Each change fills an empty
	 * cell, so there are at most 81 fills.
	 */
	private void propagate() {
		boolean changed = false;
		do {
			changed = false;
			// cells with a single candidate
			for (int y = 0; y < SIZE; y++)
				for (int x = 0; x < SIZE; x++) {
					int count = collectCandidates(x, y, candidateBuffer);
					if (count != 1)
						continue;
					values[x][y] = candidateBuffer[0];
					changed = true;
				}
			// values with a single place in a row
			for (int y = 0; y < SIZE; y++)
				for (int value = 1; value <= SIZE; value++) {
					// The digit is written into each empty cell of the row and the cell is then
					// restored; a digit already in the row fits nowhere, giving 0 places.
					int lastX = -1;
					int places = 0;
					for (int x = 0; x < SIZE; x++) {
						if (values[x][y] > 0)
							continue;
						values[x][y] = value;
						if (isCellValid(x, y)) {
							lastX = x;
							places++;
						}
						values[x][y] = 0;
					}
					if (places != 1)
						continue;
					values[lastX][y] = value;
					changed = true;
				}
			// values with a single place in a column
			for (int x = 0; x < SIZE; x++)
				for (int value = 1; value <= SIZE; value++) {
					int lastY = -1;
					int places = 0;
					for (int y = 0; y < SIZE; y++) {
						if (values[x][y] > 0)
							continue;
						values[x][y] = value;
						if (isCellValid(x, y)) {
							lastY = y;
							places++;
						}
						values[x][y] = 0;
					}
					if (places != 1)
						continue;
					values[x][lastY] = value;
					changed = true;
				}
			// values with a single place in a 3x3 box
			for (int boxY = 0; boxY < SIZE; boxY += 3)
				for (int boxX = 0; boxX < SIZE; boxX += 3)
					for (int value = 1; value <= SIZE; value++) {
						int lastX = -1;
						int lastY = -1;
						int places = 0;
						for (int y = boxY; y < boxY + 3; y++)
							for (int x = boxX; x < boxX + 3; x++) {
								if (values[x][y] > 0)
									continue;
								values[x][y] = value;
								if (isCellValid(x, y)) {
									lastX = x;
									lastY = y;
									places++;
								}
								values[x][y] = 0;
							}
						if (places != 1)
							continue;
						values[lastX][lastY] = value;
						changed = true;
					}
		} while (changed);
	}

	/**
	 * Writes each digit 1..9 into the cell, keeps those isCellValid accepts (stored in order when
	 * candidates is non-null), then resets the cell to 0. A filled cell returns 0. A cell whose
	 * row, column and box hold 1 to 7 yields {8, 9} and 2.
	 */
	private int collectCandidates(int x, int y,
			int[] candidates) {
		if (values[x][y] > 0)
			return 0;
		int i = 0;
		for (int j = 1; j <= SIZE; j++) {
			values[x][y] = j;
			if (!isCellValid(x, y))
				continue;
			if (candidates != null)
				candidates[i] = j;
			i++;
		}
		values[x][y] = 0;
		return i;
	}

	/**
	 * Cells are sized from the smaller screen side and the grid is centered: a 176x208 canvas
	 * gives (176 - 4) / 9 = 19-pixel cells, a 171-pixel grid, left 2 and top 18. Clues are black,
	 * conflicting digits dark red, all others blue.
	 */
	public final void paintBoard(Graphics graphics, Canvas canvas,
			int cursorX, int cursorY) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, width, height);
		// The 4 pixels held back leave room for the outer thick lines, which reach one pixel past
		// the grid.
		int available = Math.min(width, height) - 4;
		int cell = available / SIZE;
		int gridSize = cell * SIZE;
		int left = (width - gridSize) / 2;
		int top = (height - gridSize) / 2;
		int cellY = top;
		for (int row = 0; row < SIZE; row++) {
			int cellX = left;
			for (int col = 0; col < SIZE; col++) {
				if ((col == cursorX) && (row == cursorY)) {
					graphics.setColor(0xFFA0F0C0);
					graphics.fillRect(cellX, cellY, cell, cell);
				}
				int value = values[col][row];
				int color = 0xFF3040FF;
				if (!isCellValid(col, row))
					color = 0xFFBB0000;
				if (states[col][row] == CLUE)
					color = 0;
				if (value > 0) {
					char c = (char) ('0' + value);
					int textX = cellX + (cell - font.charWidth(c)) / 2;
					int textY = cellY + (cell - font.getHeight()) / 2;
					// Small cells use a fixed offset instead of centering the digit.
					if (cell <= 12) {
						textX = cellX + 3;
						textY = cellY + 2;
					}
					// State 2 draws a red rounded frame around the digit.
					if (states[col][row] == 2) {
						graphics.setColor(255, 0, 0);
						graphics.drawRoundRect(textX - 2, textY - 1, 4
								+ font.charWidth(c), 2 + font
								.getHeight(), 4, 4);
					}
					graphics.setColor(color);
					graphics.drawChar(c, textX, textY, Graphics.TOP | Graphics.LEFT);
				}
				cellX += cell;
			}
			cellY += cell;
		}
		int offset = 0;
		// Ten lines each way, one per cell edge including both borders.
		for (int line = 0; line <= SIZE; line++) {
			int lineX = left + offset;
			int lineY = top + offset;
			graphics.setColor(0);
			// every third line is drawn thicker
			boolean thick = line % 3 == 0;
			graphics.drawLine(left, lineY, left + gridSize, lineY);
			if (thick) {
				graphics.drawLine(left, lineY - 1, left + gridSize, lineY - 1);
				graphics.drawLine(left, lineY + 1, left + gridSize, lineY + 1);
			}
			graphics.drawLine(lineX, top, lineX, top + gridSize);
			if (thick) {
				graphics.drawLine(lineX - 1, top, lineX - 1, top + gridSize);
				graphics.drawLine(lineX + 1, top, lineX + 1, top + gridSize);
			}
			offset += cell;
		}
	}
}
