package app.midlet;

import app.ui.AlertHelper;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Super class for MIDlet
 * <ul>
 * <li>startApp() shows the main screen on first start, else the saved displayable
 * <li>pauseApp() saves current displayable
 * <li>exit() destroys the MIDlet
 * </ul>
 */
public abstract class AppMidlet extends MIDlet {

	/**
	 * Last constructed MIDlet; getInstance returns null before any construction.
	 */
	private static AppMidlet instance;

	private Display display;
	private Displayable savedDisplayable;

	/**
	 * Creates the MIDlet super class
	 */
	public AppMidlet() {
		instance = this;
		display = Display.getDisplay(this);

		// Set the AlertHelper display, used in case of error.
		AlertHelper.setDisplay(display);
	}

	public void startApp() {

		// A first start, or a resume with no saved screen, shows the main screen.
		if (savedDisplayable == null) {
			showMainScreen();
		} else {
			display.setCurrent(savedDisplayable);
			// Cleared so a later startApp without a pause does not bring back an old screen.
			savedDisplayable = null;
		}
	}

	public void pauseApp() {

		// Save current displayable
		savedDisplayable = display.getCurrent();
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void exit() {
		// The platform does not call destroyApp after notifyDestroyed, so it runs here, before
		// cleanup.
		destroyApp(true);
		cleanup();

		notifyDestroyed();
	}

	/**
	 * Use this to get instance of AppMidlet
	 * 
	 * @return instance
	 */
	public static AppMidlet getInstance() {
		return instance;
	}

	/**
	 * Called at startup and may be implemented to show main screen.
	 */
	protected abstract void showMainScreen();

	/**
	 * Called by exit() before the MIDlet is destroyed.
	 */
	protected abstract void cleanup();

}
