// Feature and display settings
public class Settings {
	// bit 1 reduced contact mask, bit 2 no PIM, bit 4 no media
	public static int featureMask;
	// bit 16 media progress by size
	public static int displayFlags;
	public static boolean highDensity;
	public static StringTable texts;

	public static boolean canDrawRoundRect() {
		return !Device.lowEndDevice;
	}

	public static int syncType = AppConfig.getInt("SYNC_TYPE", 0);
}
