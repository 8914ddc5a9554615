import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/*
 * Base of every list screen and of the owner screen that a list reports to:
 * screen metrics and soft-key codes (set by the start MIDlet), the owner's
 * commands and soft-key labels, and the static per-device settings.
 */
public abstract class Config extends Canvas {
	// Screen metrics, set before the first AlertScreen is loaded
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int DEVICE_HEIGHT;
	public static int softkeyBarHeight = 20;
	public static boolean fullScreenRequired = true;
	public static boolean legacyFonts;
	public static boolean smallFonts;
	// Device key codes of the soft keys
	public static int SOFTKEY_LEFT, SOFTKEY_CENTER, SOFTKEY_RIGHT;
	public static final int NO_SOFTKEY = 0;
	public static TimeZone timeZone;
	// Screen without decoration (no soft-key bar)
	public boolean skipDecor;
	// Owner commands
	public Command leftCommand, centerCommand, rightCommand, backCommand;
	public Command leftAppendCommand, rightAppendCommand;
	public Command zeroCommand, threeCommand;
	// Id of the alert shown for this owner
	protected int registeredScreen;

	protected void initialize() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void registerScreen(int id) {
		registeredScreen = id;
	}

	// Label of a soft key: the owner's command on it, "" if none
	public String getSoftkeyLabel(int softkey, boolean appendMode) {
		Command command = null;
		if (softkey == SOFTKEY_LEFT)
			command = appendMode ? leftAppendCommand : leftCommand;
		else if (softkey == SOFTKEY_CENTER)
			command = centerCommand;
		else if (softkey == SOFTKEY_RIGHT)
			command = appendMode ? rightAppendCommand : rightCommand;
		return command != null ? command.getLabel() : "";
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	// --- Per-device sync quirks (issue 9), all off on MicroEmulator ---
	public static boolean splitNames, jpDevice, shortHistory, nameSplit, plainOrder, altUnits;
	public static boolean extendedAddress, combinedName, nameSingle, noStartField, extraField, forceRecurrence;
	public static Device device = new Device();
	public static Device handset = device;
	private static String imei = "";

	public static String getImei() {
		return imei;
	}

	// The IMEI the server gives back; "" (no header) keeps the one known
	public static void setImei(String value) {
		if (value != null && value.length() > 0)
			imei = value;
	}
}
