import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

// The sync of the menu's sync row: PIM lists to the server and its answer back, then the media.
public class SyncWorker extends Thread {
    static final int[] TYPES = {PIM.CONTACT_LIST, PIM.EVENT_LIST, PIM.TODO_LIST};
    static final String[] KINDS = {"#=Contact", "#=Meeting", "#=Task"};
    // Kept between syncs for its session cookie
    static SocketHttpClient client;

    private final Config owner;
    private final javax.microedition.lcdui.Displayable menu;
    private final String mobile;
    private final String password;
    private CalendarCanvas canvas;
    private SyncProgress progress;
    private int sent, received;

    public SyncWorker(Config owner, javax.microedition.lcdui.Displayable menu, String mobile, String password) {
        this.owner = owner;
        this.menu = menu;
        this.mobile = mobile;
        this.password = password;
    }

    public final void run() {
        canvas = StatusBar.current();
        progress = canvas.state1;
        SyncProgress.current = progress;
        AppState.errors.removeAllElements();
        String message;
        try {
            int selection = PackedNibbles.decodeFlags(PackedNibbles.packedValue != 0 ? PackedNibbles.packedValue : PackedNibbles.defaultPacked());
            message = syncPim(selection, true);
            if (message.length() == 0)
                message = uploadMedia(selection);
        } catch (Throwable e) {
            AppConfig.log("sync: " + e);
            message = "Sync failed: " + e.getMessage();
        }
        if (AppState.abort)
            return;
        canvas.setText(message);
        AppContext.display.setCurrent(menu);
        for (int i = 0; i < 40 && AppContext.display.getCurrent() != menu; i++)
            RemoteConnectionBase.pause(50);
        AlertScreen.createAlert(owner, "Sync", message, "", "OK", "");
    }

    private int request() throws InterruptedException {
        new RemoteHandlerThread(client, false).start();
        int result;
        while ((result = client.waitFor(100)) == RemoteConnectionBase.RUNNING)
            if (AppState.abort && !client.cancelled)
                client.cancel();
        return result;
    }

    private void prepare(String path, int method, String mimeType) {
        if (client == null)
            client = new SocketHttpClient();
        client.host = AppConfig.getString("SYNC_HOST", "127.0.0.1");
        client.port = AppConfig.getString("SYNC_PORT", "8791");
        client.prepare(path, method, mimeType);
        client.sizeListener.active = false;
        client.addParam("mobile", mobile);
        client.addParam("password", password);
    }

    private void count(int type, int total, int done) {
        if (type == PIM.CONTACT_LIST) {
            progress.contactsTotal += total;
            progress.contactsDone += done;
        } else if (type == PIM.EVENT_LIST) {
            progress.eventsTotal += total;
            progress.eventsDone += done;
        } else {
            progress.tasksTotal += total;
            progress.tasksDone += done;
        }
        canvas.repaint();
    }

