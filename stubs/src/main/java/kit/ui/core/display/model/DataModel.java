/* Stand-in for the UI toolkit's DataModel: an alias of ViewData. */
package kit.ui.core.display.model;

import ui.display.data.ViewData;

public class DataModel extends ViewData {
}
