import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Owner screen of the start menu: number, password and sync rows
public class SyncMenu extends Config {
	private final SyncMIDlet midlet;
	AlertScreen menu;
	TextField mobile, password;
	int syncRow;

	public SyncMenu(SyncMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(fullScreenRequired);
		leftCommand = new Command("About", Command.SCREEN, 1);
		centerCommand = new Command("Select", Command.OK, 1);
		rightCommand = new Command("Exit", Command.EXIT, 1);
	}

	void show() {
		menu = new AlertScreen(this);
		menu.setHeader(AppContext.logo, AppContext.strings.get("0"));
		mobile = new TextField(15, 0x10, "Mobile number", "");
		password = new TextField(20, 0x22, "Password", "");
		addInput(mobile);
		addInput(password);
		Row row = new Row();
		row.addCell(new TextCell("Sync contacts, diary and media with the server"));
		syncRow = menu.updateItemCount();
		menu.addRow(row);
		menu.addTextItems("Keys 2-9 type letters, # changes the mode (Aa, Hebrew, 9, symbols), Clear deletes. Sync sends the phone's contacts, diary and media and brings back what changed on the server.", true);
		menu.enableScroll();
		AppContext.display.setCurrent(menu);
	}

	private void addInput(TextField field) {
		Row row = new Row();
		row.addCell(field);
		menu.addRow(row);
	}

	private boolean onInput() {
		Row row = menu.getSelectedRow();
		return row != null && row.getInput() != null;
	}

	public String getSoftkeyLabel(int softkey, boolean appendMode) {
		if (softkey == SOFTKEY_LEFT && !appendMode && onInput())
			return "Clear";
		// An alert has no use for the menu's Select
		if (softkey == SOFTKEY_CENTER && appendMode)
			return "";
		return super.getSoftkeyLabel(softkey, appendMode);
	}

	public void commandAction(Command command, Displayable d) {
		if (command == leftAppendCommand || command == rightAppendCommand) {
			// An alert was answered: back to the screen under it
			AppContext.display.setCurrent(d);
		} else if (command == rightCommand) {
			midlet.notifyDestroyed();
		} else if (command == leftCommand && onInput()) {
			menu.softClear();
		} else if (command == leftCommand) {
			AlertScreen.createAlert(this, "About", "PIM Sync " + midlet.getAppProperty("MIDlet-Version") + " keeps the contacts, diary and media of this phone in step with the sync server.", "", "OK", "");
		} else if (command == centerCommand && menu.getSelectedIndex() == syncRow && AppContext.display.getCurrent() == menu) {
			new StatusBar(this, menu, "Sync", "Connecting to the server");
			startSync();
		}
	}

	void startSync() {
		new SyncWorker(this, menu, mobile.getText(), password.getText()).start();
	}

	protected void paint(Graphics g) {
	}
}
