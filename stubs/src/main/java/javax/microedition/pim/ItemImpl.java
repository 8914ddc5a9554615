/* Stand-in for JSR-75 PIM: an item of the in-memory PIM. */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

abstract class ItemImpl implements PIMItem {

	final ListImpl list;
	/** The stored item this one is a copy of, or null while not committed. */
	ItemImpl origin;
	/** field -> Vector of {Integer attributes, value} */
	private final Hashtable values = new Hashtable();

	ItemImpl(ListImpl list) {
		this.list = list;
	}

	void copyValues(ItemImpl from) {
		values.clear();
		for (java.util.Enumeration e = from.values.keys(); e.hasMoreElements();) {
			Object field = e.nextElement();
			Vector src = (Vector) from.values.get(field);
			Vector dst = new Vector();
			for (int i = 0; i < src.size(); i++) {
				Object[] v = (Object[]) src.elementAt(i);
				Object value = v[1] instanceof String[] ? ((String[]) v[1]).clone() : v[1];
				dst.addElement(new Object[] { v[0], value });
			}
			values.put(field, dst);
		}
	}

	public PIMList getPIMList() {
		return list;
	}

	public void commit() throws PIMException {
		list.commit(this);
	}

	private Vector of(int field, int type) {
		int[] spec = list.supported(field);
		if (type >= 0 && spec[1] != type) {
			throw new IllegalArgumentException("Field " + field + " has data type " + spec[1] + ", not " + type);
		}
		Vector v = (Vector) values.get(new Integer(field));
		if (v == null) {
			v = new Vector();
			values.put(new Integer(field), v);
		}
		return v;
	}

	private Object[] at(int field, int index, int type) {
		return (Object[]) of(field, type).elementAt(index);
	}

	private void add(int field, int type, int attributes, Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
		int mask = list.supported(field)[2];
		of(field, type).addElement(new Object[] { new Integer(attributes & mask), value });
	}

	private void set(int field, int index, int type, int attributes, Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
		Object[] v = at(field, index, type);
		v[0] = new Integer(attributes & list.supported(field)[2]);
		v[1] = value;
	}

	public int countValues(int field) {
		return of(field, -1).size();
	}

	public int getAttributes(int field, int index) {
		return ((Integer) at(field, index, -1)[0]).intValue();
	}

	public void removeValue(int field, int index) {
		of(field, -1).removeElementAt(index);
	}

	public boolean getBoolean(int field, int index) {
		return ((Boolean) at(field, index, BOOLEAN)[1]).booleanValue();
	}

	public void addBoolean(int field, int attributes, boolean value) {
		add(field, BOOLEAN, attributes, new Boolean(value));
	}

	public void setBoolean(int field, int index, int attributes, boolean value) {
		set(field, index, BOOLEAN, attributes, new Boolean(value));
	}

	public int getInt(int field, int index) {
		return ((Integer) at(field, index, INT)[1]).intValue();
	}

	public void addInt(int field, int attributes, int value) {
		add(field, INT, attributes, new Integer(value));
	}

	public void setInt(int field, int index, int attributes, int value) {
		set(field, index, INT, attributes, new Integer(value));
	}

	public long getDate(int field, int index) {
		return ((Long) at(field, index, DATE)[1]).longValue();
	}

	public void addDate(int field, int attributes, long value) {
		add(field, DATE, attributes, new Long(value));
	}

	public void setDate(int field, int index, int attributes, long value) {
		set(field, index, DATE, attributes, new Long(value));
	}

	public String getString(int field, int index) {
		return (String) at(field, index, STRING)[1];
	}

	public void addString(int field, int attributes, String value) {
		add(field, STRING, attributes, value);
	}

	public void setString(int field, int index, int attributes, String value) {
		set(field, index, STRING, attributes, value);
	}

	public String[] getStringArray(int field, int index) {
		return (String[]) ((String[]) at(field, index, STRING_ARRAY)[1]).clone();
	}

	public void addStringArray(int field, int attributes, String[] value) {
		if (value != null && value.length != list.stringArraySize(field)) {
			throw new IllegalArgumentException("Array of field " + field + " must have " + list.stringArraySize(field) + " elements");
		}
		add(field, STRING_ARRAY, attributes, value == null ? null : value.clone());
	}

	static class ContactImpl extends ItemImpl implements Contact {
		ContactImpl(ListImpl list) {
			super(list);
		}

		public int getPreferredIndex(int field) {
			for (int i = 0; i < countValues(field); i++) {
				if ((getAttributes(field, i) & ATTR_PREFERRED) != 0) {
					return i;
				}
			}
			return -1;
		}
	}

	static class EventImpl extends ItemImpl implements Event {
		EventImpl(ListImpl list) {
			super(list);
		}
	}

	static class ToDoImpl extends ItemImpl implements ToDo {
		ToDoImpl(ListImpl list) {
			super(list);
		}
	}
}
