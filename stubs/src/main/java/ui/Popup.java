/*
 * Stand-in for the UI toolkit's popup (ui.Popup): PopupDialog and Dialog are aliases below it.
 * Content is a message (String) or a widget; two buttons on the soft keys (label + action);
 * a duration > 0 closes it by timer and then sends onClose.
 */
package ui;

import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import kit.ui.core.widget.Component;

public class Popup {

    public String style;
    public int duration;
    public Object content;
    public String[] labels = new String[2];
    public String[] actions = new String[2];
    public String onClose;
    /** a menu list: it closes before the chosen item's action is sent */
    public boolean menu;

    public void close() {
        UiManager.closePopup(this);
    }

    public void dismiss() {
        close();
    }

    public Component getPage(String id) {
        return content instanceof View ? ((View) content).findById(id) : null;
    }

    public Component findById(String id) {
        return getPage(id);
    }
}
