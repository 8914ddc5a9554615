/* Stand-in for the UI toolkit's SizeInfo: a widget's measured size. */
package ui.kit.layout;

import gui.core.base.view.View;

public class SizeInfo {

    public int width;
    public int height;

    public SizeInfo(View owner) {
    }
}
