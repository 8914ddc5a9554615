/* Stand-in for the UI toolkit's PopupDialog: an alias of ui.Popup. */
package ui.kit.widget;

import ui.Popup;

public class PopupDialog extends Popup {
}
