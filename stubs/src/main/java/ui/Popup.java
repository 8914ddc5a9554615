/* Stand-in for the UI toolkit's popup: PopupDialog and Dialog are aliases below it. */
package ui;

import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import kit.ui.core.widget.Component;

public class Popup {

    /** a message is shown as a "text" widget */
    public View content;
    public String[] labels = new String[2];
    public String[] actions = new String[2];
    /** a menu list: it closes before the chosen item's action is sent */
    public boolean menu;
    public boolean alert;

    public void close() {
        UiManager.closePopup(this);
    }

    public void dismiss() {
        close();
    }

    public Component getPage(String id) {
        return content.findById(id);
    }

    public Component findById(String id) {
        return getPage(id);
    }
}
