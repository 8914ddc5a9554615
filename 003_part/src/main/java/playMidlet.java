/*
 * Starts the launcher: startApp builds one MenuCanvas on its first call and shows it on every
 * start or resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class playMidlet extends MIDlet {

	private GameCanvas	menuCanvas	= null;

	public void startApp() {
		if (menuCanvas == null)
			menuCanvas = new MenuCanvas(this);

		Display display = Display.getDisplay(this);
		display.setCurrent(menuCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
