/*
 * Device capabilities of the progress screen, taken from Config when first used.
 */
public class Device {
	public static boolean fullScreen = Config.fullScreenRequired;
	public static int screenWidth = Config.SCREEN_WIDTH;
	public static int softkeyHeight = Config.softkeyBarHeight;
	public static int rightSoftKey = Config.SOFTKEY_RIGHT;
	public static boolean smallDevice = Config.SCREEN_WIDTH < 176;
	public static boolean limitedPlatform, slowGraphics, lowEndDevice, fullRepaint;

	// --- The handset model (issue 9): Config.device and Config.handset ---
	public String model = AppConfig.systemProperty("microedition.platform", "");
	public String modelCode = AppConfig.getString("MODEL_CODE", "");
	public String platform = "MIDP-2.0";
	// Hours added to dates on export (True) and on import (False), per list
	public int eventTrue, eventFalse, todoTrue, todoFalse;
}
