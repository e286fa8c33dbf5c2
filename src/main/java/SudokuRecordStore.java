/*
 * Persists Sudoku games in a MIDP record store named "Sudoku". Each game is one record: the tag
 * byte 'U', then a UTF name, then the session data; an optional header record starts with 'B'. The
 * constructor opens the store and, if any record has an unknown tag or a present header fails its
 * check, deletes and recreates the store empty. Name lookups scan records through a filter that
 * decodes tag and name. saveGame uses that lookup to overwrite or append, and the loaders read the
 * same layout back into a GameSession.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class SudokuRecordStore
{
   /**
    * Set by the constructor and stays null if opening throws; every later method then lands in its
    * catch block and reports failure as false, null or -1.
    */
   private RecordStore m_RecordStore = null;
//===========================================================================
   public SudokuRecordStore()
   {
      try {
         m_RecordStore = RecordStore.openRecordStore("Sudoku",true);
         boolean invalid = false;
         // Any record without a recognised tag marks the whole store for wiping.
         if (allRecordsValid() != true) { invalid = true; }
         int header = findHeaderRecord();
         // A missing header is accepted; only a header that exists but fails isHeaderValid
         // invalidates the store.
         if (header != -1) {
            if (isHeaderValid() != true) invalid = true;
         }
         if (invalid) {
            System.out.println("RECORD STORE DELETED");
            // The store is closed first because deleteRecordStore refuses to delete a store that
            // is still open.
            m_RecordStore.closeRecordStore();
            RecordStore.deleteRecordStore("Sudoku");
            // Reopening with create set to true leaves m_RecordStore pointing at a live, empty
            // store.
            m_RecordStore = RecordStore.openRecordStore("Sudoku",true);
            allRecordsValid();
         }
      }
      catch (Throwable t)
      {
      }
   }
//===========================================================================
   public final boolean isHeaderValid()
   {
      try {
         int header = findHeaderRecord();
         if (header == -1) return false;
         byte buf[] = m_RecordStore.getRecord(header);
         if (buf == null) return false;
         ByteArrayInputStream bis = new ByteArrayInputStream(buf);
         DataInputStream dis = new DataInputStream(bis);
         // readByte returns a signed byte, which is compared against the character code of the
         // tag.
         int recordID = dis.readByte();
         if (recordID != 'B') return false;
         int version = dis.readInt();
         // After the tag, the header must carry exactly this 32-bit value; any other value makes
         // it invalid.
         if (version != 0xDEADBEEF) return false;
         dis.close();
         return true;
      }
      catch (Throwable t)
      {
         return false;
      }
   }
//===========================================================================
public final boolean hasGame(String gameName)
{
   int recordID = findGameRecord(gameName);
   if (recordID != -1) return true;
   return false;
}
//===========================================================================
private boolean allRecordsValid()
{
   try {
      final int numRecords = m_RecordStore.getNumRecords();
      if (numRecords == 0) return true;
      RecordFilter rf = new RecordFilter() {
        public final boolean matches(byte rec[])
        {
           // The length check requires at least one byte after the tag, so a one-byte or empty
           // record counts as invalid.
           if ((rec.length > 1)&&((rec[0] == 'U')||(rec[0] == 'B')))
           {
              return true;
           }
           return false;
        }
      };
      RecordEnumeration re = m_RecordStore.enumerateRecords(rf,null,false);
      final int count = re.numRecords();
      // Compares filtered records against all records: with 5 records of which one is untagged, 4
      // differs from 5 and the result is false.
      if (count != numRecords) return false;
      return true;
   } catch (Throwable t)
   {
      return false;
   }
}
//===========================================================================
   public final GameSummary[] listGames()
   {
      try {
         RecordFilter rf = new RecordFilter() {
           public final boolean matches(byte rec[])
           {
              if ((rec.length > 1)&&(rec[0] == 'U'))
              {
                 return true;
              }
              return false;
           }
         };
         // With a null comparator, entries come back in the enumeration's own order, not sorted by
         // name or id.
         RecordEnumeration re = m_RecordStore.enumerateRecords(rf, null, false);
         final int numGames = re.numRecords();
         GameSummary gameList[] = new GameSummary[numGames];
         for (int i = 0; i < gameList.length; i++) {
            final int gameRecordID = re.nextRecordId();
            byte buf[] = m_RecordStore.getRecord(gameRecordID);
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bis);
            byte byRecID = dis.readByte();
            // If any record fails to decode, the whole result is null rather than a partial list.
            if (byRecID != 'U') return null;
            gameList[i] = new GameSummary();
            gameList[i].name = dis.readUTF();
            gameList[i].recordId = gameRecordID;
         }
         return gameList;
      } catch (Throwable t) {
         return null;
      }
   }
