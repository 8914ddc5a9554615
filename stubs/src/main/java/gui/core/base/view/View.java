/*
 * Stand-in for the UI toolkit's widget (gui.core.base.view.View), which no registry serves.
 * One widget class for every tag of a layout: Page, Widget, Component, CustomWidget, Slider,
 * RadioGroup, Checkbox and CheckBox are aliases or small subclasses of it.
 * A widget keeps its tag, id, raw attributes (which may hold @{key} bindings), children and model.
 * A "list" keeps a row template and repeats it for each model listed under its "items" key.
 */
package gui.core.base.view;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import kit.ui.core.widget.Component;
import ui.display.data.ViewData;
import ui.kit.layout.SizeInfo;
import ui.kit.widget.CustomWidget;

public class View {

    public String tag;
    public String id;
    public Hashtable attrs = new Hashtable();
    public Vector children = new Vector();
    public View parent;
    public ViewData model;
    /** list: the row template, the model and version the rows were built from, the focused row */
    public View template;
    private ViewData builtFrom;
    private int built = -1;
    public int sel;
    /** root: focus index among the focusable widgets, and the widget focused there last */
    public int focus;
    private View focusView;
    private int lastFocus;
    /** the frame that was active when this view was shown */
    public Object owner;
    /** state of check boxes (null: the "checked" attribute), text fields (null: "value"), gauges (-1: "value") */
    public Boolean state;
    public String entered;
    public float level = -1;
    public View selected;
    public String fontSize;
    public int x, y, width, height;

    public View() {
        this("container");
    }

    public View(String tag) {
        this.tag = tag;
    }

    public boolean setAttribute(String name, String value) {
        if ("id".equals(name)) {
            id = value;
        }
        attrs.put(name, value);
        return true;
    }

    public String attr(String name) {
        return (String) attrs.get(name);
    }

    // ---- models and bindings

    public ViewData model() {
        for (View v = this; v != null; v = v.parent) {
            if (v.model != null) {
                return v.model;
            }
        }
        return null;
    }

