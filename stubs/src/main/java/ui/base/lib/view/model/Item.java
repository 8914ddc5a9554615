/* Stand-in for the UI toolkit's ui.base.lib.view.model.Item: an alias of ViewData (through Params). */
package ui.base.lib.view.model;

import navigation.data.Params;

public class Item extends Params {
}
