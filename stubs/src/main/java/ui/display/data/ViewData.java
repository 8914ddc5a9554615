/* Stand-in for the UI toolkit's data model: DataModel, Params and Item are aliases below it. */
package ui.display.data;

import java.util.Hashtable;
import java.util.Vector;

import kit.ui.core.display.UiManager;

public class ViewData {

    private final Hashtable scalars = new Hashtable();
    private final Hashtable lists = new Hashtable();
    /** bumped on every change; bound lists rebuild when it moves */
    public int version;

    /** A model value is appended to the list under the key, anything else is a scalar. */
    public void put(String key, Object value) {
        synchronized (lists) {
            if (value instanceof ViewData) {
                Vector v = (Vector) lists.get(key);
                if (v == null) {
                    v = new Vector();
                    lists.put(key, v);
                }
                v.addElement(value);
            } else if (value == null) {
                scalars.remove(key);
            } else {
                scalars.put(key, value);
            }
        }
        notifyChanged(key);
    }

    public void setProperty(String key, Object value) {
        put(key, value);
    }

    public void add(String key, Object value) {
        put(key, value);
    }

    public Object get(String key) {
        return scalars.get(key);
    }

    /** getValue, getProperty and get are the hooks subclasses override. */
    public Object getValue(String key) {
        return null;
    }

    public Object getProperty(String key) {
        return null;
    }

    public void remove(String key) {
        synchronized (lists) {
            scalars.remove(key);
            lists.remove(key);
        }
        notifyChanged(key);
    }

    public void notifyChanged(String key) {
        version++;
        UiManager.repaint();
    }

    /** The models listed under the key (a copy; empty when none). */
    public Vector items(String key) {
        synchronized (lists) {
            Vector v = (Vector) lists.get(key);
            Vector copy = new Vector();
            for (int i = 0; v != null && i < v.size(); i++) {
                copy.addElement(v.elementAt(i));
            }
            return copy;
        }
    }

    /** A binding's value: the hooks first, then the scalar, then "true" for a non-empty list. */
    public Object lookup(String key) {
        Object o = getValue(key);
        if (o == null) {
            o = getProperty(key);
        }
        if (o == null) {
            o = get(key);
        }
        if (o == null && items(key).size() > 0) {
            o = "true";
        }
        return o;
    }
}