    // "" when done, else what went wrong
    private String syncPim(int selection, boolean mayReset) throws Exception {
        PIMSync sync = new PIMSync();
        StringBuffer items = new StringBuffer();
        Vector deleted = new Vector();
        for (int t = 0; t < TYPES.length; t++) {
            if (!AppConfig.hasFlag(selection, 1 << t))
                continue;
            String[] names = PIM.getInstance().listPIMLists(TYPES[t]);
            for (int i = 0; i < names.length; i++) {
                PimListHolder holder = AppState.listFor(TYPES[t], i);
                PIMList list = sync.openList(holder);
                Vector seen = new Vector();
                for (Enumeration e = list.items(); e.hasMoreElements();) {
                    if (AppState.abort)
                        return "Cancelled";
                    PIMItem item = (PIMItem) e.nextElement();
                    int index = AppState.indexOfLabel(holder.values, PIMSync.getStringField(holder, item, AppState.selectorFor(TYPES[t]), 0));
                    SettingEntry entry = index < 0 ? null : (SettingEntry) holder.values.elementAt(index);
                    if (entry != null)
                        seen.addElement(entry);
                    if (sync.isItemOutOfRange(holder, item))
                        continue;
                    String text = sync.exportItem(holder, item);
                    items.append(KINDS[t]).append("\r\n");
                    if (entry != null)
                        items.append("ID=").append(entry.id).append("\r\n$A=").append(text.equals(entry.value) ? 0 : 2).append("\r\n");
                    else
                        items.append("$A=1\r\n");
                    items.append(text);
                    sent++;
                    count(TYPES[t], 1, 1);
                }
                for (int j = 0; j < holder.values.size(); j++) {
                    SettingEntry entry = (SettingEntry) holder.values.elementAt(j);
                    if (!seen.contains(entry)) {
                        items.append(KINDS[t]).append("\r\nID=").append(entry.id).append("\r\n$A=3\r\n");
                        deleted.addElement(new Object[]{holder, entry});
                        sent++;
                    }
                }
                sync.closeListIf(holder, PIMSync.reopenPIMLists);
            }
        }
        canvas.setText("Sending " + sent + " items");
        prepare("sync", RemoteConnectionBase.METHOD_POST, "application/x-www-form-urlencoded");
        client.addParam("items", items.toString());
        switch (request()) {
            case RemoteConnectionBase.CANCELLED:
                return "Cancelled";
            case RemoteConnectionBase.HTTP_ERROR:
                return "The server refused the sync: check the mobile number and the password";
            case RemoteConnectionBase.FAILED:
                return "No connection to the sync server: " + client.error;
            case RemoteConnectionBase.RESET:
                // The server lost this phone's data: send all anew
                for (int t = 0; t < TYPES.length; t++)
                    for (int i = 0; i < PIM.getInstance().listPIMLists(TYPES[t]).length; i++)
                        AppState.listFor(TYPES[t], i).values.removeAllElements();
                progress.contactsTotal = progress.contactsDone = progress.eventsTotal = progress.eventsDone = 0;
                progress.tasksTotal = progress.tasksDone = 0;
                sent = 0;
                return mayReset ? syncPim(selection, false) : "The server reset the sync twice";
        }
        for (int i = 0; i < deleted.size(); i++) {
            Object[] d = (Object[]) deleted.elementAt(i);
            ((PimListHolder) d[0]).values.removeElement(d[1]);
        }
        Vector answer = VItem.parse(new String(client.responseBody, "UTF-8"));
        canvas.setText("Receiving " + answer.size() + " items");
        for (int t = 0; t < TYPES.length; t++) {
            if (!AppConfig.hasFlag(selection, 1 << t))
                continue;
            String[] names = PIM.getInstance().listPIMLists(TYPES[t]);
            Vector[] mod = new Vector[names.length], ins = new Vector[names.length];
            for (int i = 0; i < names.length; i++) {
                mod[i] = new Vector();
                ins[i] = new Vector();
            }
            int total = 0;
            for (int j = 0; j < answer.size(); j++) {
                VItem v = (VItem) answer.elementAt(j);
                String ui = v.getValue("UI");
                String label = ui.indexOf('|') >= 0 ? AppConfig.substringBefore(ui, '|') : "";
                if (!KINDS[t].equals(v.kind) || (AppConfig.toInt(v.getValue("$A")) == 1 && sync.isVItemOutOfRange(v)))
                    continue;
                int list = 0;
                for (int i = 0; i < names.length; i++)
                    if (names[i].equals(label))
                        list = i;
                (AppConfig.toInt(v.getValue("$A")) == 1 ? ins : mod)[list].addElement(v);
                total++;
            }
            if (total == 0)
                continue;
            count(TYPES[t], total, 0);
            received += total;
            SyncProgress extra = canvas.stateExtra;
            int before = t == 0 ? extra.contacts : t == 1 ? extra.events : extra.todos;
            sync.runModifications(TYPES[t], mod, ins);
            count(TYPES[t], 0, (t == 0 ? extra.contacts : t == 1 ? extra.events : extra.todos) - before);
            if (AppState.abort)
                return "Cancelled";
        }
        return "";
    }

    // Uploads the selected media the server lacks; the result text
    private String uploadMedia(int selection) throws Exception {
        String result = "Sent " + sent + " items, received " + received
            + (AppState.errors.size() > 0 ? ", " + AppState.errors.size() + " not applied" : "");
        if ((selection & 0x1c0) == 0)
            return result;
        MediaRootsList roots = new MediaRootsList("", "");
        Vector dirs = new Vector();
        if (AppConfig.hasFlag(selection, 0x40)) append(dirs, roots.listVideoRoots());
        if (AppConfig.hasFlag(selection, 0x80)) append(dirs, roots.listSoundRoots());
        if (AppConfig.hasFlag(selection, 0x100)) append(dirs, roots.listImageRoots());
        Vector files = new Vector();
        for (int i = 0; i < dirs.size(); i++) {
            Vector names = FileScanner.listFiles((String) dirs.elementAt(i));
            for (int j = 0; j < names.size(); j++) {
                String path = (String) dirs.elementAt(i);
                files.addElement(new String[]{path, (String) names.elementAt(j)});
                progress.mediaTotal++;
                progress.sizeTotal += (int) FileScanner.fileSize(path + names.elementAt(j));
            }
        }
        int uploaded = 0;
        for (int i = 0; i < files.size(); i++) {
            if (AppState.abort)
                return "Cancelled";
            String[] file = (String[]) files.elementAt(i);
            int size = (int) FileScanner.fileSize(file[0] + file[1]);
            canvas.setText(file[1]);
            // Size probe: has the server this file already?
            prepare("upload", RemoteConnectionBase.METHOD_GET, "text/html");
            client.addParam("name", file[1]);
            client.sizeListener.active = true;
            client.sizeListener.value = null;
            if (request() != RemoteConnectionBase.OK || !String.valueOf(size).equals(client.sizeListener.value)) {
                Hashtable part = new Hashtable();
                part.put("contenttype", "application/octet-stream");
                part.put("filepath", file[0]);
                part.put("filename", file[1]);
                prepare("upload", RemoteConnectionBase.METHOD_POST, "multipart/form-data");
                client.addParam("file", part);
                int code = request();
                if (code == RemoteConnectionBase.CANCELLED)
                    return "Cancelled";
                if (code != RemoteConnectionBase.OK)
                    return "Upload of " + file[1] + " failed";
                uploaded++;
            }
            progress.mediaDone++;
            progress.sizeDone += size;
            canvas.repaint();
        }
        return files.size() == 0 ? result : result + ", " + uploaded + " of " + files.size() + " media files uploaded";
    }

    private static void append(Vector to, Vector from) {
        for (int i = 0; i < from.size(); i++)
            if (!to.contains(from.elementAt(i)))
                to.addElement(from.elementAt(i));
    }
}
