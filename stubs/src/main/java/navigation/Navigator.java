/* Stand-in for the UI toolkit's Navigator: the static facade UiManager under another name. */
package navigation;

import kit.ui.core.display.UiManager;

public class Navigator extends UiManager {
}
