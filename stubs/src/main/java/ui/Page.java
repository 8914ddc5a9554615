/* Stand-in for the UI toolkit's Page: an alias of the widget (View). */
package ui;

import gui.core.base.view.View;

public class Page extends View {

    public Page(String tag) {
        super(tag);
    }
}
