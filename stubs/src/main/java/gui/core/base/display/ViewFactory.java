/*
 * Stand-in for the UI toolkit's gui.core.base.display.ViewFactory: builds widgets from XML layouts.
 * createView(tag) is asked first for each tag (a subclass may answer a custom widget); null means a built-in.
 * A name without a leading "/" is read from /xml/. Parsed with kxml2.
 */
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

    public ViewFactory() {
    }

    public View createView(String id) {
        return null;
    }

    public Component load(String name, ViewData model) {
        String path = name.startsWith("/") ? name : "/xml/" + name;
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no layout " + path);
        }
        try {
            KXmlParser p = new KXmlParser();
            p.setInput(new InputStreamReader(in, "UTF-8"));
            p.nextTag();
            View v = parse(p);
            v.model = model;
            in.close();
            return (Component) v;
        } catch (IllegalArgumentException e) {
            throw e;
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
            } else if ("gauge".equals(tag) || "slider".equals(tag)) {
                v = new Slider();
            } else {
                v = new Component(tag);
            }
        } else {
            v.tag = v.tag == null ? tag : v.tag;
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
                if ("list".equals(tag) && v.template == null) {
                    v.template = k;
                } else {
                    v.children.addElement(k);
                }
                if ("true".equals(k.attr("checked")) && "radio".equals(k.tag)) {
                    v.selected = k;
                }
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        String t = text.toString().trim();
        if (t.length() > 0 && v.attr("text") == null) {
            v.attrs.put("text", t);
        }
        return v;
    }
}
