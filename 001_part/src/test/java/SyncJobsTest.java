import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.pim.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

import stub.sync.SyncServer;
import testkit.Phone;

/** The sync row: export, send and apply, between two phones of one number. The phone with a file runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncJobsTest {

	static AlertScreen menu;

	@BeforeClass
	public static void startPhone() throws Exception {
		SyncServer.start();
		Phone.start("SyncMIDlet");
		menu = Phone.waitFor(() -> Phone.current() instanceof AlertScreen ? (AlertScreen) Phone.current() : null);
	}

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	/** Runs the sync row with the number and password; the result alert's text. */
	static String sync(String mobile, String password) {
		startSync(mobile, password);
		AlertScreen alert = Phone.waitFor(
				() -> Phone.current() instanceof AlertScreen && Phone.current() != menu ? (AlertScreen) Phone.current() : null);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < alert.updateItemCount(); i++) {
			text.append(alert.getCellText(i, 0)).append(' ');
		}
		Phone.press(SOFT1);
		return text.toString();
	}

	static void startSync(String mobile, String password) {
		Phone.waitFor(() -> Phone.current() == menu);
		menu.getRow(0).getInput().setText(mobile);
		menu.getRow(1).getInput().setText(password);
		while (menu.getSelectedIndex() < 2) {
			Phone.press(DOWN);
		}
		Phone.press(SELECT);
	}

	static PIMList open(int type) throws Exception {
		return PIM.getInstance().openPIMList(type, PIM.READ_WRITE);
	}

	/** A new phone: its PIM empty, no sync state. */
	static void wipe() throws Exception {
		for (int type = PIM.CONTACT_LIST; type <= PIM.TODO_LIST; type++) {
			String[] names = PIM.getInstance().listPIMLists(type);
			for (int i = 0; i < names.length; i++) {
				PIMList list = PIM.getInstance().openPIMList(type, PIM.READ_WRITE, names[i]);
				for (Enumeration e = list.items(); e.hasMoreElements();) {
					PIMItem item = (PIMItem) e.nextElement();
					if (item instanceof Contact) ((ContactList) list).removeContact((Contact) item);
					if (item instanceof Event) ((EventList) list).removeEvent((Event) item);
					if (item instanceof ToDo) ((ToDoList) list).removeToDo((ToDo) item);
				}
				AppState.listFor(type, i).values.removeAllElements();
			}
		}
	}

	static PIMItem only(int type) throws Exception {
		Enumeration e = open(type).items();
		PIMItem item = (PIMItem) e.nextElement();
		assertTrue("one item only", !e.hasMoreElements());
		return item;
	}

	@Test
	public void aPhoneSendsTheItemsOfItsFileAndAnEmptyPhoneOfItsNumberGetsThem() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 9);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		long start = tomorrow.getTime().getTime();
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd'T'HHmm");
		File file = new File(System.getProperty("user.home"), ".microemulator/pim.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("Contacts\nN:Doe;Jane\nTEL;CELL:0501112222\n\nSIM\nFN:Sam\nTEL;CELL:0523334444\n\nCalendar\n"
				+ "DTSTART:" + time.format(new Date(start)) + "\nDTEND:" + time.format(new Date(start + 3600000)) + "\nSUMMARY:Dentist\n\n"
				+ "DTSTART:" + time.format(new Date(start - 100L * 86400000)) + "\nSUMMARY:Long ago\n\nTo Do\nSUMMARY:Call back\n").getBytes("UTF-8"));
		PIM.getInstance();
		file.delete();

		String result = sync("0501234567", "Ad");
		assertTrue(result, result.contains("Sent 4 items, received 4"));
		String kept = SyncServer.items("0501234567");
		assertTrue(kept, kept.contains("106:1=Jane") && kept.contains("115:16=0501112222")
				&& kept.contains("107:0=Dentist") && kept.contains("107:0=Call back") && kept.contains("UI=SIM|\r\n115:16=0523334444")
				&& !kept.contains("Long ago"));

		wipe();
		result = sync("0501234567", "Ad");
		assertTrue(result, result.contains("Sent 0 items, received 4"));
		Contact got = (Contact) only(PIM.CONTACT_LIST);
		assertEquals("Jane", got.getStringArray(Contact.NAME, 0)[1]);
		assertEquals("0501112222", got.getString(Contact.TEL, 0));
		assertEquals(Contact.ATTR_MOBILE, got.getAttributes(Contact.TEL, 0));
		Enumeration onSim = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "SIM").items();
		assertEquals("Sam", ((Contact) onSim.nextElement()).getString(Contact.FORMATTED_NAME, 0));
		Event gotEvent = (Event) only(PIM.EVENT_LIST);
		assertEquals(start, gotEvent.getDate(Event.START, 0));
		assertEquals(start + 3600000, gotEvent.getDate(Event.END, 0));
		assertEquals("Call back", ((ToDo) only(PIM.TODO_LIST)).getString(ToDo.SUMMARY, 0));
		SyncProgress shown = StatusBar.current().state1;
		assertEquals(2, shown.contactsDone);
		assertEquals(2, shown.eventsDone + shown.tasksDone);
		assertTrue(AppState.errors.isEmpty());
	}

	@Test
	public void aWrongPasswordIsRefusedALostServerGetsAllAnewAndADeletionGoesUp() throws Exception {
		wipe();
		Contact contact = ((ContactList) open(PIM.CONTACT_LIST)).createContact();
		contact.addString(Contact.TEL, Contact.ATTR_HOME, "048765432");
		contact.commit();
		assertTrue(sync("0507770000", "Pw").contains("Sent 1 items, received 1"));
		String result = sync("0507770000", "Xy");
		assertTrue(result, result.contains("refused"));
		SyncServer.stop();
		SyncServer.start();
		result = sync("0507770000", "Pw");
		assertTrue(result, result.contains("Sent 1 items, received 1"));
		assertTrue(SyncServer.items("0507770000").contains("115:8=048765432"));
		((ContactList) open(PIM.CONTACT_LIST)).removeContact((Contact) only(PIM.CONTACT_LIST));
		assertTrue(sync("0507770000", "Pw").contains("Sent 1 items, received 0"));
		assertEquals("", SyncServer.items("0507770000"));
	}
}
