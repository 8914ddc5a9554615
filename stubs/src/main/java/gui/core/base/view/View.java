/* Stand-in for the UI toolkit's widget (View), one class for every tag; the other widget names extend it. */
package gui.core.base.view;

import java.util.Hashtable;
import java.util.Vector;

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
    /** list: the row template (repeated for each model under "items"), what the rows were built from, the focused row */
    public View template;
    private ViewData builtFrom;
    private int built = -1;
    public int sel;
    /** root: focus index among the focusable widgets, and the widget focused there last */
    public int focus;
    /** root: how far its rows are scrolled up, in pixels (UP and DOWN past the first or last focusable row) */
    public int scroll;
    private View focusView;
    private int lastFocus;
    /** the frame that was active when this view was shown */
    public Object owner;
    /** state of check boxes (null: "checked"), text fields (null: "value"), gauges (-1: "value") */
    public Boolean state;
    public String entered;
    public float level = -1;
    public View selected;
    public String fontSize;
    public int x, y, width, height;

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

    public ViewData model() {
        for (View v = this; v != null; v = v.parent) {
            if (v.model != null) {
                return v.model;
            }
        }
        return null;
    }

    /** A key's value from the nearest model that has it. */
    public Object value(String key) {
        for (View v = this; v != null; v = v.parent) {
            Object o = v.model == null ? null : v.model.lookup(key);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    public String resolve(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        int i = 0;
        int at;
        while ((at = s.indexOf("@{", i)) >= 0) {
            int end = s.indexOf('}', at);
            b.append(s.substring(i, at));
            Object o = value(s.substring(at + 2, end));
            b.append(o == null ? "" : o.toString());
            i = end + 1;
        }
        return b.append(s.substring(i)).toString();
    }

    /** A binding attribute: "!" in front negates; "" and "false" are false. */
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

    /** A row of a list (rows have no children). */
    public View copy() {
        View c = new Component(tag);
        c.id = id;
        c.attrs = attrs;
        return c;
    }

    public View root() {
        View v = this;
        while (v.parent != null) {
            v = v.parent;
        }
        return v;
    }

    public boolean focusable() {
        if (!enabled()) {
            return false;
        }
        return attr("action") != null || (parent != null && parent.template != null)
                || "|textfield|checkbox|radio|gauge|".indexOf("|" + tag + "|") >= 0;
    }

    /** Adds the visible widgets that show something, in reading order; menus are not drawn. */
    public void collect(Vector out, boolean isRoot) {
        if (!visible() || (!isRoot && "menu".equals(tag))) {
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
        if (v.parent != null && v.parent.template != null) {
            v.parent.sel = v.parent.children.indexOf(v);
        }
        return v;
    }

    /** An image tag's picture: the Image bound by its "src" attribute (@{key}), else null. */
    public Image image() {
        String src = attr("src");
        Object o = src == null ? null : value(src.substring(2, src.length() - 1));
        return o instanceof Image ? (Image) o : null;
    }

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
            return (checked() ? "[x] " : "[ ] ") + t;
        } else if ("radio".equals(tag)) {
            return (parent.selected == this ? "(o) " : "( ) ") + t;
        } else if ("textfield".equals(tag)) {
            return t + ": " + text();
        } else if ("gauge".equals(tag)) {
            StringBuffer b = new StringBuffer(t + " ");
            int n = (int) (level() * 10 + 0.5f);
            for (int i = 0; i < 10; i++) {
                b.append(i < n ? '#' : '-');
            }
            return b.toString();
        } else if ("button".equals(tag)) {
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
        String v = getValue();
        return v == null ? "" : v;
    }

    public float level() {
        if (level < 0) {
            try {
                return Float.parseFloat(getValue());
            } catch (Exception e) {
                return 0;
            }
        }
        return level;
    }

    public void press() {
        if ("checkbox".equals(tag)) {
            state = new Boolean(!checked());
        } else if ("radio".equals(tag)) {
            parent.selected = this;
        } else if ("textfield".equals(tag)) {
            UiManager.getCanvas().edit(this);
            return;
        }
        fire();
    }

    /** Dispatches the action "name(a, b)": #id is the widget, #id.text its text, @{k} the value, else literal. */
    public void fire() {
        String a = attr("action");
        if (a == null) {
            return;
        }
        int open = a.indexOf('(');
        Vector args = new Vector();
        if (open >= 0) {
            String rest = a.substring(open + 1, a.lastIndexOf(')')) + ",";
            for (int c; (c = rest.indexOf(',')) >= 0; rest = rest.substring(c + 1)) {
                args.addElement(argument(rest.substring(0, c).trim()));
            }
        }
        Object[] arr = new Object[args.size()];
        args.copyInto(arr);
        UiManager.getController().dispatch(open < 0 ? a : a.substring(0, open), arr);
    }

    private Object argument(String arg) {
        if (arg.startsWith("#")) {
            boolean text = arg.endsWith(".text");
            View w = root().findById(arg.substring(1, text ? arg.length() - 5 : arg.length()));
            return w == null ? null : text ? (Object) w.text() : w;
        }
        return arg.startsWith("@{") ? value(arg.substring(2, arg.length() - 1)) : arg;
    }

    public Component findById(String wid) {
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

    /** A list's focused (or last focused) row, else the focused widget if it is inside this one. */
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

    /** Custom widget hooks: measure(width), onLayout() after new bounds, refresh(), destroy(). */
    public SizeInfo measure(int constraint) {
        return new SizeInfo(this);
    }

    protected void onLayout() {
    }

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
}
