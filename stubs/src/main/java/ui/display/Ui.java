/* Stand-in for the UI toolkit's ui.display.Ui: the static UI facade (kit.ui.core.display.UiManager) under another name. */
package ui.display;

import kit.ui.core.display.UiManager;

public class Ui extends UiManager {
}
