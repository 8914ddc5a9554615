/* Stand-in for the UI toolkit's CheckBox: the same check box as ui.Checkbox. */
package ui.widgets;

import ui.Checkbox;

public class CheckBox extends Checkbox {

    public boolean getState() {
        return isChecked();
    }
}
