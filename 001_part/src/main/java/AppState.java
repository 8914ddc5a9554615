/*
 * Session state: device flags of the text field and the sync's cancel flag.
 */
public class AppState {
	// iDEN handsets: '*' deletes, '#' types a space, fonts sit 2 px lower
	public static boolean idenDevice;
	public static int screenWidth;
	// Set when the user cancels the sync
	public static boolean abort;

	// --- Sync state (issue 9) ---
	// "id:code" of the server items that could not be applied
	public static java.util.Vector errors = new java.util.Vector();
	private static final java.util.Hashtable lists = new java.util.Hashtable();

	// The holder of a PIM list (type, index among the lists of that type), with its stored sync entries
	public static synchronized PimListHolder listFor(int listType, int listIndex) {
		Integer key = new Integer(listType * 100 + listIndex);
		PimListHolder holder = (PimListHolder) lists.get(key);
		if (holder == null) {
			String label = "";
			try {
				label = javax.microedition.pim.PIM.getInstance().listPIMLists(listType)[listIndex];
			} catch (Exception e) {
			}
			holder = new PimListHolder(listType, null, listIndex, label);
			holder.values = new java.util.Vector();
			lists.put(key, holder);
		}
		return holder;
	}

	// The field that identifies an item of a list type: its UID
	public static int selectorFor(int listType) {
		return listType == javax.microedition.pim.PIM.CONTACT_LIST ? javax.microedition.pim.Contact.UID : javax.microedition.pim.Event.UID;
	}

	// While a list opens (a permission prompt may show), the canvas shows its activity bar
	public static void setBusy(boolean busy, CalendarCanvas canvas, int view, int listType) {
		if (canvas != null) {
			canvas.setView(busy ? 0 : view);
			canvas.repaint();
		}
	}

	// Index of the SettingEntry of a uid, -1 if none
	public static int indexOfLabel(java.util.Vector entries, String uid) {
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
