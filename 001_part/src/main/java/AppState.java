/*
 * Session state: device flags of the text field and the sync's cancel flag.
 */
public class AppState {
	// iDEN handsets: '*' deletes, '#' types a space, fonts sit 2 px lower
	public static boolean idenDevice = Config.legacyFonts;
	public static int screenWidth = Config.SCREEN_WIDTH;
	// Set when the user cancels the sync
	public static boolean abort;
}
