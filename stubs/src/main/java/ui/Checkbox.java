/* Stand-in for the UI toolkit's Checkbox: the "checkbox" tag. */
package ui;

import kit.ui.core.widget.Component;

public class Checkbox extends Component {

    public Checkbox() {
        super("checkbox");
    }

    public boolean isChecked() {
        return checked();
    }
}
