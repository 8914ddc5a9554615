/* Stand-in for the UI toolkit's frame stack (from getController()/getStack()): EventHandlers, bottom first. */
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
        if (!frames.removeElement(h)) {
            return;
        }
        h.hide();
        UiManager.frameRemoved(h);
    }

    /** The active frame takes h's place: h leaves the stack. */
    public void setTop(EventHandler h) {
        if (h != getActive()) {
            remove(h);
        }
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

    /** Top to bottom until a frame answers false; true when none consumed it ("!exit" then ends the MIDlet). */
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
            UiManager.midlet.notifyDestroyed();
        }
        return true;
    }

    public boolean handleCommand(Object id, Object[] args) {
        return dispatch(id, args);
    }
}
