package records;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Raw record id access to an RMS record store */
public final class RecordStoreIo {

	/** -1 for an empty or missing store */
	public static int firstRecordId(String store) {
		synchronized (RecordManager.LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				RecordEnumeration en = rs.enumerateRecords(null, null, false);
				int first = -1;
				while (en.hasNextElement()) {
					int id = en.nextRecordId();
					if (first == -1 || id < first) {
						first = id;
					}
				}
				en.destroy();
				return first;
			} catch (Exception e) {
				return -1;
			} finally {
				RecordManager.close(rs);
			}
		}
	}

	public static void deleteRecord(String store, int recordId) {
		synchronized (RecordManager.LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				rs.deleteRecord(recordId);
			} catch (Exception e) {
			} finally {
				RecordManager.close(rs);
			}
		}
	}
}
