/* Stand-in for the UI toolkit's Params: an alias of ViewData (through DataModel). */
package navigation.data;

import kit.ui.core.display.model.DataModel;

public class Params extends DataModel {
}
