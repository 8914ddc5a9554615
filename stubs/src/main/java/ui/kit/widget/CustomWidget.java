/*
 * Stand-in for the UI toolkit's ui.kit.widget.CustomWidget: a widget made by the ViewFactory for a tag.
 * The canvas sizes it with measure(width), then gives it bounds (onLayout); it draws nothing itself.
 */
package ui.kit.widget;

import kit.ui.core.widget.Component;

public class CustomWidget extends Component {

    public CustomWidget(String tag) {
        super(tag);
    }
}
