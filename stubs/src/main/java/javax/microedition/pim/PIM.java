/*
 * Stand-in for JSR-75 PIM (no registry serves it): the phone's lists, in memory, at start what
 * ~/.microemulator/pim.txt holds (README) or empty; contacts serialize as vCard 2.1.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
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

	/** Per list: type, name, fields as {field, data type, attribute mask, array size}, the fields' names in pim.txt. */
	private static final Object[][] LISTS = {
		{ new Integer(CONTACT_LIST), "Contacts", new int[][] { { Contact.NAME, SA, 0, 5 }, { Contact.FORMATTED_NAME, S, 0, 0 },
			{ Contact.TEL, S, 0x3ff, 0 }, { Contact.EMAIL, S, 8 | 32 | 128 | 512, 0 }, { Contact.NICKNAME, S, 0, 0 },
			{ Contact.BIRTHDAY, D, 0, 0 }, { Contact.ADDR, SA, 8 | 32 | 512, 7 }, { Contact.NOTE, S, 0, 0 },
			{ Contact.ORG, S, 0, 0 }, { Contact.TITLE, S, 0, 0 }, { Contact.URL, S, 0, 0 }, { Contact.UID, S, 0, 0 } },
			new String[] { "N", "FN", "TEL", "EMAIL", "NICKNAME", "BDAY", "ADR", "NOTE", "ORG", "TITLE", "URL", "UID" } },
		{ new Integer(CONTACT_LIST), "SIM", new int[][] { { Contact.FORMATTED_NAME, S, 0, 0 },
			{ Contact.TEL, S, 4 | 8 | 16 | 32 | 512, 0 }, { Contact.EMAIL, S, 0, 0 }, { Contact.UID, S, 0, 0 } },
			new String[] { "FN", "TEL", "EMAIL", "UID" } },
		{ new Integer(EVENT_LIST), "Calendar", new int[][] { { Event.START, D, 0, 0 }, { Event.END, D, 0, 0 },
			{ Event.SUMMARY, S, 0, 0 }, { Event.LOCATION, S, 0, 0 }, { Event.NOTE, S, 0, 0 }, { Event.ALARM, I, 0, 0 },
			{ Event.UID, S, 0, 0 } }, new String[] { "DTSTART", "DTEND", "SUMMARY", "LOCATION", "DESCRIPTION", "ALARM", "UID" } },
		{ new Integer(TODO_LIST), "To Do", new int[][] { { ToDo.SUMMARY, S, 0, 0 }, { ToDo.NOTE, S, 0, 0 },
			{ ToDo.DUE, D, 0, 0 }, { ToDo.COMPLETED, B, 0, 0 }, { ToDo.COMPLETION_DATE, D, 0, 0 },
			{ ToDo.PRIORITY, I, 0, 0 }, { ToDo.UID, S, 0, 0 } },
			new String[] { "SUMMARY", "DESCRIPTION", "DUE", "COMPLETED", "COMPLETION_DATE", "PRIORITY", "UID" } } };

	private static PIM instance;

	/** The stored items of each list (index as in LISTS). */
	final Vector[] stores = new Vector[LISTS.length];
	private int nextUid = 1;

	protected PIM() {
		for (int i = 0; i < stores.length; i++) {
			stores[i] = new Vector();
		}
		File file = new File(System.getProperty("user.home"), ".microemulator/pim.txt");
		if (file.exists()) {
			load(file);
		}
	}

	/** Lines of a list's name, then of its items' values, NAME[;TYPE...]:value, a blank line after each item. */
	private void load(File file) {
		String line = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			int list = 0;
			ListImpl open = null;
			ItemImpl item = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int colon = line.indexOf(':');
				if (colon < 0 && item != null) {
					item.commit();
					item = null;
				}
				if (colon < 0 && line.length() > 0) {
					for (list = 0; !LISTS[list][1].equals(line); list++) {
					}
					open = (ListImpl) openPIMList(((Integer) LISTS[list][0]).intValue(), READ_WRITE, line);
				} else if (colon > 0) {
					if (item == null) {
						item = open.newItem();
					}
					String head = line.substring(0, colon) + ";", value = line.substring(colon + 1);
					String[] names = (String[]) LISTS[list][3];
					int[] spec = null;
					for (int f = 0; f < names.length; f++) {
						if (head.startsWith(names[f] + ";")) {
							spec = ((int[][]) LISTS[list][2])[f];
						}
					}
					int attrs = 0;
					for (int a = 0; a < TEL_TYPES.length; a++) {
						if (head.indexOf(";" + TEL_TYPES[a] + ";") >= 0) {
							attrs |= 1 << a;
						}
					}
					switch (spec[1]) {
					case PIMItem.STRING_ARRAY:
						String[] parts = new String[spec[3]];
						for (int p = 0, from = 0; p < parts.length && from <= value.length(); p++) {
							int end = (value + ";").indexOf(';', from);
							parts[p] = end > from ? value.substring(from, end) : null;
							from = end + 1;
						}
						item.addStringArray(spec[0], attrs, parts);
						break;
					case PIMItem.DATE:
						item.addDate(spec[0], attrs, new SimpleDateFormat(value.length() > 8 ? "yyyyMMdd'T'HHmm" : "yyyyMMdd").parse(value).getTime());
						break;
					case PIMItem.INT:
						item.addInt(spec[0], attrs, Integer.parseInt(value));
						break;
					case PIMItem.BOOLEAN:
						item.addBoolean(spec[0], attrs, "true".equals(value));
						break;
					default:
						item.addString(spec[0], attrs, value);
					}
				}
			}
			if (item != null) {
				item.commit();
			}
			in.close();
		} catch (Exception e) {
			throw new IllegalArgumentException(file + ": " + line + ": " + e);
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
		String[] names = (String[]) LISTS[0][3];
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
