/* Stand-in for the UI toolkit's static facade (UiManager); Ui, Navigator, Dialogs, TouchHelper extend it. */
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
    public static MIDlet midlet;
    public static Display display;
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
        factory = f;
        d.setCurrent(c);
    }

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

    /** If the removed frame's view is current, drops its views. */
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

    public static void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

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

    /** An alert stays above the popups shown after it. */
    public static Dialog showPopup(String style, int duration, Object content, String label1, String action1,
            String label2, String action2, final String onClose) {
        final Dialog p = new Dialog();
        if (!(content instanceof View)) {
            Component text = new Component("text");
            text.attrs.put("text", content);
            content = text;
        }
        p.content = (View) content;
        p.labels[0] = label1;
        p.actions[0] = action1;
        p.labels[1] = label2;
        p.actions[1] = action2;
        p.alert = "alert".equals(style);
        synchronized (LOCK) {
            int at = popups.size();
            while (!p.alert && at > 0 && ((Popup) popups.elementAt(at - 1)).alert) {
                at--;
            }
            popups.insertElementAt(p, at);
            p.content.focus = 0;
            if (duration > 0) {
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            if (closePopup(p)) {
                                send(onClose);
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

    /** Left key OK (64) or Yes (256) sends action1, right Cancel (128) or No (512) action2. */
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
        return showMessage(msg + ": " + t);
    }

    public static Dialog scheduleEvent(int delayMs, View w, String action) {
        return showPopup("splash", Math.max(1, delayMs), w, null, null, null, null, action);
    }

    public static boolean closePopup(Popup p) {
        boolean was;
        synchronized (LOCK) {
            was = popups.removeElement(p);
        }
        repaint();
        return was;
    }

    public static void send(String action) {
        if (action != null && action.length() > 0) {
            stack.dispatch(action, new Object[0]);
        }
    }

    /** The screen root: lookups search the popups (top first), then the current view. */
    private static final class Root extends Component {

        Root() {
            super("root");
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
            Popup p = topPopup();
            View v = p != null ? p.content : current();
            return v == null ? null : (Component) v.focused();
        }
    }
}
