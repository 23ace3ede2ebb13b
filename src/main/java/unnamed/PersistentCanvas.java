/*
 * Keeps the game in the MIDP record store. Subclasses write state and settings into data streams,
 * write stores those bytes as the only record of a named store, and readRecord returns the bytes
 * for loading. Both directions catch every exception, so a failure shows only as null or false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saves the game in two RMS record stores, "a" for the state and "b" for the settings, one record
 * each.
 */
public abstract class PersistentCanvas extends Screen {
    public boolean stateLoaded;
    public boolean settingsLoaded;

    public abstract void loadState(DataInputStream stream);

    public abstract boolean saveState(DataOutputStream stream);

    public abstract void loadSettings(DataInputStream stream);

    public abstract boolean saveSettings(DataOutputStream stream);

    /**
     * Returns null when the store is missing or empty.
     */
    public static byte[] readRecord(String name) {
        byte[] record = null;
        try {
            // Opening with createIfNecessary false throws when the store does not exist, and the
            // catch turns that into a null result. Record id 1 is the first record added to a
            // fresh store.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                if (store.getNumRecords() > 0) {
                    record = store.getRecord(1);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
        return record;
    }

    /**
     * Writes the store's single record (every caller passes -1). Returns false when nothing was
     * stored.
     */
    public final boolean writeState(int recordId) {
        return write("a", true);
    }

    public final boolean writeSettings(int recordId) {
        return write("b", false);
    }

    private boolean write(String name, boolean state) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            // When the subclass declines to save, the method returns before any store is opened,
            // so the old record stays as it was.
            if (!(state ? saveState(stream) : saveSettings(stream))) {
                return false;
            }
            stream.close();
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // An empty store gets its first record, which takes id 1. Later writes replace
                // record 1 in place, so each store holds one record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
