package app.cache;

import app.data.RecordBase;

/**
 * Base class for the caches. MUST be extended therefore.
 */
public abstract class CacheBase {
	/** 
	 * Max number of stored entries, or -1 for no limit (default) 
	 */
	protected int maxEntries = -1; 

	public RecordBase load(String id) {
		return null;
	}

	public void store(String skey, RecordBase srecord, boolean notifyOutput) {
	}

	public void remove(String id, boolean notifyOut) {
	}
}
