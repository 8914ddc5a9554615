import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Base of the list screens and their owner screen; static screen and device settings
public abstract class Config extends Canvas {
	// Screen metrics, set before the first AlertScreen is loaded
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int DEVICE_HEIGHT;
	public static int softkeyBarHeight = 20;
	public static boolean fullScreenRequired = true;
	public static boolean legacyFonts;
	public static boolean smallFonts;
	public static int SOFTKEY_LEFT, SOFTKEY_CENTER, SOFTKEY_RIGHT;
	public static final int NO_SOFTKEY = 0;
	public static TimeZone timeZone;
	public boolean skipDecor;
	public Command leftCommand, centerCommand, rightCommand, backCommand;
	public Command leftAppendCommand, rightAppendCommand;
	public Command zeroCommand, threeCommand;

	protected void initialize() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void registerScreen(int id) {
	}

	// The owner's command label on a soft key, "" if none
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

	// Per-device sync quirks, all off on MicroEmulator
	public static boolean splitNames, jpDevice, shortHistory, nameSplit, plainOrder, altUnits;
	public static boolean extendedAddress, combinedName, nameSingle, noStartField, extraField, forceRecurrence;
	public static Device device = new Device();
	public static Device handset = device;
	private static String imei = "";

	public static String getImei() {
		return imei;
	}

	// "" (no header) keeps the known one
	public static void setImei(String value) {
		if (value != null && value.length() > 0)
			imei = value;
	}
}
