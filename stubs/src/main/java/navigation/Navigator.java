/* Stand-in for the UI toolkit's navigation.Navigator: the static UI facade (kit.ui.core.display.UiManager) under another name. */
package navigation;

import kit.ui.core.display.UiManager;

public class Navigator extends UiManager {
}