    /** A key's value: the nearest model that has it (the row's, then the view's). */
    public Object value(String key) {
        for (View v = this; v != null; v = v.parent) {
            if (v.model != null) {
                Object o = v.model.lookup(key);
                if (o != null) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The string with each @{key} replaced by its value ("" when none). */
    public String resolve(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        int i = 0;
        int at;
        while ((at = s.indexOf("@{", i)) >= 0) {
            int end = s.indexOf('}', at);
            if (end < 0) {
                break;
            }
            b.append(s.substring(i, at));
            Object o = value(s.substring(at + 2, end));
            b.append(o == null ? "" : o.toString());
            i = end + 1;
        }
        return b.append(s.substring(i)).toString();
    }

    /** A binding attribute: absent = dflt; "!" in front negates; "" and "false" are false. */
    public boolean flag(String name, boolean dflt) {
        String b = attr(name);
        if (b == null) {
            return dflt;
        }
        boolean neg = b.startsWith("!");
        String v = resolve(neg ? b.substring(1) : b).trim();
        return (v.length() > 0 && !"false".equals(v)) != neg;
    }

    public boolean visible() {
        return flag("visible", true);
    }

    public boolean enabled() {
        return flag("enabled", true);
    }

    /** The children; a list rebuilds its rows when its model changed. */
    public Vector kids() {
        if (template != null) {
            ViewData m = model();
            if (m != builtFrom || m == null || m.version != built) {
                Vector rows = new Vector();
                Vector items = m == null ? new Vector() : m.items(attr("items"));
                for (int i = 0; i < items.size(); i++) {
                    View r = template.copy();
                    r.parent = this;
                    r.model = (ViewData) items.elementAt(i);
                    rows.addElement(r);
                }
                children = rows;
                builtFrom = m;
                built = m == null ? 0 : m.version;
            }
        }
        return children;
    }

    public View copy() {
        View c;
        try {
            c = (View) getClass().newInstance();
        } catch (Exception e) {
            c = new Component();
        }
        c.tag = tag;
        c.id = id;
        c.attrs = attrs;
        c.template = template;
        for (int i = 0; i < children.size(); i++) {
            View k = ((View) children.elementAt(i)).copy();
            k.parent = c;
            c.children.addElement(k);
        }
        return c;
    }

    public View root() {
        View v = this;
        while (v.parent != null) {
            v = v.parent;
        }
        return v;
    }

    // ---- what the canvas draws and focuses

    public boolean focusable() {
        if (!enabled()) {
            return false;
        }
        if (attr("action") != null || (parent != null && parent.template != null)) {
            return true;
        }
        return "|button|row|item|textfield|checkbox|radio|gauge|".indexOf("|" + tag + "|") >= 0;
    }

    /** Adds the visible widgets that show something, in reading order; menus are not drawn. */
    public void collect(Vector out, boolean isRoot) {
        if (!visible() || (!isRoot && "menu".equals(tag)) || ("image".equals(tag) && image() == null)) {
            return;
        }
        if (line() != null || focusable() || this instanceof CustomWidget) {
            out.addElement(this);
        }
        Vector k = kids();
        for (int i = 0; i < k.size(); i++) {
            ((View) k.elementAt(i)).collect(out, false);
        }
    }

    public View focused() {
        Vector f = new Vector();
        collect(f, true);
        for (int i = f.size() - 1; i >= 0; i--) {
            if (!((View) f.elementAt(i)).focusable()) {
                f.removeElementAt(i);
            }
        }
        if (f.size() == 0) {
            return null;
        }
        if (f.contains(focusView) && f.indexOf(focusView) != focus && focus == lastFocus) {
            focus = f.indexOf(focusView);
        }
        focus = Math.max(0, Math.min(focus, f.size() - 1));
        View v = (View) f.elementAt(focus);
        focusView = v;
        lastFocus = focus;
        for (View r = v; r.parent != null; r = r.parent) {
            if (r.parent.template != null) {
                r.parent.sel = r.parent.children.indexOf(r);
            }
        }
        return v;
    }

    /** An image tag's picture: the Image bound by its "src" attribute (@{key}), else null. */
    public Image image() {
        String src = attr("src");
        Object o = src != null && src.startsWith("@{") && src.endsWith("}") ? value(src.substring(2, src.length() - 1)) : null;
        return o instanceof Image ? (Image) o : null;
    }

    /** The text shown for this widget, or null. */
    public String line() {
        if ("image".equals(tag)) {
            Image i = image();
            return i == null ? null : "[image " + i.getWidth() + "x" + i.getHeight() + "]";
        }
        String t = attr("text");
        if (t == null) {
            t = attr("label");
        }
        t = t == null ? null : resolve(t);
        if ("checkbox".equals(tag)) {
            return (checked() ? "[x] " : "[ ] ") + (t == null ? "" : t);
        } else if ("radio".equals(tag)) {
            return (parent != null && parent.selected == this ? "(o) " : "( ) ") + (t == null ? "" : t);
        } else if ("textfield".equals(tag)) {
            return (t == null ? "" : t + ": ") + text();
        } else if ("gauge".equals(tag)) {
            StringBuffer b = new StringBuffer(t == null ? "" : t + " ");
            int n = (int) (level() * 10 + 0.5f);
            for (int i = 0; i < 10; i++) {
                b.append(i < n ? '#' : '-');
            }
            return b.toString();
        } else if ("button".equals(tag) && t != null) {
            return "[" + t + "]";
        }
        return t;
    }

    public boolean checked() {
        return state != null ? state.booleanValue() : flag("checked", false);
    }

    public String text() {
        if (entered != null) {
            return entered;
        }
        String v = resolve(attr("value"));
        return v == null ? "" : v;
    }

    public float level() {
        if (level < 0) {
            try {
                return Float.parseFloat(resolve(attr("value")));
            } catch (Exception e) {
                return 0;
            }
        }
        return level;
    }

    /** SELECT on this widget. */
    public void press() {
        if ("checkbox".equals(tag)) {
            state = new Boolean(!checked());
            UiManager.repaint();
        } else if ("radio".equals(tag) && parent != null) {
            parent.selected = this;
            UiManager.repaint();
        } else if ("textfield".equals(tag)) {
            UiManager.getCanvas().edit(this);
            return;
        }
        fire();
    }

    /** Dispatches the action "name(a, b)": #id is the widget, #id.text its text, @{k} the value, else literal. */
    public void fire() {
        String a = attr("action");
        if (a == null || a.trim().length() == 0) {
            return;
        }
        a = a.trim();
        int open = a.indexOf('(');
        String name = open < 0 ? a : a.substring(0, open).trim();
        Vector args = new Vector();
        if (open >= 0) {
            String rest = a.substring(open + 1, a.lastIndexOf(')') > open ? a.lastIndexOf(')') : a.length());
            while (rest.trim().length() > 0) {
                int c = rest.indexOf(',');
                String arg = (c < 0 ? rest : rest.substring(0, c)).trim();
                rest = c < 0 ? "" : rest.substring(c + 1);
                args.addElement(argument(arg));
            }
        }
        Object[] arr = new Object[args.size()];
        args.copyInto(arr);
        UiManager.getController().dispatch(name, arr);
    }

    private Object argument(String arg) {
        if (arg.startsWith("#")) {
            boolean text = arg.endsWith(".text");
            String wid = arg.substring(1, text ? arg.length() - 5 : arg.length());
            View w = root().findById(wid);
            if (w == null) {
                w = UiManager.getCurrentView().findById(wid);
            }
            return w == null ? null : text ? (Object) w.text() : w;
        }
        if (arg.startsWith("@{") && arg.endsWith("}") && arg.indexOf("@{", 1) < 0) {
            return value(arg.substring(2, arg.length() - 1));
        }
        if (arg.length() > 1 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"')) {
            arg = arg.substring(1, arg.length() - 1);
        }
        return resolve(arg);
    }

    // ---- members the project calls (several names for one thing)

    public Component findById(String wid) {
        if (wid == null) {
            return null;
        }
        if (wid.equals(id)) {
            return (Component) this;
        }
        Vector k = kids();
        for (int i = 0; i < k.size(); i++) {
            Component c = ((View) k.elementAt(i)).findById(wid);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public Component getPage(String wid) {
        return findById(wid);
    }

    public Component getContent() {
        return (Component) this;
    }

    public Component getSelection() {
        return (Component) this;
    }

    /** A list's focused (or last focused) row; otherwise the focused widget if it is inside this one. */
    public Component getFocused() {
        View f = root().focused();
        if (template != null) {
            Vector k = kids();
            if (k.size() == 0) {
                return null;
            }
            return (Component) k.elementAt(Math.max(0, Math.min(sel, k.size() - 1)));
        }
        for (View v = f; v != null; v = v.parent) {
            if (v == this) {
                return (Component) f;
            }
        }
        return null;
    }

    public Component getItem() {
        return getFocused();
    }

    public String getValue() {
        if ("textfield".equals(tag)) {
            return text();
        }
        return resolve(attr("value"));
    }

    public void setStyle(String s) {
        id = s;
    }

    public void setId(String s) {
        id = s;
    }

    public void setTarget(String s) {
        id = s;
    }

    public void setModel(ViewData m) {
        model = m;
        UiManager.repaint();
    }

    public void bindModel(ViewData m) {
        setModel(m);
    }

    public void setData(ViewData m) {
        setModel(m);
    }

    public void setParams(ViewData m) {
        setModel(m);
    }

    public ViewData getData() {
        return model();
    }

    public DataModel getModel() {
        ViewData m = model();
        return m instanceof DataModel ? (DataModel) m : null;
    }

    public void setFontSize(String size) {
        fontSize = size;
        UiManager.repaint();
    }

    public void show() {
        UiManager.showView(this);
    }

    public void display() {
        show();
    }

    public void activate() {
        show();
    }

    public void hide() {
        UiManager.hideView(this);
    }

    public void sendCommand(String command) {
    }

    // ---- custom widget hooks

    public SizeInfo measure(int constraint) {
        SizeInfo s = new SizeInfo(this);
        String t = line();
        Font f = Font.getDefaultFont();
        s.width = t == null ? 0 : Math.min(constraint, f.stringWidth(t));
        s.height = t == null ? 0 : f.getHeight();
        return s;
    }

    protected void onLayout() {
    }

    /** Called by the canvas with the bounds it gave this widget. */
    public void layout(int ax, int ay, int w, int h) {
        if (ax != x || ay != y || w != width || h != height) {
            x = ax;
            y = ay;
            width = w;
            height = h;
            onLayout();
        }
    }

    public void refresh() {
        UiManager.repaint();
    }

    public void destroy() {
    }

    public int getAbsoluteX() {
        return x;
    }

    public int getAbsoluteY() {
        return y;
    }

    public String toString() {
        return tag + (id == null ? "" : "#" + id);
    }
}
