/* Stand-in for the UI toolkit's ui.Page: an alias of the widget (gui.core.base.view.View). */
package ui;

import gui.core.base.view.View;

public class Page extends View {

    public Page() {
    }

    public Page(String tag) {
        super(tag);
    }
}
