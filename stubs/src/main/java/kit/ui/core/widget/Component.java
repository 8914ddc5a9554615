/* Stand-in for the UI toolkit's Component: the bottom alias of the widget; every widget is one. */
package kit.ui.core.widget;

import ui.kit.widget.Widget;

public class Component extends Widget {

    public Component(String tag) {
        super(tag);
    }
}
