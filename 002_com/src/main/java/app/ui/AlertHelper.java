/*
 * Holds the shared Display and shows an error alert whose Exit command, through
 * ExitCommandListener, ends the app.
 */
package app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public abstract class AlertHelper {

	private static Display display;
	
	public static void setDisplay(Display d) {
		display = d;
	}
	
	public static Display getDisplay() {
		return display;
	}
	
	public static void showError(String message) {
		Alert a = new Alert("Error", message, null, AlertType.ERROR);
		a.addCommand(new Command("Exit", Command.EXIT, 1));
		a.setCommandListener( new ExitCommandListener() );
		a.setTimeout(Alert.FOREVER);
		// setDisplay must have been called first, which AppMidlet's constructor does. The current
		// screen is passed as the one to show after the alert.
		display.setCurrent(a, display.getCurrent());
	}
}
