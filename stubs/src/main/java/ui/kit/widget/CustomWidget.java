/* Stand-in for the UI toolkit's CustomWidget: sized by measure(width), placed (onLayout); draws nothing itself. */
package ui.kit.widget;

import kit.ui.core.widget.Component;

public class CustomWidget extends Component {

    public CustomWidget(String tag) {
        super(tag);
    }
}
