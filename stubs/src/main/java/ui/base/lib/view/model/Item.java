/* Stand-in for the UI toolkit's Item: an alias of ViewData (through Params). */
package ui.base.lib.view.model;

import navigation.data.Params;

public class Item extends Params {
}
