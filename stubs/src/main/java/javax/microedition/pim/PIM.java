/*
 * Stand-in for JSR-75 PIM (no registry serves it): the phone's lists, in memory and empty at start;
 * contacts serialize as vCard 2.1.
 */
package javax.microedition.pim;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int EVENT_LIST = 2;
	public static final int TODO_LIST = 3;
	public static final int READ_ONLY = 1;
	public static final int READ_WRITE = 3;

	private static final int B = PIMItem.BOOLEAN, D = PIMItem.DATE, I = PIMItem.INT, S = PIMItem.STRING,
			SA = PIMItem.STRING_ARRAY;

	/** Per list: type, name, fields as {field, data type, attribute mask, array size}. */
	private static final Object[][] LISTS = {
		{ new Integer(CONTACT_LIST), "Contacts", new int[][] { { Contact.NAME, SA, 0, 5 }, { Contact.FORMATTED_NAME, S, 0, 0 },
			{ Contact.TEL, S, 0x3ff, 0 }, { Contact.EMAIL, S, 8 | 32 | 128 | 512, 0 }, { Contact.NICKNAME, S, 0, 0 },
			{ Contact.BIRTHDAY, D, 0, 0 }, { Contact.ADDR, SA, 8 | 32 | 512, 7 }, { Contact.NOTE, S, 0, 0 },
			{ Contact.ORG, S, 0, 0 }, { Contact.TITLE, S, 0, 0 }, { Contact.URL, S, 0, 0 }, { Contact.UID, S, 0, 0 } } },
		{ new Integer(CONTACT_LIST), "SIM", new int[][] { { Contact.FORMATTED_NAME, S, 0, 0 },
			{ Contact.TEL, S, 4 | 8 | 16 | 32 | 512, 0 }, { Contact.EMAIL, S, 0, 0 }, { Contact.UID, S, 0, 0 } } },
		{ new Integer(EVENT_LIST), "Calendar", new int[][] { { Event.START, D, 0, 0 }, { Event.END, D, 0, 0 },
			{ Event.SUMMARY, S, 0, 0 }, { Event.LOCATION, S, 0, 0 }, { Event.NOTE, S, 0, 0 }, { Event.ALARM, I, 0, 0 },
			{ Event.UID, S, 0, 0 } } },
		{ new Integer(TODO_LIST), "To Do", new int[][] { { ToDo.SUMMARY, S, 0, 0 }, { ToDo.NOTE, S, 0, 0 },
			{ ToDo.DUE, D, 0, 0 }, { ToDo.COMPLETED, B, 0, 0 }, { ToDo.COMPLETION_DATE, D, 0, 0 },
			{ ToDo.PRIORITY, I, 0, 0 }, { ToDo.UID, S, 0, 0 } } } };

	private static PIM instance;

	/** The stored items of each list (index as in LISTS). */
	final Vector[] stores = new Vector[LISTS.length];
	private int nextUid = 1;

	protected PIM() {
		for (int i = 0; i < stores.length; i++) {
			stores[i] = new Vector();
		}
	}

	public static synchronized PIM getInstance() {
		if (instance == null) {
			instance = new PIM();
		}
		return instance;
	}

	synchronized String nextUid() {
		return String.valueOf(nextUid++);
	}

	public String[] listPIMLists(int pimListType) {
		Vector names = new Vector();
		for (int i = 0; i < LISTS.length; i++) {
			if (((Integer) LISTS[i][0]).intValue() == pimListType) {
				names.addElement(LISTS[i][1]);
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		return openPIMList(pimListType, mode, listPIMLists(pimListType)[0]);
	}

	public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
		for (int i = 0; i < LISTS.length; i++) {
			if (((Integer) LISTS[i][0]).intValue() == pimListType && LISTS[i][1].equals(name)) {
				return new ListImpl(this, pimListType, name, (int[][]) LISTS[i][2], stores[i], mode);
			}
		}
		throw new PIMException("No list " + name);
	}

	public String[] supportedSerialFormats(int pimListType) {
		return pimListType == CONTACT_LIST ? new String[] { "VCARD/2.1" } : new String[0];
	}

	private static final String[] TEL_TYPES = { "X-ASST", "CAR", "FAX", "HOME", "CELL", "VOICE", "PAGER", "PREF", "MSG",
		"WORK" };

	public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
			throws PIMException, UnsupportedEncodingException {
		if (!(item instanceof Contact) || !"VCARD/2.1".equals(dataFormat)) {
			throw new IllegalArgumentException("Unsupported format " + dataFormat);
		}
		StringBuffer sb = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		PIMList list = item.getPIMList();
		int[] fields = { Contact.NAME, Contact.FORMATTED_NAME, Contact.TEL, Contact.EMAIL, Contact.NICKNAME,
			Contact.BIRTHDAY, Contact.ADDR, Contact.NOTE, Contact.ORG, Contact.TITLE, Contact.URL, Contact.UID };
		String[] names = { "N", "FN", "TEL", "EMAIL", "NICKNAME", "BDAY", "ADR", "NOTE", "ORG", "TITLE", "URL", "UID" };
		for (int f = 0; f < fields.length; f++) {
			if (!list.isSupportedField(fields[f])) {
				continue;
			}
			for (int i = 0; i < item.countValues(fields[f]); i++) {
				sb.append(names[f]);
				int attrs = item.getAttributes(fields[f], i);
				for (int a = 0; a < TEL_TYPES.length; a++) {
					if ((attrs & 1 << a) != 0) {
						sb.append(';').append(TEL_TYPES[a]);
					}
				}
				sb.append(':');
				switch (list.getFieldDataType(fields[f])) {
				case PIMItem.STRING_ARRAY:
					String[] parts = item.getStringArray(fields[f], i);
					for (int p = 0; p < parts.length; p++) {
						sb.append(p > 0 ? ";" : "").append(parts[p] != null ? parts[p] : "");
					}
					break;
				case PIMItem.DATE:
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					c.setTime(new java.util.Date(item.getDate(fields[f], i)));
					sb.append(c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
					break;
				default:
					sb.append(item.getString(fields[f], i));
				}
				sb.append("\r\n");
			}
		}
		sb.append("END:VCARD\r\n");
		try {
			os.write(sb.toString().getBytes(enc));
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw new PIMException(e.toString());
		}
	}
}
