/*
 * Stores and loads the game's data in MIDP record stores: settings, a saved game session, a
 * preplaylist store, a folder list, single-player and multiplayer high score tables, and teams.
 * Each public method opens a store by name and works on fixed record ids through three shared
 * helpers, setRecordData, addRecordData and readRecordData, which turn a Saveable into bytes or
 * back with writeState/writeExtra and readState/readExtra over Data streams. Most methods return a
 * byte status, 1 for success and negative for failure; addHighScore returns a new record id
 * instead. Several stores are opened without create, so their creating method must run first:
 * loadSettings, saveSession, savePrePlaylist and initFolderList lay down the record ids the other
 * calls overwrite.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Every member except getInstance's instance is static, so all calls work directly on the record
 * stores and the only shared in-memory state is insertIndex.
 */
public final class SaveManager {

    /**
     * Record store names, looked up on each call. The three multiplayer stores hold one high score
     * set each for two, three and four players, picked by a count of 2, 3 or 4 in the methods that
     * open them.
     */
    private static final String SETTINGS_STORE = "Settings";
    private static final String ROSTER_STORE = "Team";
    private static final String SESSION_STORE = "GameSession";
    private static final String HIGHSCORE_STORE = "HighScores";
    private static final String HIGHSCORE_STORE_2P = "highscoreMP_2Player";
    private static final String HIGHSCORE_STORE_3P = "highscoreMP_3Player";
    private static final String HIGHSCORE_STORE_4P = "highscoreMP_42Player";
    private static final String PLAYLIST_STORE = "PrePlaylist";
    private static final String FOLDER_STORE = "FolderList";

    // Status codes: 1 = success, -3 = record store error, -4 = record store full
    private static final byte OUT_OF_SPACE = -4;

    /**
     * Minimum free bytes addTeam requires before it writes a team. Below this it returns
     * OUT_OF_SPACE and writes nothing.
     */
    private static final int ROSTER_RECORD_SIZE = 120;
    /**
     * Every status variable starts at this value and changes only on failure, so callers test
     * either ret == WRITE_SUCCESS or ret <= 0.
     */
    private static final int WRITE_SUCCESS = 1;

    /**
     * Record id where the latest insertHighScore wrote its new entry. It keeps its old value when
     * the score ranks below all five slots of the table, or when an error comes before the write.
     */
    public static int insertIndex;
    private static SaveManager instance;