//===========================================================================
   public final boolean deleteGame(int recordID)
   {
      try {
         m_RecordStore.deleteRecord(recordID);
         return true;
      } catch (Throwable t) {
         return false;
      }
   }
//===========================================================================
   public final GameSession loadGame(String gameName)
   {
      int gameRecordID = findGameRecord(gameName);
      // A result of -1 means no 'U' record carries that name.
      if (gameRecordID == -1) return null;
      return loadGameById(gameRecordID);
   }
//===========================================================================
   public final GameSession loadGameById(int gameRecordID)
   {
      try {
         byte buf[] = m_RecordStore.getRecord(gameRecordID);
         ByteArrayInputStream bis = new ByteArrayInputStream(buf);
         DataInputStream dis = new DataInputStream(bis);
         byte byRecID = dis.readByte();
         if (byRecID != 'U') return null;
         GameSession gs = new GameSession();
         gs.gameName = dis.readUTF();
         gs.readState(dis);
         return gs;
      } catch (Throwable t) {
         return null;
      }
   }
//===========================================================================
   public final boolean saveGame(String gameName, GameSession gs, boolean writeStack)
   {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeByte('U');
         // When gameName is null, the session's own name is stored as the record's name.
         dos.writeUTF((gameName == null) ? gs.gameName : gameName);
         // writeStack selects which GameSession serialisation follows the name.
         if (writeStack) {
            gs.writeStack(dos);
         } else {
            gs.writeBoard(dos);
         }
         byte gameDat[] = bos.toByteArray();
         dos.close();
         // The lookup runs after serialising; a record with the same name is overwritten in place
         // and keeps its ID, otherwise a new record is appended.
         int recordID = findGameRecord(gameName);
         if (recordID != -1) {
            m_RecordStore.setRecord(recordID, gameDat, 0, gameDat.length);
         } else {
            m_RecordStore.addRecord(gameDat, 0, gameDat.length);
         }
         return true;
      } catch (Throwable t) {
         return false;
      }
   }
//===========================================================================
   private int findHeaderRecord()
   {
      int recordID = -1;
      try {
         RecordFilter rf = new RecordFilter() {
           public final boolean matches(byte rec[])
           {
              if ((rec.length > 1)&&(rec[0] == 'B'))
              {
                 return true;
              }
              return false;
           }
         };
         RecordEnumeration re = m_RecordStore.enumerateRecords(rf, null, false);
         // nextRecordId throws when nothing matches, which is caught and leaves -1. When several
         // records match, the first one enumerated wins.
         recordID = re.nextRecordId();
      } catch (Throwable t) {
      }
      return recordID;
   }
//===========================================================================
   private int findGameRecord(final String name)
   {
      int recordID = -1;
      try {
         RecordFilter rf = new RecordFilter() {
           // Captures the searched name for the filter. A record too short to decode fails inside
           // matches and simply counts as non-matching.
           private String targetName = name;
           public final boolean matches(byte rec[])
           {
              ByteArrayInputStream bis = new ByteArrayInputStream(rec);
              DataInputStream dis = new DataInputStream(bis);
              try {
                 byte byRecID = dis.readByte();
                 if (byRecID != 'U') return false;
                 String gameName = dis.readUTF();
                 if (targetName.equals(gameName) == true) return true;
                 return false;
              } catch (Throwable t) {
              }
              return false;
           }
         };
         RecordEnumeration re = m_RecordStore.enumerateRecords(rf, null, false);
         recordID = re.nextRecordId();
      } catch (Throwable t) {
      }
      return recordID;
   }
}
