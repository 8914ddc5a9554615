import java.util.TimeZone;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Start of the PIM sync client
public class SyncMIDlet extends MIDlet {
	private SyncMenu owner;

	protected void startApp() {
		if (owner != null)
			return;
		AppConfig.midlet = this;
		AppContext.display = Display.getDisplay(this);
		AppContext.strings = Settings.texts = new StringTable("/strings.txt");
		Settings.featureMask = AppConfig.getInt("FEATURE_MASK", 0);
		Settings.displayFlags = AppConfig.getInt("DISPLAY_FLAGS", 0);
		String zone = getAppProperty("TIME_ZONE");
		Config.timeZone = zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault();
		// MicroEmulator's soft keys; its select key is the centre one
		Config.SOFTKEY_LEFT = -6;
		Config.SOFTKEY_RIGHT = -7;
		Config.SOFTKEY_CENTER = -5;
		owner = new SyncMenu(this);
		Config.SCREEN_WIDTH = owner.getWidth();
		Config.DEVICE_HEIGHT = owner.getHeight();
		// The list's rows end above the soft-key bar
		Config.SCREEN_HEIGHT = Config.DEVICE_HEIGHT - Config.softkeyBarHeight;
		AppState.screenWidth = Config.SCREEN_WIDTH;
		Device.smallDevice = Config.SCREEN_WIDTH < 176;
		Settings.highDensity = Config.SCREEN_WIDTH >= 320;
		AppState.idenDevice = Config.legacyFonts;
		owner.show();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
