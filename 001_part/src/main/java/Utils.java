// AppConfig under the progress screen's and text field's names
public class Utils extends AppConfig {
	public static boolean getConfigFlag(String key, boolean def) {
		return getBoolean(key, def);
	}

	public static int getConfigInt(String key, int def) {
		return getInt(key, def);
	}

	public static int getIntProperty(String key, int def) {
		return getInt(key, def);
	}

	public static boolean isRtl(String text) {
		return isBidi(text);
	}
}
