// Device capabilities; SyncMIDlet sets smallDevice from Config.SCREEN_WIDTH
public class Device {
	public static boolean smallDevice;
	public static boolean limitedPlatform, slowGraphics, lowEndDevice, fullRepaint;

	// The handset (Config.device)
	public String model = AppConfig.systemProperty("microedition.platform", "");
	public String modelCode = AppConfig.getString("MODEL_CODE", "");
	public String platform = "MIDP-2.0";
	// Hours added to dates on export (True) and import (False)
	public int eventTrue, eventFalse, todoTrue, todoFalse;
}
