import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;

// Session state
public class AppState {
	// iDEN handsets: '*' deletes, '#' types a space, fonts sit 2 px lower
	public static boolean idenDevice;
	public static int screenWidth;
	public static boolean abort;

	// "id:code" of server items not applied
	public static Vector errors = new Vector();
	private static final Hashtable lists = new Hashtable();

	// A PIM list's holder with its stored sync entries
	public static synchronized PimListHolder listFor(int listType, int listIndex) {
		Integer key = new Integer(listType * 100 + listIndex);
		PimListHolder holder = (PimListHolder) lists.get(key);
		if (holder == null) {
			String label = "";
			try {
				label = PIM.getInstance().listPIMLists(listType)[listIndex];
			} catch (Exception e) {
			}
			holder = new PimListHolder(listType, null, listIndex, label);
			holder.values = new Vector();
			lists.put(key, holder);
		}
		return holder;
	}

	public static int selectorFor(int listType) {
		return listType == PIM.CONTACT_LIST ? Contact.UID : Event.UID;
	}

	// Activity bar while a list opens
	public static void setBusy(boolean busy, CalendarCanvas canvas, int view, int listType) {
		if (canvas != null) {
			canvas.setView(busy ? 0 : view);
			canvas.repaint();
		}
	}

	public static int indexOfLabel(Vector entries, String uid) {
		for (int i = 0; i < entries.size(); i++)
			if (((SettingEntry) entries.elementAt(i)).ui.equals(uid))
				return i;
		return -1;
	}

	// "label|uid" -> "uid"
	public static String resolveLabel(String ui) {
		return ui.substring(ui.indexOf('|') + 1);
	}
}
