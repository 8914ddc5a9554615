/* Stand-in for JSR-75 PIM: an open list; items read are copies, commit() writes back. */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

class ListImpl implements ContactList, EventList, ToDoList {

	private final PIM pim;
	final int type;
	private final String name;
	private final int[][] fields;
	private final Vector store;
	private final int mode;
	private boolean open = true;

	ListImpl(PIM pim, int type, String name, int[][] fields, Vector store, int mode) {
		this.pim = pim;
		this.type = type;
		this.name = name;
		this.fields = fields;
		this.store = store;
		this.mode = mode;
	}

	public void close() throws PIMException {
		checkOpen();
		open = false;
	}

	private void checkOpen() throws PIMException {
		if (!open) {
			throw new PIMException("List " + name + " is closed");
		}
	}

	public Enumeration items() throws PIMException {
		checkOpen();
		Vector copies = new Vector();
		synchronized (store) {
			for (int i = 0; i < store.size(); i++) {
				ItemImpl stored = (ItemImpl) store.elementAt(i);
				ItemImpl copy = newItem();
				copy.copyValues(stored);
				copy.origin = stored;
				copies.addElement(copy);
			}
		}
		return copies.elements();
	}

	/** {field, data type, attribute mask, array size} of a supported field, or null. */
	int[] spec(int field) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i][0] == field) {
				return fields[i];
			}
		}
		return null;
	}

	int[] supported(int field) {
		int[] s = spec(field);
		if (s == null) {
			throw new IllegalArgumentException("Field " + field + " not supported by " + name);
		}
		return s;
	}

	public boolean isSupportedField(int field) {
		return spec(field) != null;
	}

	public boolean isSupportedAttribute(int field, int attribute) {
		int[] s = spec(field);
		return s != null && (attribute & ~s[2]) == 0;
	}

	public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
		int[] s = spec(stringArrayField);
		return s != null && s[1] == PIMItem.STRING_ARRAY && arrayElement >= 0 && arrayElement < s[3];
	}

	public int getFieldDataType(int field) {
		return supported(field)[1];
	}

	public int stringArraySize(int stringArrayField) {
		int[] s = supported(stringArrayField);
		if (s[1] != PIMItem.STRING_ARRAY) {
			throw new IllegalArgumentException("Field " + stringArrayField + " is not a string array");
		}
		return s[3];
	}

	ItemImpl newItem() {
		switch (type) {
		case PIM.CONTACT_LIST:
			return new ItemImpl.ContactImpl(this);
		case PIM.EVENT_LIST:
			return new ItemImpl.EventImpl(this);
		default:
			return new ItemImpl.ToDoImpl(this);
		}
	}

	public Contact createContact() {
		return (Contact) newItem();
	}

	public Event createEvent() {
		return (Event) newItem();
	}

	public ToDo createToDo() {
		return (ToDo) newItem();
	}

	public void removeContact(Contact contact) throws PIMException {
		remove((ItemImpl) contact);
	}

	public void removeEvent(Event item) throws PIMException {
		remove((ItemImpl) item);
	}

	public void removeToDo(ToDo item) throws PIMException {
		remove((ItemImpl) item);
	}

	private void remove(ItemImpl item) throws PIMException {
		checkOpen();
		if (mode == PIM.READ_ONLY) {
			throw new SecurityException("List opened read-only");
		}
		if (item.origin == null || !store.removeElement(item.origin)) {
			throw new PIMException("Item not in list " + name);
		}
		item.origin = null;
	}

	void commit(ItemImpl item) throws PIMException {
		checkOpen();
		if (mode == PIM.READ_ONLY) {
			throw new SecurityException("List opened read-only");
		}
		int uidField = type == PIM.CONTACT_LIST ? Contact.UID : Event.UID;
		if (item.countValues(uidField) == 0) {
			item.addString(uidField, 0, pim.nextUid());
		}
		synchronized (store) {
			if (item.origin == null || !store.contains(item.origin)) {
				item.origin = newItem();
				store.addElement(item.origin);
			}
			item.origin.copyValues(item);
		}
	}
}