    /**
     * Creates the instance on the first call and returns the same one after that. The instance has
     * no fields of its own.
     */
    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }

    /**
     * Serializes obj into a fresh byte array, with writeExtra when extra is set and writeState
     * otherwise, then overwrites the existing record recordId with it. setRecord does not create
     * records, so the id must already exist. A missing id raises a RecordStoreException and gives
     * -3, and a full store gives -4.
     */
    private static byte setRecordData(Saveable obj, RecordStore store, int recordId, boolean extra) {
        byte status = WRITE_SUCCESS;
        ByteArrayOutputStream baos = null;
        DataOutputStream output = null;
        try {
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            if (!extra) {
                obj.writeState(output);
            } else {
                obj.writeExtra(output);
            }
            byte[] data = baos.toByteArray();
            // The full array replaces the whole old record, so a shorter new state leaves no
            // trailing bytes from the previous one.
            store.setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreFullException e1) {
            status = -4;
        } catch (RecordStoreException e2) {
            status = -3;
        } finally {
            // Errors while closing are ignored so that the status worked out above is the one
            // returned.
            try {
                baos.close();
            } catch (Exception e3) {
            }
            try {
                output.close();
            } catch (Exception e4) {
            }
        }
        return status;
    }

    /**
     * Uses the same serialization as setRecordData but appends a new record. On success it returns
     * the new record id, which is positive because MIDP ids start at 1. On failure it returns -4
     * or -3, so callers tell the two cases apart by sign.
     */
    private static int addRecordData(Saveable obj, RecordStore store, boolean extra) {
        int recordId;
        ByteArrayOutputStream baos = null;
        DataOutputStream output = null;
        try {
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            if (!extra) {
                obj.writeState(output);
            } else {
                obj.writeExtra(output);
            }
            byte[] data = baos.toByteArray();
            // Record ids in a store increase with each add, so the first add to a newly created
            // store gets id 1, the next 2, and so on. The fixed-id layouts in this class depend on
            // this.
            recordId = store.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            recordId = -4;
        } catch (RecordStoreException e4) {
            recordId = -3;
        } finally {
            try {
                baos.close();
            } catch (Exception e7) {
            }
            try {
                output.close();
            } catch (Exception e8) {
            }
        }
        return recordId;
    }

    /**
     * Fetches record recordId and feeds it to readExtra or readState. A RecordStoreException,
     * which includes a missing id or a closed store, gives -3. Any other exception is swallowed
     * and the method still returns 1. So a success status does not prove that obj was filled.
     */
    private static byte readRecordData(Saveable obj, RecordStore store, int recordId, boolean extra) {
        byte ret = WRITE_SUCCESS;
        ByteArrayInputStream bais = null;
        DataInputStream input = null;
        try {
            // For a record added with no data, such as the empty placeholders, getRecord returns
            // null. Building the stream then throws, that exception lands in the generic catch,
            // and the call returns 1 with obj unchanged.
            byte[] data = store.getRecord(recordId);
            bais = new ByteArrayInputStream(data);
            input = new DataInputStream(bais);
            if (!extra) {
                obj.readState(input);
            } else {
                obj.readExtra(input);
            }
        } catch (RecordStoreException e2) {
            ret = -3;
        } catch (Exception e3) {
        } finally {
            try {
                bais.close();
            } catch (Exception e4) {
            }
            try {
                input.close();
            } catch (Exception e5) {
            }
        }
        return ret;
    }

    /**
     * Overwrites record 1 of the settings store. The store is opened without create, so
     * loadSettings must have run once to create the store and its record. Otherwise the open fails
     * and -3 is returned.
     */
    public static byte saveSettings(Preferences object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SETTINGS_STORE, false);
            ret = setRecordData(object, store, 1, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Opens the settings store, creating it if needed. An empty store gets the current contents of
     * object as its first record, so the defaults held by object become the saved settings.
     * Otherwise record 1 is read into object.
     */
    public static byte loadSettings(Preferences object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            if (store.getNumRecords() == 0) {
                ret = appendSettingsRecord(object, store);
            } else {
                ret = readRecordData(object, store, 1, false);
            }
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Appends object's writeState bytes and reports only a status. The new id is dropped. In a
     * newly created store it is 1, the id that saveSettings and loadSettings use.
     */
    private static byte appendSettingsRecord(Preferences object, RecordStore store) {
        byte ret = WRITE_SUCCESS;
        ByteArrayOutputStream baos = null;
        DataOutputStream output = null;
        try {
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            object.writeState(output);
            byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            ret = -4;
        } catch (RecordStoreException e4) {
            ret = -3;
        } finally {
            try {
                baos.close();
            } catch (Exception e7) {
            }
            try {
                output.close();
            } catch (Exception e8) {
            }
        }
        return ret;
    }

    /**
     * Opens the session store, creating it if needed. On an empty store it builds the seven-record
     * layout from object. On a store that already has records it loads from it instead: the two
     * status bytes from record 1 go straight into object's fields, and record 2 is read through
     * readState.
     */
    public static byte saveSession(ByteSettings object) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, true);
            if (store.getNumRecords() == 0) {
                // Record 1 holds the two save statuses as two raw bytes, solo first, then team.
                // updateSessionState rewrites it in that same order.
                byte[] data = new byte[]{object.soloSaveStatus, object.teamSaveStatus};
                store.addRecord(data, 0, 2);
                // The fixed layout of this store is: 1 save statuses, 2 session header, 3 player, 4
                // opponent, 5 match state, 6 player extra, 7 opponent extra. The five empty
                // records reserve ids 3 to 7, so the later setRecord calls find them. The order of
                // these adds sets those ids and must not change.
                appendRecord(object, store);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
            } else {
                // Record 1 is read as raw bytes, not through readState, to match the two-byte
                // array written when the layout was built.
                byte[] statuses = store.getRecord(1);
                object.soloSaveStatus = statuses[0];
                object.teamSaveStatus = statuses[1];
                ret = readRecordData(object, store, 2, false);
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Appends object's writeState bytes as a new record and returns only a status. Callers know
     * the new id only from the order of their adds, as saveSession relies on for record 2 and
     * savePrePlaylist for record 1.
     */
    private static byte appendRecord(Saveable object, RecordStore store) {
        byte ret = WRITE_SUCCESS;
        ByteArrayOutputStream baos = null;
        DataOutputStream output = null;
        try {
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            object.writeState(output);
            byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            ret = -4;
        } catch (RecordStoreException e4) {
            ret = -3;
        } finally {
            try {
                baos.close();
            } catch (Exception e7) {
            }
            try {
                output.close();
            } catch (Exception e8) {
            }
        }
        return ret;
    }

    /**
     * Reads the match state from record 5 of the session store through readState. The store is
     * opened without create, so saveSession must have built the layout first. Otherwise the open
     * fails, the trace is printed and -3 is returned.
     */
    public static byte loadMatchState(Highscore object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = readRecordData(object, store, 5, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            e2.printStackTrace();
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * With extra set, reads record 6 through readExtra; otherwise reads record 3 through
     * readState. The two parts of the player live in separate records, so each can be loaded on
     * its own.
     */
    public static byte loadPlayer(StatsRecord object, boolean extra) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = extra ? readRecordData(object, store, 6, true) : readRecordData(object, store, 3, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            e2.printStackTrace();
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Same scheme as loadPlayer for the opponent: record 7 through readExtra, or record 4 through
     * readState.
     */
    public static byte loadOpponent(SaveData object, boolean extra) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = extra ? readRecordData(object, store, 7, true) : readRecordData(object, store, 4, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            e2.printStackTrace();
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Overwrites record 6 with writeExtra, or record 3 with writeState, in the session store. Both
     * records must already exist from saveSession's layout, or setRecordData returns -3.
     */
    public static byte savePlayer(StatsRecord object, boolean extra) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = extra ? setRecordData(object, store, 6, true) : setRecordData(object, store, 3, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Opponent counterpart of savePlayer: record 7 with writeExtra, or record 4 with writeState.
     */
    public static byte saveOpponent(SaveData object, boolean extra) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = extra ? setRecordData(object, store, 7, true) : setRecordData(object, store, 4, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Replaces record 1 with the two status bytes in the same order that saveSession reads them
     * back. ret is set to 1 only after the write and the close.
     */
    public static byte updateSessionState(ByteSettings object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            byte[] data = new byte[]{object.soloSaveStatus, object.teamSaveStatus};
            store.setRecord(1, data, 0, data.length);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            ret = WRITE_SUCCESS;
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Rewrites the session header, record 2, with writeState. This matches how saveSession first
     * wrote it and how its load branch reads it.
     */
    public static byte saveSessionHeader(ByteSettings object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = setRecordData(object, store, 2, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Overwrites record 5, the match state that loadMatchState reads back through readState.
     */
    public static byte saveMatchState(Highscore object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SESSION_STORE, false);
            ret = setRecordData(object, store, 5, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Opens the preplaylist store, creating it if needed. On an empty store, object's state
     * becomes record 1, and four empty records reserve ids 2 to 5. Ids 2 to 4 are the three slots
     * from mapPlaylistIndex and id 5 is the temporary slot. On a store that already has records,
     * record 1 is read into object instead.
     */
    public static byte savePrePlaylist(Options object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(PLAYLIST_STORE, true);
            if (store.getNumRecords() == 0) {
                ret = appendRecord(object, store);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
            } else {
                ret = readRecordData(object, store, 1, false);
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Reads a playlist into object. The temporary flag selects record 5. Otherwise index 0, 1 or 2
     * maps to record 2, 3 or 4; for example, index 1 reads record 3. Any other index maps to 0,
     * which is not a record id, so the read returns -3.
     */
    public static byte loadPlaylistEntry(MusicLibrary object, int index, boolean temporary) {
        byte ret;
        int recordId = !temporary ? mapPlaylistIndex(index) : 5;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(PLAYLIST_STORE, false);
            ret = readRecordData(object, store, recordId, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Writes the playlist to its slot first and writes entry to record 1 only when that succeeded,
     * so record 1 stays unchanged after a failed slot write. A positive selection always picks
     * slot 5 and ignores index. With selection 0 and index 2, the playlist goes to record 4.
     */
    public static byte updatePlaylist(Options entry, MusicLibrary playlist, int index, byte selection) {
        int recordId = 0;
        if (selection > 0) {
            recordId = 5;
        } else {
            recordId = mapPlaylistIndex(index);
        }
        RecordStore store = null;
        byte ret;
        try {
            store = RecordStore.openRecordStore(PLAYLIST_STORE, false);
            ret = setRecordData(playlist, store, recordId, false);
            if (ret == WRITE_SUCCESS) {
                ret = setRecordData(entry, store, 1, false);
            }
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Reads record 1 of the folder store. The store is opened without create, so initFolderList
     * must have run first, or -3 is returned. The record initFolderList adds is empty, and reading
     * it returns 1 with object unchanged.
     */
    public static byte loadFolderList(RecentPaths object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FOLDER_STORE, false);
            ret = readRecordData(object, store, 1, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreException e2) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Creates the folder store if needed and adds an empty record 1 only when the store has no
     * records. Calling it again changes nothing.
     */
    public static byte initFolderList() {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FOLDER_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            }
            try {
                store.closeRecordStore();
            } catch (Exception e1) {
            }
        } catch (RecordStoreFullException e) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        } catch (RecordStoreException e3) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e4) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Overwrites record 1 of the folder store. That record exists only after initFolderList, and
     * both failure statuses print the trace before returning.
     */
    public static byte saveFolderList(RecentPaths object) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FOLDER_STORE, false);
            ret = setRecordData(object, store, 1, false);
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            e2.printStackTrace();
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            e4.printStackTrace();
            try {
                store.closeRecordStore();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Returns true when a store with exactly this name exists for this suite. listRecordStores
     * returns null when there are none, hence the check. The match is exact and case-sensitive.
     */
    public static boolean hasRecordStore(String name) {
        String[] existingStores = RecordStore.listRecordStores();
        if (existingStores != null) {
            for (int i = 0; i < existingStores.length; i++) {
                if (existingStores[i].equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps playlist slots 0, 1 and 2 to record ids 2, 3 and 4, which are placed after the Options
     * record 1. Any other index yields 0.
     */
    private static int mapPlaylistIndex(int index) {
        int recordId = 0;
        switch (index) {
            case 0:
                recordId = 2;
                break;
            case 1:
                recordId = 3;
                break;
            case 2:
                recordId = 4;
                break;
        }
        return recordId;
    }

    /**
     * Without multiplayer, reads records 1, 2 and 3 of the single-player store into scoreA, scoreB
     * and scoreC through readState, stopping at the first status that is not positive. With
     * multiplayer, the store is chosen by opponentCount 2, 3 or 4 and the three parameter tables
     * are not used. Instead all fifteen records are read through readExtra into fresh tables and
     * copied into the manager's score lists.
     */
    public static byte loadHighScoreTables(ScoreTable scoreA, ScoreTable scoreB, ScoreTable scoreC, boolean multiplayer, int opponentCount, ScoreManager manager) {
        byte ret;
        RecordStore store = null;
        try {
            if (!multiplayer) {
                // Opening with create means a first call makes an empty store. The read of record
                // 1 then fails and -3 is returned until saveHighScores has added the records.
                store = RecordStore.openRecordStore(HIGHSCORE_STORE, true);
            } else {
                switch (opponentCount) {
                    case 2:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_2P, true);
                        break;
                    case 3:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_3P, true);
                        break;
                    case 4:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_4P, true);
                        break;
                }
            }
            if (!multiplayer) {
                ret = readRecordData(scoreA, store, 1, false);
                if (ret <= 0) {
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    ret = readRecordData(scoreB, store, 2, false);
                    if (ret <= 0) {
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (Exception e2) {
                        }
                    } else {
                        ret = readRecordData(scoreC, store, 3, false);
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (Exception e3) {
                        }
                    }
                }
            } else {
                // Three tables of five records each, starting at record ids 1, 6 and 11
                int recordIdA = 1;
                int recordIdB = 6;
                int recordIdC = 11;
                // Filled rows per table. Each count is the next free position in its manager
                // arrays, so labeled rows are packed from position 0 with no gaps.
                int countA = 0;
                int countB = 0;
                int countC = 0;
                // Each pass handles row i of all three tables at ids 1+i, 6+i and 11+i. Any failed
                // read closes the store and returns that status at once.
                for (int i = 0; i < 5; i++) {
                    ScoreTable tableA = new ScoreTable();
                    ScoreTable tableB = new ScoreTable();
                    ScoreTable tableC = new ScoreTable();
                    ret = readRecordData(tableA, store, recordIdA, true);
                    if (ret <= 0) {
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (Exception e4) {
                        }
                        return ret;
                    } else {
                        ret = readRecordData(tableB, store, recordIdB, true);
                        if (ret <= 0) {
                            try {
                                if (store != null) {
                                    store.closeRecordStore();
                                }
                            } catch (Exception e5) {
                            }
                            return ret;
                        } else {
                            ret = readRecordData(tableC, store, recordIdC, true);
                            if (ret <= 0) {
                                try {
                                    if (store != null) {
                                        store.closeRecordStore();
                                    }
                                } catch (Exception e6) {
                                }
                                return ret;
                            } else {
                                // Only slots with a label are copied, and times receives the
                                // source record id. For example, if only records 1 and 3 of the
                                // first table have labels, localScores gets ids 1 and 3 at
                                // positions 0 and 1.
                                if (tableA.label != null) {
                                    manager.localScores.names[countA] = tableA.label;
                                    manager.localScores.scores[countA] = tableA.lastScore;
                                    manager.localScores.times[countA] = recordIdA;
                                    countA++;
                                }
                                if (tableB.label != null) {
                                    manager.scoresSecond.names[countB] = tableB.label;
                                    manager.scoresSecond.scores[countB] = tableB.lastScore;
                                    manager.scoresSecond.times[countB] = recordIdB;
                                    countB++;
                                }
                                if (tableC.label != null) {
                                    manager.scoresThird.names[countC] = tableC.label;
                                    manager.scoresThird.scores[countC] = tableC.lastScore;
                                    manager.scoresThird.times[countC] = recordIdC;
                                    countC++;
                                }
                                recordIdA++;
                                recordIdB++;
                                recordIdC++;
                            }
                        }
                    }
                }
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e7) {
                }
                // All fifteen reads succeeded, so success is returned directly, bypassing the
                // shared return below.
                return WRITE_SUCCESS;
            }
        } catch (RecordStoreFullException e8) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e9) {
            }
        } catch (RecordStoreException e10) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e11) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e12) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Appends object's writeState bytes to the single-player store, creating the store if needed.
     * Returns the new record id, or -4 or -3 on failure.
     */
    public static int addHighScore(Profile object) {
        int recordId;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(HIGHSCORE_STORE, true);
            recordId = addRecordData(object, store, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            recordId = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            recordId = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e6) {
            }
            throw th;
        }
        return recordId;
    }

    /**
     * Inserts object into one five-slot table of a multiplayer store. object.entryCount (2 to 4)
     * picks the store, and classIndex (0 to 2) picks the table starting at id 1, 6 or 11. Slots
     * are kept in descending bonusA order. For example, with 90, 70, 50, blank, blank and a new
     * 60: the new entry goes to the third slot, 50 moves to the fourth, and the walk stops at the
     * blank it carries. The result is 90, 70, 60, 50, blank.
     */
    public static byte insertHighScore(byte classIndex, Profile object) {
        byte ret;
        RecordStore store = null;
        try {
            switch (object.entryCount) {
                case 2:
                    store = RecordStore.openRecordStore(HIGHSCORE_STORE_2P, true);
                    break;
                case 3:
                    store = RecordStore.openRecordStore(HIGHSCORE_STORE_3P, true);
                    break;
                case 4:
                    store = RecordStore.openRecordStore(HIGHSCORE_STORE_4P, true);
                    break;
            }
            int recordId = -1;
            switch (classIndex) {
                case 0:
                    recordId = 1;
                    break;
                case 1:
                    recordId = 6;
                    break;
                case 2:
                    recordId = 11;
                    break;
            }
            Profile carryEntry = null;
            Profile temp = null;
            int targetScore = object.bonusA;
            boolean inserted = false;
            // Insert the new entry at its rank, then shift the following entries down one slot
            for (int i = 0; i < 5; i++) {
                temp = new Profile();
                // Exactly five slots are read from the table's first id, since recordId advances
                // once per pass. The table therefore never runs into the next one.
                ret = readRecordData(temp, store, recordId, true);
                if (ret <= 0) {
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception e) {
                    }
                    return ret;
                } else {
                    if (!inserted) {
                        // Only a strictly higher score keeps its slot. An equal score is pushed
                        // down, so the new entry ranks above existing ties.
                        if (temp.bonusA > targetScore) {
                            recordId++;
                        } else {
                            inserted = true;
                            insertIndex = recordId;
                            ret = setRecordData(object, store, recordId, true);
                            if (ret <= 0) {
                                try {
                                    if (store != null) {
                                        store.closeRecordStore();
                                    }
                                } catch (Exception e2) {
                                }
                                return ret;
                            } else {
                                // The entry that was just replaced is carried forward to be
                                // written into the next slot.
                                carryEntry = temp;
                                recordId++;
                            }
                        }
                    } else if (carryEntry.title == null) {
                        break;
                    } else {
                        ret = setRecordData(carryEntry, store, recordId, true);
                        if (ret <= 0) {
                            try {
                                if (store != null) {
                                    store.closeRecordStore();
                                }
                            } catch (Exception e4) {
                            }
                            return ret;
                        } else {
                            // Each overwritten entry becomes the next one carried. Whatever is
                            // carried out of the fifth slot is dropped from the table.
                            carryEntry = temp;
                            recordId++;
                        }
                    }
                }
            }
            ret = WRITE_SUCCESS;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (RecordStoreFullException e6) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e7) {
            }
        } catch (RecordStoreException e8) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e9) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e10) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Opens the single-player store, or with multiplayer the store chosen by classIndex 2, 3 or 4.
     * It then reads record recordId into object, through readExtra for multiplayer and readState
     * otherwise. It writes nothing to the store.
     */
    public static byte saveHighScore(Profile object, int recordId, boolean multiplayer, byte classIndex) {
        byte ret;
        RecordStore store = null;
        try {
            if (!multiplayer) {
                store = RecordStore.openRecordStore(HIGHSCORE_STORE, true);
            } else {
                switch (classIndex) {
                    case 2:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_2P, true);
                        break;
                    case 3:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_3P, true);
                        break;
                    case 4:
                        store = RecordStore.openRecordStore(HIGHSCORE_STORE_4P, true);
                        break;
                }
            }
            ret = readRecordData(object, store, recordId, multiplayer);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * With multiplayer set, fills all three multiplayer stores with blank entries through
     * resetMultiplayerScores. Otherwise, on an empty single-player store, appends scoreA, scoreB
     * and scoreC as records 1 to 3. A store that already has records is left as it is and 1 is
     * returned.
     */
    public static byte saveHighScores(ScoreTable scoreA, ScoreTable scoreB, ScoreTable scoreC, boolean multiplayer) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            if (multiplayer) {
                ret = resetMultiplayerScores(scoreA);
            } else {
                store = RecordStore.openRecordStore("HighScores", true);
                if (store.getNumRecords() == 0) {
                    // addRecordData returns the new id on success, so here ret holds 1, 2 or 3
                    // rather than WRITE_SUCCESS. These ids fit in a byte and still pass the <= 0
                    // test.
                    ret = (byte) addRecordData(scoreA, store, false);
                    if (ret <= 0) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                        // A failed add drops the whole store, so the next call finds it missing
                        // and starts again from an empty one.
                        RecordStore.deleteRecordStore("HighScores");
                    } else {
                        ret = (byte) addRecordData(scoreB, store, false);
                        if (ret <= 0) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception e2) {
                            }
                            RecordStore.deleteRecordStore("HighScores");
                        } else {
                            ret = (byte) addRecordData(scoreC, store, false);
                            if (ret <= 0) {
                                try {
                                    store.closeRecordStore();
                                } catch (Exception e3) {
                                }
                                RecordStore.deleteRecordStore("HighScores");
                            }
                        }
                    }
                } else {
                    ret = WRITE_SUCCESS;
                }
            }
        } catch (RecordStoreFullException e5) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
            try {
                RecordStore.deleteRecordStore("HighScores");
            } catch (Exception e10) {
            }
        } catch (RecordStoreException e7) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e8) {
            }
            try {
                RecordStore.deleteRecordStore("HighScores");
            } catch (Exception e11) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e9) {
            }
            // On an unchecked error the single-player store is removed only when a failure status
            // had already been recorded, then the error is rethrown.
            if (ret <= 0 && !multiplayer) {
                try {
                    RecordStore.deleteRecordStore("HighScores");
                } catch (Exception e12) {
                }
            }
            throw th;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e4) {
        }
        // A failed first-time write leaves no partial high score store behind
        if (ret <= 0 && !multiplayer) {
            try {
                RecordStore.deleteRecordStore("HighScores");
            } catch (Exception e13) {
            }
        }
        return ret;
    }

    /**
     * Fills each of the three multiplayer stores in turn with the same scoreC state, written
     * through writeExtra. For example, a store already holding 6 records gets 9 more.
     */
    private static byte resetMultiplayerScores(ScoreTable scoreC) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("highscoreMP_2Player", true);
            // Each multiplayer store is filled up to 15 copies of the same blank table, three
            // tables of five slots, which gives the ids 1 to 15 that insertHighScore and
            // loadHighScoreTables expect. A store that already holds them gets no more records.
            for (int i = store.getNumRecords(); i < 15; i++) {
                // The returned id fits in a byte, since it is at most 15 in a store built only by
                // this loop. Any non-positive value is a failure status, and returning here still
                // runs the finally block.
                ret = (byte) addRecordData(scoreC, store, true);
                if (ret <= 0) {
                    return ret;
                }
            }
            store.closeRecordStore();
            // Setting store to null after each close keeps the finally block from closing an
            // already closed store.
            store = null;
            store = RecordStore.openRecordStore("highscoreMP_3Player", true);
            for (int i2 = store.getNumRecords(); i2 < 15; i2++) {
                ret = (byte) addRecordData(scoreC, store, true);
                if (ret <= 0) {
                    return ret;
                }
            }
            store.closeRecordStore();
            store = null;
            store = RecordStore.openRecordStore("highscoreMP_42Player", true);
            for (int i3 = store.getNumRecords(); i3 < 15; i3++) {
                ret = (byte) addRecordData(scoreC, store, true);
                if (ret <= 0) {
                    return ret;
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException e4) {
            ret = -4;
        } catch (RecordStoreException e9) {
            ret = -3;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
            // On any failure all multiplayer stores are dropped
            if (ret <= 0) {
                try {
                    RecordStore.deleteRecordStore("highscoreMP_2Player");
                } catch (Exception e6) {
                }
                try {
                    RecordStore.deleteRecordStore("highscoreMP_3Player");
                } catch (Exception e7) {
                }
                try {
                    RecordStore.deleteRecordStore("highscoreMP_42Player");
                } catch (Exception e8) {
                }
            }
        }
        return ret;
    }

    /**
     * Overwrites one single-player table with scoreA through writeState: index 0, 1 or 2 writes
     * record 1, 2 or 3. Those records come from saveHighScores.
     */
    public static byte saveHighScoreSlot(ScoreTable scoreA, int index) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("HighScores", true);
            int recordId = -1;
            // An index outside 0 to 2 leaves -1, and the write then fails with its status.
            switch (index) {
                case 0:
                    recordId = 1;
                    break;
                case 1:
                    recordId = 2;
                    break;
                case 2:
                    recordId = 3;
                    break;
            }
            ret = setRecordData(scoreA, store, recordId, false);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Re-reads the team stored at target.teamId into entryToUpdate through readState. The outcome
     * depends on whether entryToUpdate.createdAt matches target.createdAt.
     */
    public static byte saveTeam(Playlist entryToUpdate, Highscore target) {
        byte ret;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Team", true);
            // The record id of the team is held in target.teamId, and target.createdAt must match
            // the createdAt of the stored team. A mismatch returns -5, meaning the id now holds a
            // different team, and reserved is only set when both agree.
            ret = readRecordData(entryToUpdate, store, target.teamId, false);
            if (ret == WRITE_SUCCESS) {
                if (entryToUpdate.createdAt != target.createdAt) {
                    ret = -5;
                } else {
                    entryToUpdate.reserved = target.teamId;
                }
            }
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } catch (Exception e2) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e3) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e4) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Loads every team record into a new object.entries array, sized to the record count. An empty
     * store leaves a zero-length array and the loop never runs. Each entry's reserved field
     * receives its record id, which addTeam's update path uses as the id to overwrite.
     */
    public static byte loadTeams(PlaylistEditor object) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ROSTER_STORE, true);
            int totalRecords = store.getNumRecords();
            if (totalRecords == 0) {
                object.entries = new Playlist[0];
            } else {
                object.entries = new Playlist[totalRecords];
            }
            // With no filter or comparator the enumeration order is left to the implementation.
            // The array is filled from the end; with 3 records, the first id enumerated goes to
            // entries[2] and the last to entries[0].
            RecordEnumeration enumerator = store.enumerateRecords(null, null, false);
            int index = totalRecords - 1;
            while (enumerator.hasNextElement()) {
                int recordId = enumerator.nextRecordId();
                object.entries[index] = new Playlist();
                object.entries[index].reserved = recordId;
                // ret is overwritten on each pass, so only the status of the last read is
                // returned.
                ret = readRecordData(object.entries[index], store, recordId, false);
                index--;
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (RecordStoreFullException e2) {
            ret = -4;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        } catch (RecordStoreException e4) {
            ret = -3;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e6) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Checks free space before any write, so a store with less than ROSTER_RECORD_SIZE bytes left
     * returns -4 untouched. With updateRecord, overwrites the record whose id is in
     * matchData.reserved. Otherwise appends matchData as a new record and stores the new id in
     * object.selected.reserved; matchData's own reserved field is not changed.
     */
    public static byte addTeam(Playlist matchData, PlaylistEditor object, boolean updateRecord) {
        byte ret = WRITE_SUCCESS;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ROSTER_STORE, true);
            if (store.getSizeAvailable() < ROSTER_RECORD_SIZE) {
                store.closeRecordStore();
                ret = OUT_OF_SPACE;
            } else if (updateRecord) {
                ret = setRecordData(matchData, store, matchData.reserved, false);
                if (ret < 0) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e2) {
                    }
                }
            } else {
                int recordId = addRecordData(matchData, store, false);
                if (recordId < 0) {
                    // A negative result is -4 or -3, which fits in a byte unchanged.
                    ret = (byte) recordId;
                    try {
                        store.closeRecordStore();
                    } catch (Exception e3) {
                    }
                } else {
                    object.selected.reserved = recordId;
                    try {
                        store.closeRecordStore();
                    } catch (Exception e4) {
                    }
                }
            }
        } catch (RecordStoreFullException e5) {
            ret = -4;
            try {
                store.closeRecordStore();
            } catch (Exception e6) {
            }
        } catch (RecordStoreException e7) {
            ret = -3;
            try {
                store.closeRecordStore();
            } catch (Exception e8) {
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (Exception e9) {
            }
            throw th;
        }
        return ret;
    }

    /**
     * Removes one team record. The store is opened without create, so a missing store or record id
     * gives -3. The finally block closes the store on both paths before 1 is returned.
     */
    public static byte deleteTeam(int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ROSTER_STORE, false);
            store.deleteRecord(recordId);
        } catch (RecordStoreException e2) {
            return -3;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e3) {
            }
        }
        return WRITE_SUCCESS;
    }
}
