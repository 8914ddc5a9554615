/* Stand-in for the UI toolkit's RadioGroup: the "radiogroup" tag holding "radio" children. */
package kit.ui.core.widget;

public class RadioGroup extends Component {

    public RadioGroup() {
        super("radiogroup");
    }

    public String getSelectedValue() {
        return selected == null ? null : selected.getValue();
    }
}
