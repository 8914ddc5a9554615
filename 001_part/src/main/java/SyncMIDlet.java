import java.util.TimeZone;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * Start of the PIM sync client: sets the globals, then shows the menu of its
 * owner screen.
 */
public class SyncMIDlet extends MIDlet {
	private SyncMenu owner;

	protected void startApp() {
		if (owner != null)
			return;
		AppConfig.midlet = this;
		AppContext.display = Display.getDisplay(this);
		AppContext.strings = new StringTable("/strings.txt");
		String zone = getAppProperty("TIME_ZONE");
		Config.timeZone = zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault();
		// MicroEmulator's soft keys; its select key is the centre one
		Config.SOFTKEY_LEFT = -6;
		Config.SOFTKEY_RIGHT = -7;
		Config.SOFTKEY_CENTER = -5;
		owner = new SyncMenu(this);
		Config.SCREEN_WIDTH = owner.getWidth();
		Config.SCREEN_HEIGHT = Config.DEVICE_HEIGHT = owner.getHeight();
		owner.show();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
