/* Stand-in for the UI toolkit's Widget: an alias of the widget (through ui.Page). */
package ui.kit.widget;

import ui.Page;

public class Widget extends Page {

    public Widget(String tag) {
        super(tag);
    }
}
