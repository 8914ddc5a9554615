import javax.microedition.lcdui.Displayable;

public class Log {
	public static void keyEvent(int keyCode, Displayable screen) {
		if (AppConfig.getBoolean("LOG_KEYS", false))
			AppConfig.log("key " + keyCode + " on " + screen.getClass().getName());
	}
}
