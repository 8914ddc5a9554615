/* Stand-in for the UI toolkit's TouchHelper: install() is UiManager's; no gestures. */
package gui.core.base.display;

import kit.ui.core.display.UiManager;

public class TouchHelper extends UiManager {

    public static boolean enabled;
    private static final TouchHelper INSTANCE = new TouchHelper();

    public static TouchHelper instance() {
        return INSTANCE;
    }

    public void setThreshold(int threshold) {
    }
}
