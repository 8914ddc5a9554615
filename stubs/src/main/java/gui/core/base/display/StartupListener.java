/*
 * Stand-in for the UI toolkit's canvas (gui.core.base.display.StartupListener): draws the current view or the top popup
 * as rows of text under a title bar, with soft-key labels. toString() is the last drawn text.
 */
package gui.core.base.display;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import kit.ui.core.widget.Component;
import kit.ui.core.widget.Slider;
import ui.Popup;
import ui.kit.widget.CustomWidget;

public class StartupListener extends Canvas implements CommandListener {

    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command cancel = new Command("Cancel", Command.CANCEL, 2);
    private View editing;
    private String shown = "";

    public StartupListener(MIDlet midlet, boolean fullscreen) {
        setFullScreenMode(fullscreen);
        UiManager.midlet = midlet;
    }

    public Component getRoot() {
        return UiManager.getCurrentView();
    }

    public Component getCurrent() {
        return UiManager.getCurrentView();
    }

    public String toString() {
        return shown;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = Font.getDefaultFont();
        int lh = font.getHeight() + 2;
        StringBuffer text = new StringBuffer();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        synchronized (UiManager.LOCK) {
            View view = UiManager.current();
            Popup p = UiManager.topPopup();
            View titled = p != null && p.content.attr("title") != null ? p.content : view;
            String title = titled == null ? null : titled.resolve(titled.attr("title"));
            g.setFont(font);
            if (title != null) {
                g.setColor(0x203080);
                g.fillRect(0, 0, w, lh);
                g.setColor(0xffffff);
                g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
                text.append(title).append('\n');
            }
            int top = title == null ? 0 : lh;
            String[] keys = p != null ? p.labels : new String[2];
            if (p != null) {
                g.setColor(0x203080);
                g.drawRect(1, top + 1, w - 3, h - lh - top - 3);
                body(g, p.content, top + 3, h - lh - 3, w - 6, text);
            } else if (view != null) {
                body(g, view, top, h - lh, w, text);
                for (int i = 0; i < 2; i++) {
                    View m = menu(view, i);
                    keys[i] = m == null ? null : m.resolve(m.attr("label"));
                }
            }
            g.setColor(0xdddddd);
            g.fillRect(0, h - lh, w, lh);
            g.setColor(0);
            String left = keys[0] == null ? "" : keys[0];
            String right = keys[1] == null ? "" : keys[1];
            text.append('[').append(left).append('|').append(right).append(']');
            g.drawString(left, 2, h - lh + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(right, w - 2, h - lh + 1, Graphics.TOP | Graphics.RIGHT);
        }
        shown = text.toString();
    }

    /** Draws the root's rows between top and bottom, scrolled by root.scroll as far as the focused row shows. */
    private void body(Graphics g, View root, int top, int bottom, int w, StringBuffer text) {
        Vector rows = new Vector();
        root.collect(rows, true);
        View focused = root.focused();
        int[] hs = new int[rows.size()];
        int y = 0;
        int scroll = root.scroll;
        for (int i = 0; i < rows.size(); i++) {
            View r = (View) rows.elementAt(i);
            Image img = r.image();
            hs[i] = r instanceof CustomWidget ? r.measure(w).height : img != null ? img.getHeight() + 2
                    : wrap(font(r), r.line(), w - 6).size() * (font(r).getHeight() + 1) + 1;
            if (r == focused) {
                scroll = Math.max(Math.min(scroll, y), y + hs[i] - (bottom - top));
            }
            y += hs[i];
        }
        scroll = Math.max(0, Math.min(scroll, y - (bottom - top)));
        root.scroll = scroll;
        g.setClip(0, top, getWidth(), bottom - top);
        y = top - scroll;
        for (int i = 0; i < rows.size(); i++) {
            View r = (View) rows.elementAt(i);
            int ry = y;
            y += hs[i];
            if (r instanceof CustomWidget) {
                r.layout(3, ry, w, hs[i]);
                continue;
            }
            if (r == focused) {
                g.setColor(0xc0d0ff);
                g.fillRect(2, ry, w - 2, hs[i]);
                text.append('>');
            }
            if (r.image() != null) {
                g.drawImage(r.image(), 4, ry + 1, Graphics.TOP | Graphics.LEFT);
                text.append(r.line()).append('\n');
                continue;
            }
            Font f = font(r);
            Vector lines = wrap(f, r.line(), w - 6);
            g.setFont(f);
            g.setColor(r.enabled() ? 0 : 0x888888);
            for (int j = 0; j < lines.size(); j++) {
                g.drawString((String) lines.elementAt(j), 4, ry + j * (f.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                text.append(lines.elementAt(j)).append('\n');
            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(Font.getDefaultFont());
    }

    private static Font font(View r) {
        String s = r.fontSize;
        int size = "large".equals(s) ? Font.SIZE_LARGE : "small".equals(s) ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        return s == null ? Font.getDefaultFont() : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    }

    /** Splits text at newlines and <br/>, then wraps words to the width. */
    private static Vector wrap(Font f, String s, int width) {
        Vector out = new Vector();
        s = s == null ? "" : s;
        int br;
        while ((br = s.indexOf("<br/>")) >= 0) {
            s = s.substring(0, br) + "\n" + s.substring(br + 5);
        }
        while (true) {
            int nl = s.indexOf('\n');
            String para = nl < 0 ? s : s.substring(0, nl);
            while (f.stringWidth(para) > width && para.length() > 1) {
                int cut = para.length() - 1;
                while (cut > 1 && f.stringWidth(para.substring(0, cut)) > width) {
                    cut--;
                }
                int sp = para.lastIndexOf(' ', cut);
                cut = sp > 0 ? sp : cut;
                out.addElement(para.substring(0, cut));
                para = para.substring(cut).trim();
            }
            out.addElement(para);
            if (nl < 0) {
                return out;
            }
            s = s.substring(nl + 1);
        }
    }

    /** The i-th visible menu of the view (0: left soft key, 1: right). */
    private static View menu(View v, int i) {
        for (int k = 0; k < v.children.size(); k++) {
            View m = (View) v.children.elementAt(k);
            if ("menu".equals(m.tag) && m.visible() && i-- == 0) {
                return m;
            }
        }
        return null;
    }

    protected void keyPressed(int code) {
        try {
            key(code);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        repaint();
    }

    private void key(int code) {
        Popup p = UiManager.topPopup();
        if (code == -6 || code == -7) {
            soft(code == -6 ? 0 : 1, p);
            return;
        }
        int ga = 0;
        try {
            ga = getGameAction(code);
        } catch (Exception e) {
            return;
        }
        View r = p != null ? p.content : UiManager.current();
        View f = r == null ? null : r.focused();
        if (r != null && (ga == UP || ga == DOWN)) {
            r.focus = Math.max(0, r.focus + (ga == UP ? -1 : 1));
            if (r.focused() == f) {
                r.scroll += (ga == UP ? -1 : 1) * (Font.getDefaultFont().getHeight() + 1);
            }
        } else if ((ga == LEFT || ga == RIGHT) && f instanceof Slider) {
            f.level = Math.max(0, Math.min(1, f.level() + (ga == LEFT ? -0.1f : 0.1f)));
        } else if (ga == FIRE && f != null) {
            if (p != null && p.menu) {
                UiManager.closePopup(p);
            }
            f.press();
        } else if (ga == FIRE && p != null) {
            soft(0, p);
        }
    }

    protected void keyRepeated(int code) {
        keyPressed(code);
    }

    /** A soft key: the popup's button (close, then its action), else the view's menu. */
    private void soft(int i, Popup p) {
        if (p != null) {
            if (p.labels[i] != null) {
                UiManager.closePopup(p);
                UiManager.send(p.actions[i]);
            }
            return;
        }
        View v = UiManager.current();
        View m = v == null ? null : menu(v, i);
        if (m == null) {
            return;
        }
        if (m.children.isEmpty()) {
            m.fire();
        } else {
            UiManager.showPopup("menu", -1, m, null, null, "Cancel", null, null).menu = true;
        }
    }

    /** Edits a text field in an LCDUI TextBox, then returns to the canvas. */
    public void edit(View field) {
        editing = field;
        String t = field.text();
        TextBox box = new TextBox(field.resolve(field.attr("label")), t, Math.max(256, t.length()), TextField.ANY);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        UiManager.display.setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            editing.entered = ((TextBox) d).getString();
        }
        UiManager.display.setCurrent(this);
        repaint();
    }
}
