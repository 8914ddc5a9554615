/*
 * Stand-in for the UI toolkit's static facade (kit.ui.core.display.UiManager), which no registry serves.
 * Ui, Navigator, Dialogs and TouchHelper extend it; the other names of each member are overloads here.
 * State: the factory, the MIDlet and display, the canvas, the shown views (current last),
 * the popups (top last) and the frame stack. It does not need the canvas: frames may come before install.
 */
package kit.ui.core.display;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import gui.core.base.display.StartupListener;
import gui.core.base.display.ViewFactory;
import gui.core.base.view.View;
import kit.ui.core.widget.Component;
import ui.Popup;
import ui.display.data.ViewData;
import ui.event.listener.EventHandler;
import ui.widgets.Dialog;

public class UiManager {

    public static final Object LOCK = new Object();
    private static ViewFactory factory = new ViewFactory();
    private static MIDlet midlet;
    private static Display display;
    private static StartupListener canvas;
    private static final Vector views = new Vector();
    private static final Vector popups = new Vector();
    private static final FrameStack stack = new FrameStack();
    private static final Component root = new Root();
    private static Timer timer;

    protected UiManager() {
    }

    public static void install(Display d, StartupListener c, ViewFactory f) {
        display = d;
        canvas = c;
        if (f != null) {
            factory = f;
        }
        d.setCurrent(c);
    }

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    public static Display display() {
        return display != null ? display : Display.getDisplay(midlet);
    }

    // ---- the frame stack and what is on screen

    public static FrameStack getController() {
        return stack;
    }

    public static FrameStack getStack() {
        return stack;
    }

    public static StartupListener getCanvas() {
        return canvas;
    }

    public static StartupListener getDisplay() {
        return canvas;
    }

    /** The screen root: lookups search the top popup first, then the current view. */
    public static Component getCurrentView() {
        return root;
    }

    public static View current() {
        synchronized (LOCK) {
            return views.isEmpty() ? null : (View) views.lastElement();
        }
    }

    public static Popup topPopup() {
        synchronized (LOCK) {
            return popups.isEmpty() ? null : (Popup) popups.lastElement();
        }
    }

    public static void showView(View v) {
        synchronized (LOCK) {
            views.removeElement(v);
            views.addElement(v);
            v.owner = stack.getActive();
        }
        repaint();
    }

    public static void hideView(View v) {
        synchronized (LOCK) {
            views.removeElement(v);
        }
        repaint();
    }

    /** After a frame is removed: if its view is still current, drop its views so the one below shows. */
    static void frameRemoved(EventHandler h) {
        synchronized (LOCK) {
            View cur = current();
            if (cur != null && cur.owner == h) {
                for (int i = views.size() - 1; i >= 0; i--) {
                    if (((View) views.elementAt(i)).owner == h) {
                        views.removeElementAt(i);
                    }
                }
            }
        }
        repaint();
    }

    /** Marks the screen for repaint; safe from any thread. */
    public static void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    static void exit() {
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    // ---- layouts

    public static Component loadComponent(String xml, ViewData model) {
        return factory.load(xml, model);
    }

    public static Component loadLayout(String xml, ViewData model) {
        return factory.load(xml, model);
    }

    public static Component loadView(String xml, ViewData model) {
        return factory.load(xml, model);
    }

    public static Component loadPage(String xml, ViewData model) {
        return factory.load(xml, model);
    }

    // ---- popups, alerts, messages

    public static Dialog showPopup(String style, int duration, Object content, String label1, String action1,
            String label2, String action2, String onClose) {
        final Dialog p = new Dialog();
        p.style = style;
        p.duration = duration;
        p.content = content;
        p.labels[0] = label1;
        p.actions[0] = action1;
        p.labels[1] = label2;
        p.actions[1] = action2;
        p.onClose = onClose;
        synchronized (LOCK) {
            popups.addElement(p);
            if (content instanceof View) {
                ((View) content).focus = 0;
            }
        }
        if (duration > 0) {
            synchronized (LOCK) {
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            if (closePopup(p)) {
                                send(p.onClose);
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }, duration);
            }
        }
        repaint();
        return p;
    }

    public static Dialog showDialog(String style, int duration, Object content, String label1, String action1,
            String label2, String action2, String onClose) {
        return showPopup(style, duration, content, label1, action1, label2, action2, onClose);
    }

    /** An alert: first button OK (64) or YES (256) sends action1, second CANCEL (128) or NO (512) action2. */
    public static Dialog showAlert(String msg, int flags, String action1, String action2) {
        String l1 = (flags & 64) != 0 ? "OK" : (flags & 256) != 0 ? "Yes" : null;
        String l2 = (flags & 128) != 0 ? "Cancel" : (flags & 512) != 0 ? "No" : null;
        if (l1 == null && l2 == null) {
            l1 = "OK";
        }
        return showPopup("alert", -1, msg, l1, action1, l2, action2, null);
    }

    public static Dialog showDialog(String msg, int flags, String action1, String action2) {
        return showAlert(msg, flags, action1, action2);
    }

    public static Dialog showPrompt(String msg, int flags, String action1, String action2) {
        return showAlert(msg, flags, action1, action2);
    }

    public static Dialog alert(String msg, int flags, String action1, String action2) {
        return showAlert(msg, flags, action1, action2);
    }

    public static Dialog showMessage(String msg, int flags, String action1, String action2) {
        return showAlert(msg, flags, action1, action2);
    }

    public static Dialog showMessage(String msg) {
        return showAlert(msg, 64, null, null);
    }

    public static Dialog alert(String msg) {
        return showMessage(msg);
    }

    public static Dialog showError(String msg, Throwable t) {
        return showMessage(msg + (t == null ? "" : ": " + t));
    }

    /** Shows the widget for delayMs, then closes it and sends the action. */
    public static Dialog scheduleEvent(int delayMs, View w, String action) {
        return showPopup("splash", Math.max(1, delayMs), w, null, null, null, null, action);
    }

    /** Answers whether the popup was open. */
    public static boolean closePopup(Popup p) {
        boolean was;
        synchronized (LOCK) {
            was = popups.removeElement(p);
        }
        repaint();
        return was;
    }

    /** Dispatches a bare action; null or "" does nothing. */
    public static void send(String action) {
        if (action != null && action.length() > 0) {
            stack.dispatch(action, new Object[0]);
        }
    }

    /** The root behind getRoot()/getCurrent()/getCurrentView(): the top popup's content, then the current view. */
    private static final class Root extends Component {

        private View target(boolean popupFirst) {
            Popup p = topPopup();
            if (popupFirst && p != null && p.content instanceof View) {
                return (View) p.content;
            }
            return current();
        }

        public Component findById(String wid) {
            synchronized (LOCK) {
                for (int i = popups.size() - 1; i >= 0; i--) {
                    Component c = ((Popup) popups.elementAt(i)).findById(wid);
                    if (c != null) {
                        return c;
                    }
                }
            }
            View v = current();
            return v == null ? null : v.findById(wid);
        }

        public Component getFocused() {
            View v = target(true);
            View f = v == null ? null : v.focused();
            return (Component) f;
        }

        public ViewData getData() {
            View v = target(true);
            return v == null ? null : v.getData();
        }
    }
}
