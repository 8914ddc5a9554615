/* Stand-in for the UI toolkit's Ui: the static facade UiManager under another name. */
package ui.display;

import kit.ui.core.display.UiManager;

public class Ui extends UiManager {
}
