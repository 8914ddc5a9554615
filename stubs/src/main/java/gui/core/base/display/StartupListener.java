/*
 * Stand-in for the UI toolkit's canvas (gui.core.base.display.StartupListener): what getCanvas() returns.
 * Draws the current view (or the top popup) as plain rows of text: a title bar, the rows, soft-key labels.
 * UP/DOWN move the focus, SELECT presses the focused widget, LEFT/RIGHT move a gauge,
 * the soft keys are the popup's buttons or the view's first and second menu. toString() is the last drawn text.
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
import ui.widgets.Dialog;

public class StartupListener extends Canvas implements CommandListener {

    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command cancel = new Command("Cancel", Command.CANCEL, 2);
    private View editing;
    private String shown = "";

    public StartupListener(MIDlet midlet, boolean fullscreen) {
        setFullScreenMode(fullscreen);
        UiManager.setMidlet(midlet);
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

    // ---- drawing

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
            View titled = p != null && p.content instanceof View && ((View) p.content).attr("title") != null
                    ? (View) p.content : view;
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
            String[] keys = new String[2];
            if (p != null) {
                keys[0] = p.labels[0];
                keys[1] = p.labels[1];
                g.setColor(0x203080);
                g.drawRect(1, top + 1, w - 3, h - lh - top - 3);
                if (p.content instanceof View) {
                    body(g, (View) p.content, top + 3, h - lh - 3, w - 6, text);
                } else if (p.content != null) {
                    Vector lines = wrap(font, p.content.toString(), w - 10);
                    for (int i = 0; i < lines.size(); i++) {
                        g.drawString((String) lines.elementAt(i), 5, top + 4 + i * lh, Graphics.TOP | Graphics.LEFT);
                        text.append(lines.elementAt(i)).append('\n');
                    }
                }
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
            text.append("[").append(keys[0] == null ? "" : keys[0]).append("|");
            text.append(keys[1] == null ? "" : keys[1]).append("]");
            if (keys[0] != null) {
                g.drawString(keys[0], 2, h - lh + 1, Graphics.TOP | Graphics.LEFT);
            }
            if (keys[1] != null) {
                g.drawString(keys[1], w - 2, h - lh + 1, Graphics.TOP | Graphics.RIGHT);
            }
        }
        shown = text.toString();
    }

    /** Draws the root's rows between top and bottom, scrolled so that the focused row shows. */
    private void body(Graphics g, View root, int top, int bottom, int w, StringBuffer text) {
        Vector rows = new Vector();
        root.collect(rows, true);
        View focused = root.focused();
        int[] ys = new int[rows.size() + 1];
        Vector[] lines = new Vector[rows.size()];
        int y = 0;
        int scroll = 0;
        for (int i = 0; i < rows.size(); i++) {
            View r = (View) rows.elementAt(i);
            ys[i] = y;
            Image img = r.image();
            if (r instanceof ui.kit.widget.CustomWidget) {
                lines[i] = new Vector();
                y += r.measure(w).height;
            } else if (img != null) {
                lines[i] = new Vector();
                lines[i].addElement(r.line());
                y += img.getHeight() + 2;
            } else {
                lines[i] = wrap(font(r), r.line() == null ? "" : r.line(), w - 6);
                y += lines[i].size() * (font(r).getHeight() + 1) + 1;
            }
            if (r == focused && y > bottom - top) {
                scroll = y - (bottom - top);
            }
        }
        ys[rows.size()] = y;
        g.setClip(0, top, getWidth(), bottom - top);
        for (int i = 0; i < rows.size(); i++) {
            View r = (View) rows.elementAt(i);
            int ry = top + ys[i] - scroll;
            int rh = ys[i + 1] - ys[i];
            if (r instanceof ui.kit.widget.CustomWidget) {
                r.layout(3, ry, w, rh);
                continue;
            }
            if (r == focused) {
                g.setColor(0xc0d0ff);
                g.fillRect(2, ry, w - 2, rh);
                text.append('>');
            }
            if (r.image() != null) {
                g.drawImage(r.image(), 4, ry + 1, Graphics.TOP | Graphics.LEFT);
                text.append(r.line()).append('\n');
                continue;
            }
            Font f = font(r);
            g.setFont(f);
            g.setColor(r.enabled() ? 0 : 0x888888);
            for (int j = 0; j < lines[i].size(); j++) {
                g.drawString((String) lines[i].elementAt(j), 4, ry + j * (f.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                text.append(lines[i].elementAt(j)).append('\n');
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
        Vector found = new Vector();
        menus(v, found);
        return i < found.size() ? (View) found.elementAt(i) : null;
    }

    private static void menus(View v, Vector found) {
        if (!v.visible()) {
            return;
        }
        if ("menu".equals(v.tag)) {
            found.addElement(v);
            return;
        }
        for (int i = 0; i < v.children.size(); i++) {
            menus((View) v.children.elementAt(i), found);
        }
    }

    // ---- input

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
        View r = p != null ? (p.content instanceof View ? (View) p.content : null) : UiManager.current();
        View f = r == null ? null : r.focused();
        if (r != null && (ga == UP || ga == DOWN)) {
            r.focus = Math.max(0, r.focus + (ga == UP ? -1 : 1));
            r.focused();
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
            Dialog d = UiManager.showPopup("menu", -1, m, null, null, "Cancel", null, null);
            d.menu = true;
        }
    }

    /** Edits a text field in an LCDUI TextBox, then returns to the canvas. */
    public void edit(View field) {
        editing = field;
        String t = field.text();
        String label = field.resolve(field.attr("label"));
        TextBox box = new TextBox(label == null ? "" : label, t, Math.max(256, t.length()), TextField.ANY);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        UiManager.display().setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok && editing != null) {
            editing.entered = ((TextBox) d).getString();
        }
        editing = null;
        UiManager.display().setCurrent(this);
        repaint();
    }
}
