/*
 * Feature and display settings of the sync screens.
 */
public class Settings {
	// bit 1 reduced contact mask, bit 2 no PIM, bit 4 no media
	public static int featureMask = AppConfig.getInt("FEATURE_MASK", 0);
	// bit 16 media progress by size
	public static int displayFlags = AppConfig.getInt("DISPLAY_FLAGS", 0);
	public static boolean highDensity = Config.SCREEN_WIDTH >= 320;
	public static StringTable texts = AppContext.strings;

	public static boolean canDrawRoundRect() {
		return !Device.lowEndDevice;
	}

	// Kind of sync (3: the selection's default nibbles are 0xa, else 0x9)
	public static int syncType = AppConfig.getInt("SYNC_TYPE", 0);
}
