/* Stand-in for the UI toolkit's CommandListener: an empty model. */
package ui.dialogs.listeners;

import ui.display.data.ViewData;

public class CommandListener extends ViewData {
}
