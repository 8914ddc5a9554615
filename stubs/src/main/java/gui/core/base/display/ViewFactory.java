/* Stand-in for the UI toolkit's ViewFactory: builds widgets from XML layouts (/xml/ unless the name starts with "/"). */
package gui.core.base.display;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import gui.core.base.view.View;
import kit.ui.core.widget.Component;
import kit.ui.core.widget.RadioGroup;
import kit.ui.core.widget.Slider;
import ui.display.data.ViewData;
import ui.widgets.CheckBox;

public class ViewFactory {

    /** Asked first for each tag; null means a built-in widget. */
    public View createView(String id) {
        return null;
    }

    public Component load(String name, ViewData model) {
        String path = name.startsWith("/") ? name : "/xml/" + name;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            KXmlParser p = new KXmlParser();
            p.setInput(new InputStreamReader(in, "UTF-8"));
            p.nextTag();
            View v = parse(p);
            v.model = model;
            in.close();
            return (Component) v;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad layout " + path + ": " + e);
        }
    }

    private View parse(KXmlParser p) throws Exception {
        String tag = p.getName();
        View v = createView(tag);
        if (v == null) {
            if ("checkbox".equals(tag)) {
                v = new CheckBox();
            } else if ("radiogroup".equals(tag)) {
                v = new RadioGroup();
            } else if ("gauge".equals(tag)) {
                v = new Slider();
            } else {
                v = new Component(tag);
            }
        } else {
            v.id = tag;
        }
        for (int i = 0; i < p.getAttributeCount(); i++) {
            v.setAttribute(p.getAttributeName(i), p.getAttributeValue(i));
        }
        StringBuffer text = new StringBuffer();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                View k = parse(p);
                k.parent = v;
                if ("list".equals(tag)) {
                    v.template = k;
                } else {
                    v.children.addElement(k);
                }
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        String t = text.toString().trim();
        if (t.length() > 0) {
            v.attrs.put("text", t);
        }
        return v;
    }
}
