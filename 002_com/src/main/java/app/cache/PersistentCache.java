/*
 * Persists records in a named record store through RecordManager, keeping the base cache's empty
 * behaviour as the fallback. The store is "sys_cache" unless a name is given, and maxEntries can
 * cap how many records it holds.
 */
package app.cache;

import app.data.RecordBase;
import app.data.SerializableRecord;
import records.RecordManager;
import records.RecordStoreIo;

public final class PersistentCache extends CacheBase {

	private String name;

	public PersistentCache() {
		name = "sys_cache";
	}

	public PersistentCache(String id) {
		super();
		name = id;
	}

	public final RecordBase load(String id) {
		// A null lookup falls through to CacheBase.load, which also returns null.
		RecordBase record = RecordManager.loadRecord(name, id, null);

		if (record == null) {
			return super.load(id);

		} else {
			return record;
		}
	}

	public final void store(String skey, RecordBase srecord,
			boolean notifyOutput) {
		// Only SerializableRecord instances reach the store; any other record goes only to the
		// base store.
		if (srecord instanceof SerializableRecord) {
			RecordManager.saveRecord(name, (SerializableRecord) srecord, true);

			// Drop the first record once the store holds more than maxEntries
			if (maxEntries > -1) {
				// This check runs after the save. With maxEntries 10, saving an eleventh record
				// makes the count 11, so the record at firstRecordId is deleted; -1 means there is
				// none to delete.
				int rc = RecordManager.count(name);
				if (rc > maxEntries) {
					int id = RecordStoreIo.firstRecordId(name);
					if (id != -1) {
						RecordStoreIo.deleteRecord(name, id);
                    }
                }
            }
        }
        
        super.store(skey, srecord, notifyOutput);
    }
    
    public final void remove(String id, boolean notifyOut) {
        RecordManager.delete(name, id);
        super.remove(id, notifyOut);
    }
}
