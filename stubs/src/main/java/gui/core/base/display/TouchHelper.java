/* Stand-in for the UI toolkit's gui.core.base.display.TouchHelper: installs the canvas and factory. */
package gui.core.base.display;

import javax.microedition.lcdui.Display;

import kit.ui.core.display.UiManager;

public class TouchHelper extends UiManager {

    public static boolean enabled;
    private static final TouchHelper INSTANCE = new TouchHelper();
    /** drag distance for pointer gestures; kept, not used (no gestures in this stand-in) */
    public int threshold;

    public static void install(Display display, StartupListener canvas, ViewFactory factory) {
        UiManager.install(display, canvas, factory);
    }

    public static TouchHelper instance() {
        return INSTANCE;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
