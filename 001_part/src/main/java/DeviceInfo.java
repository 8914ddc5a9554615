/*
 * Screen class of the text field's mode bar.
 */
public class DeviceInfo {
	public static boolean smallScreen;
}
