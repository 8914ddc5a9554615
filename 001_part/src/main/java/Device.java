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
}
