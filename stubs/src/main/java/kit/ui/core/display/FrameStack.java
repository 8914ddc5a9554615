/*
 * Stand-in for the UI toolkit's frame stack (reached through getController()/getStack(); no name in the code).
 * Frames are EventHandlers, bottom first. A command goes top to bottom until a frame answers false.
 */
package kit.ui.core.display;

import java.util.Vector;

import framework.Screen;
import ui.event.listener.EventHandler;

public class FrameStack {

    private final Vector frames = new Vector();

    public void push(EventHandler h) {
        frames.addElement(h);
        h.show();
    }

    /** Takes the frame out first (so top() is the one below while it hides), then hides it. */
    public void remove(EventHandler h) {
        if (h == null || !frames.removeElement(h)) {
            return;
        }
        h.hide();
        UiManager.frameRemoved(h);
    }

    public EventHandler getActive() {
        synchronized (frames) {
            return frames.isEmpty() ? null : (EventHandler) frames.lastElement();
        }
    }

    public Screen top() {
        Object h = getActive();
        return h instanceof Screen ? (Screen) h : null;
    }

    /** Removes every frame above h. */
    public void setTop(EventHandler h) {
        while (frames.contains(h) && getActive() != h) {
            remove(getActive());
        }
    }

    /** Sends the command down the stack; answers true when no frame consumed it ("!exit" then ends the MIDlet). */
    public boolean dispatch(Object id, Object[] args) {
        if (args == null) {
            args = new Object[0];
        }
        EventHandler[] snap;
        synchronized (frames) {
            snap = new EventHandler[frames.size()];
            frames.copyInto(snap);
        }
        for (int i = snap.length - 1; i >= 0; i--) {
            if (!snap[i].handleEvent(id, args)) {
                return false;
            }
        }
        if ("!exit".equals(id)) {
            UiManager.exit();
        }
        return true;
    }

    public boolean handleCommand(Object id, Object[] args) {
        return dispatch(id, args);
    }
}
