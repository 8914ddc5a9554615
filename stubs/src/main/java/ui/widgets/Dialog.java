/* Stand-in for the UI toolkit's Dialog: an alias of ui.Popup; every popup factory returns one. */
package ui.widgets;

import ui.kit.widget.PopupDialog;

public class Dialog extends PopupDialog {
}
