import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/*
 * Application globals, set by the start MIDlet.
 */
public class AppContext {
	public static Display display;
	public static StringTable strings;
	public static Image logo;
	public static Image alertIcon;
	// Back buffer shared by all list screens
	public static Image backBufferImage;
	public static boolean compactLayout;

	public static boolean isRightToLeft() {
		return AppConfig.getBoolean("RIGHT_TO_LEFT", false);
	}

	// --- Sync globals (issue 9) ---
	// Profile id sent as X-APP_PROFILE
	public static int appProfile;
	// bit 1: the platform gives items no UIDs
	public static int platformFlags;
	// bit 8: do not count progress; bit 64: service mode
	public static int sessionFlags;
}
