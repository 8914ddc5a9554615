public class DeviceInfo {
	public static boolean smallScreen;
}
