/* Stand-in for the UI toolkit's Dialogs: the static facade UiManager under another name. */
package ui.dialogs;

import kit.ui.core.display.UiManager;

public class Dialogs extends UiManager {
}
