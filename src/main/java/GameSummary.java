/**
 Name and record ID of one saved game, as listed by SudokuRecordStore.listGames.
 */
public final class GameSummary {
    public String name;
    public int recordId;
}
