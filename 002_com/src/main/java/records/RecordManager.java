package records;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.data.RecordBase;
import app.data.SerializableRecord;

/** Keyed records on RMS, one SerializableRecord per RMS record; errors are swallowed */
public final class RecordManager {

	static final Object LOCK = new Object();

	public static RecordBase loadRecord(String store, String key,
			SerializableRecord template) {
		synchronized (LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				int id = findId(rs, key);
				return id == -1 ? null : read(rs.getRecord(id), template);
			} catch (Exception e) {
				return null;
			} finally {
				close(rs);
			}
		}
	}

	/** null for an empty or missing store */
	public static SerializableRecord[] loadAll(String store,
			SerializableRecord template) {
		synchronized (LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				Vector all = new Vector();
				RecordEnumeration en = rs.enumerateRecords(null, null, false);
				while (en.hasNextElement()) {
					all.addElement(read(en.nextRecord(), template));
				}
				en.destroy();
				if (all.size() == 0) {
					return null;
				}
				SerializableRecord[] result = new SerializableRecord[all.size()];
				all.copyInto(result);
				return result;
			} catch (Exception e) {
				return null;
			} finally {
				close(rs);
			}
		}
	}

	public static void save(String store, String key, byte[] data,
			boolean replace) {
		saveRecord(store, new SerializableRecord(key, data), replace);
	}

	public static void saveRecord(String store, SerializableRecord rec,
			boolean replace) {
		synchronized (LOCK) {
			RecordStore rs = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				rec.writeToStream(new DataOutputStream(bos));
				byte[] bytes = bos.toByteArray();

				rs = RecordStore.openRecordStore(store, true);
				int id = replace ? findId(rs, rec.getName()) : -1;
				if (id == -1) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(id, bytes, 0, bytes.length);
				}
			} catch (Exception e) {
			} finally {
				close(rs);
			}
		}
	}

	public static int count(String store) {
		synchronized (LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				return rs.getNumRecords();
			} catch (Exception e) {
				return 0;
			} finally {
				close(rs);
			}
		}
	}

	public static void delete(String store, String key) {
		synchronized (LOCK) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(store, false);
				int id = findId(rs, key);
				if (id != -1) {
					rs.deleteRecord(id);
				}
			} catch (Exception e) {
			} finally {
				close(rs);
			}
		}
	}

	static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	private static int findId(RecordStore rs, String key)
			throws RecordStoreException {
		RecordEnumeration en = rs.enumerateRecords(null, null, false);
		try {
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				try {
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(rs.getRecord(id)));
					if (in.readUTF().equals(key)) {
						return id;
					}
				} catch (Exception e) {
				}
			}
			return -1;
		} finally {
			en.destroy();
		}
	}

	private static SerializableRecord read(byte[] bytes,
			SerializableRecord template) throws Exception {
		SerializableRecord rec = (template == null) ? new SerializableRecord()
				: (SerializableRecord) template.getClass().newInstance();
		rec.fromBytes(bytes);
		return rec;
	}
}
