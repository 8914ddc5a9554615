import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.jar.*;

import javax.microedition.pim.*;

import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** PIMSync's rules: the text of each field type, and applying the server's items by UID. */
public class PimRulesTest {

	static final long T = 1796974200000L; // 2026-12-11 07:30:00 UTC
	static PIMSync sync;

	@BeforeClass
	public static void startPhone() throws Exception {
		SyncJobsTest.startPhone();
		new StatusBar(SyncScreensTest.owner(), SyncJobsTest.menu, "Sync", "");
		sync = new PIMSync();
		Config.timeZone = TimeZone.getTimeZone("GMT+02:00");
	}

	@After
	public void newPhone() throws Exception {
		SyncJobsTest.wipe();
		AppState.abort = false;
		AppState.errors.removeAllElements();
		Config.altUnits = false;
		setting("1-115-16", null);
		setting("VCARD-TEL-ATTRS", null);
	}

	/** Sets (null: removes) a jad property. */
	static void setting(String key, String value) throws Exception {
		Field jad = Common.class.getDeclaredField("jad");
		jad.setAccessible(true);
		Attributes main = ((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
		if (value == null) {
			main.remove(new Attributes.Name(key));
		} else {
			main.putValue(key, value);
		}
	}

	static PimListHolder list(int type) throws Exception {
		PimListHolder holder = AppState.listFor(type, 0);
		sync.openList(holder);
		return holder;
	}

	static Vector items(String text) {
		return VItem.parse(text);
	}

	static Vector[] one(Vector v) {
		return new Vector[] { v };
	}

	static String export(int type) throws Exception {
		PimListHolder holder = list(type);
		StringBuilder sb = new StringBuilder();
		for (Enumeration e = holder.pimList.items(); e.hasMoreElements();) {
			sb.append(sync.exportItem(holder, (PIMItem) e.nextElement()));
		}
		return sb.toString();
	}

	@Test
	public void eachFieldTypeIsWrittenAndReadBack() throws Exception {
		Contact c = ((ContactList) list(PIM.CONTACT_LIST).pimList).createContact();
		c.addStringArray(Contact.NAME, 0, new String[] { "Doe", "Jane", null, null, null });
		c.addString(Contact.TEL, Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED, "0501112222");
		c.addString(Contact.TEL, Contact.ATTR_HOME, "031234567");
		c.addDate(Contact.BIRTHDAY, 0, T);
		c.addStringArray(Contact.ADDR, Contact.ATTR_HOME, new String[] { null, null, "Main St 1", "Haifa", null, null, null });
		c.commit();
		Event e = ((EventList) list(PIM.EVENT_LIST).pimList).createEvent();
		e.addDate(Event.START, 0, T);
		e.addDate(Event.END, 0, T + 5400000);
		e.addString(Event.SUMMARY, 0, "Dentist");
		e.addInt(Event.ALARM, 0, 10);
		e.commit();
		ToDo t = ((ToDoList) list(PIM.TODO_LIST).pimList).createToDo();
		t.addString(ToDo.SUMMARY, 0, "Call back");
		t.addBoolean(ToDo.COMPLETED, 0, true);
		t.addDate(ToDo.DUE, 0, T);
		t.commit();
		Config.altUnits = true; // the phone keeps alarms in minutes, the text in seconds

		String contact = export(PIM.CONTACT_LIST);
		String event = export(PIM.EVENT_LIST);
		String todo = export(PIM.TODO_LIST);
		assertTrue(contact, contact.startsWith("UI=Contacts|" + c.getString(Contact.UID, 0) + "\r\n"));
		for (String line : new String[] { "115:16=0501112222", "115:8=031234567", "101:0=2026-12-11", "100-8:2=Main St 1",
				"100-8:3=Haifa", "106:0=Doe", "106:1=Jane", "106:2=" }) {
			assertTrue(line + " in " + contact, contact.contains(line + "\r\n"));
		}
		for (String line : new String[] { "106:0=2026-12-11 09:30:00", "102:0=2026-12-11 11:00:00", "107:0=Dentist", "100:0=600" }) {
			assertTrue(line + " in " + event, event.contains(line + "\r\n"));
		}
		for (String line : new String[] { "101:0=1", "103:0=2026-12-11 09:30:00", "107:0=Call back" }) {
			assertTrue(line + " in " + todo, todo.contains(line + "\r\n"));
		}

		SyncJobsTest.wipe();
		sync.runModifications(PIM.CONTACT_LIST, null, one(items("#=Contact\r\n$A=1\r\nID=7\r\n" + contact)));
		sync.runModifications(PIM.EVENT_LIST, null, one(items("#=Meeting\r\n$A=1\r\nID=8\r\n" + event)));
		sync.runModifications(PIM.TODO_LIST, null, one(items("#=Task\r\n$A=1\r\nID=9\r\n" + todo)));
		Contact c2 = (Contact) SyncJobsTest.only(PIM.CONTACT_LIST);
		assertEquals("Jane", c2.getStringArray(Contact.NAME, 0)[1]);
		assertEquals("Haifa", c2.getStringArray(Contact.ADDR, 0)[3]);
		assertEquals(Contact.ATTR_HOME, c2.getAttributes(Contact.ADDR, 0));
		assertEquals(2, c2.countValues(Contact.TEL));
		assertEquals(T + 9000000, c2.getDate(Contact.BIRTHDAY, 0)); // noon of its day in the zone
		Event e2 = (Event) SyncJobsTest.only(PIM.EVENT_LIST);
		assertEquals(T, e2.getDate(Event.START, 0));
		assertEquals(T + 5400000, e2.getDate(Event.END, 0));
		assertEquals(10, e2.getInt(Event.ALARM, 0));
		ToDo t2 = (ToDo) SyncJobsTest.only(PIM.TODO_LIST);
		assertTrue(t2.getBoolean(ToDo.COMPLETED, 0));
		assertEquals(T, t2.getDate(ToDo.DUE, 0));
		assertTrue(AppState.errors.toString(), AppState.errors.isEmpty());
	}

	@Test
	public void serverItemsAreMatchedByUid() throws Exception {
		ContactList contacts = (ContactList) list(PIM.CONTACT_LIST).pimList;
		String[] uids = new String[2];
		for (int i = 0; i < 2; i++) {
			Contact c = contacts.createContact();
			c.addStringArray(Contact.NAME, 0, new String[] { "Doe", i == 0 ? "Ann" : "Bob", null, null, null });
			c.commit();
			uids[i] = c.getString(Contact.UID, 0);
			AppState.listFor(PIM.CONTACT_LIST, 0).values.addElement(new SettingEntry(uids[i], "" + (i + 1), "", (byte) 1, (byte) 1));
		}
		Vector mod = items("#=Contact\r\n$A=2\r\nID=2\r\nUI=Contacts|" + uids[1] + "\r\n106:0=Roe\r\n106:1=Bob\r\n"
				+ "#=Contact\r\n$A=3\r\nID=1\r\nUI=Contacts|" + uids[0] + "\r\n");
		Vector ins = items("#=Contact\r\n$A=1\r\nID=3\r\nUI=Contacts|\r\n106:1=Cy\r\n"
				+ "#=Contact\r\n$A=1\r\nUI=Contacts|\r\n106:1=No id\r\n");
		sync.runModifications(PIM.CONTACT_LIST, one(mod), one(ins));

		Vector names = new Vector();
		Vector stored = new Vector();
		for (Enumeration e = list(PIM.CONTACT_LIST).pimList.items(); e.hasMoreElements();) {
			Contact c = (Contact) e.nextElement();
			String[] name = c.getStringArray(Contact.NAME, 0);
			names.addElement(name[0] + " " + name[1]);
			stored.addElement(c.getString(Contact.UID, 0) + "=" + (names.size() + 1));
		}
		assertEquals("[Roe Bob, null Cy]", names.toString());
		Vector entries = new Vector();
		for (Enumeration e = AppState.listFor(PIM.CONTACT_LIST, 0).values.elements(); e.hasMoreElements();) {
			SettingEntry entry = (SettingEntry) e.nextElement();
			entries.addElement(entry.ui + "=" + entry.id);
			assertTrue(entry.value, entry.value.contains("106:1=" + (entry.id.equals("2") ? "Bob" : "Cy")));
		}
		assertEquals(stored, entries);
	}

	@Test
	public void aMeetingWithoutEndIsTakenAndAFailedOneIsReported() throws Exception {
		sync.runModifications(PIM.EVENT_LIST, null, one(items(
				"#=Meeting\r\n$A=1\r\nID=4\r\nUI=Calendar|\r\n106:0=2026-12-11 09:30:00\r\n107:0=Call\r\n"
				+ "#=Meeting\r\n$A=1\r\nID=5\r\nUI=Calendar|\r\n106:0=2026-12-11 09:30:00\r\n102:0=2026-12-11 08:00:00\r\n")));
		Event e = (Event) SyncJobsTest.only(PIM.EVENT_LIST);
		assertEquals(T, e.getDate(Event.START, 0));
		assertEquals(0, e.countValues(Event.END));
		assertEquals("[5:0]", AppState.errors.toString());
	}

	@Test
	public void aChangedItemThatFailsToCommitStays() throws Exception {
		PimListHolder holder = list(PIM.CONTACT_LIST);
		ContactList other = (ContactList) SyncJobsTest.open(PIM.CONTACT_LIST);
		Contact c = other.createContact();
		c.addString(Contact.TEL, Contact.ATTR_MOBILE, "0501");
		c.commit();
		other.close(); // the item's commit now fails
		Method commit = PIMSync.class.getDeclaredMethod("commitItem", PimListHolder.class, PIMList.class, PIMItem.class, int.class);
		commit.setAccessible(true);
		try {
			commit.invoke(sync, holder, holder.pimList, c, 2);
			fail("commit failed");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof PIMException);
		}
		assertEquals("0501", SyncJobsTest.only(PIM.CONTACT_LIST).getString(Contact.TEL, 0));
	}

	@Test
	public void aCancelledRunAppliesNothing() throws Exception {
		AppState.abort = true;
		sync.runModifications(PIM.TODO_LIST, null, one(items("#=Task\r\n$A=1\r\nID=6\r\nUI=To Do|\r\n107:0=Later\r\n")));
		assertFalse(list(PIM.TODO_LIST).pimList.items().hasMoreElements());
	}

	@Test
	public void aVcardSignatureLeavesOutEachListedTelType() throws Exception {
		setting("1-115-16", "TEL;CELL");
		setting("VCARD-TEL-ATTRS", "HOME;PAGER");
		Contact c = ((ContactList) list(PIM.CONTACT_LIST).pimList).createContact();
		c.addString(Contact.TEL, Contact.ATTR_MOBILE, "0501");
		c.addString(Contact.TEL, Contact.ATTR_MOBILE | Contact.ATTR_PAGER, "0502");
		c.commit();
		String text = export(PIM.CONTACT_LIST);
		assertTrue(text, text.contains("115:16=0501\r\n") && !text.contains("115:16=0502"));
	}
}
