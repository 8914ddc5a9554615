/* Stand-in for the UI toolkit's Slider: the "gauge" tag; its level is a fraction 0..1. */
package kit.ui.core.widget;

public class Slider extends Component {

    public Slider() {
        super("gauge");
    }

    public float getLevel() {
        return level();
    }
}
