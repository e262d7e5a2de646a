package lib;

import javax.microedition.rms.RecordStoreException;

/** Stand-in for the runtime adapter's RecordStore: a thin wrapper over javax.microedition.rms.RecordStore. */
public final class RecordStore {
    private final javax.microedition.rms.RecordStore store;

    private RecordStore(javax.microedition.rms.RecordStore store) {
        this.store = store;
    }

    public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        return new RecordStore(javax.microedition.rms.RecordStore.openRecordStore(name, create));
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(name);
    }

    public int getNumRecords() throws RecordStoreException {
        return store.getNumRecords();
    }

    public byte[] getRecord(int id) throws RecordStoreException {
        return store.getRecord(id);
    }

    public int addRecord(byte[] data, int off, int len) throws RecordStoreException {
        return store.addRecord(data, off, len);
    }

    public void closeRecordStore() throws RecordStoreException {
        store.closeRecordStore();
    }
}
