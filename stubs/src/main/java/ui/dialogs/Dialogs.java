/* Stand-in for the UI toolkit's ui.dialogs.Dialogs: the static UI facade (kit.ui.core.display.UiManager) under another name. */
package ui.dialogs;

import kit.ui.core.display.UiManager;

public class Dialogs extends UiManager {
}
