import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// Application globals
public class AppContext {
	public static Display display;
	public static StringTable strings;
	public static Image logo;
	public static Image alertIcon;
	public static Image backBufferImage;
	public static boolean compactLayout;

	public static boolean isRightToLeft() {
		return AppConfig.getBoolean("RIGHT_TO_LEFT", false);
	}

	public static int appProfile;
	// bit 1: the platform gives items no UIDs
	public static int platformFlags;
	// bit 8: do not count progress; bit 64: service mode
	public static int sessionFlags;
}
