import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 * Static toolkit: settings lookups (application properties of the MIDlet),
 * text, drawing, images and logging.
 */
public class AppConfig {
	// Source of the settings, set by the start MIDlet
	public static MIDlet midlet;

	// Setting as written in the application properties, null if absent
	private static String setting(String key) {
		String value = midlet != null ? midlet.getAppProperty(key) : null;
		return value != null ? value.trim() : null;
	}

	public static boolean getBoolean(String key, boolean def) {
		String value = setting(key);
		if (value == null || value.length() == 0)
			return def;
		return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
	}

	public static int getInt(String key, int def) {
		String value = setting(key);
		try {
			return value != null ? Integer.parseInt(value) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean hasFlag(int value, int flag) {
		return (value & flag) == flag;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	// value limited to 0..max
	public static int clamp(int value, int max) {
		return value < 0 ? 0 : value > max ? max : value;
	}

	// Number of characters kept of a text of length len
	public static int limit(int max, int len) {
		return len > max ? max : len;
	}

	public static boolean isRtlChar(char ch) {
		return (ch >= 0x0590 && ch <= 0x08FF) || (ch >= 0xFB1D && ch <= 0xFDFF) || (ch >= 0xFE70 && ch <= 0xFEFF);
	}

	// Text holding right-to-left characters
	public static boolean isBidi(String text) {
		if (text != null)
			for (int i = 0; i < text.length(); i++)
				if (isRtlChar(text.charAt(i)))
					return true;
		return false;
	}

	// Right-to-left text whose glyphs must be shaped or reordered for display
	public static boolean needsShaping(String text) {
		boolean rtl = false, other = false;
		for (int i = 0; text != null && i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= 0x0600 && ch <= 0x06FF)
				return true;
			if (isRtlChar(ch))
				rtl = true;
			else if (StringUtil.typeOf(ch) != StringUtil.NEUTRAL)
				other = true;
		}
		return rtl && other;
	}

	public static String toUpper(String text) {
		return text.toUpperCase();
	}

	// Text cut to max characters (max <= 0: as is)
	public static String truncate(String text, int max) {
		return max > 0 && text.length() > max ? text.substring(0, max) : text;
	}

	public static String textBefore(String text, char ch) {
		int i = text.indexOf(ch);
		return i < 0 ? text : text.substring(0, i);
	}

	public static String textFrom(String text, char ch) {
		int i = text.indexOf(ch);
		return i < 0 ? "" : text.substring(i);
	}

	// "number unit", e.g. "512 B", "1.5 KB", "12.0 MB"
	public static String formatSize(int bytes, boolean longUnits) {
		String[] units = longUnits ? new String[] { "bytes", "kilobytes", "megabytes", "gigabytes" } : new String[] { "B", "KB", "MB", "GB" };
		if (bytes < 1024)
			return bytes + " " + units[0];
		long tenths = bytes * 10L / 1024;
		int unit = 1;
		while (tenths >= 10240 && unit < 3) {
			tenths /= 1024;
			unit++;
		}
		return tenths / 10 + "." + tenths % 10 + " " + units[unit];
	}

	// Lines of text that fit the width, broken at spaces and at '\n'
	public static Vector wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		if (text == null)
			return lines;
		int start = 0;
		while (start < text.length()) {
			int newline = text.indexOf('\n', start);
			int end = newline < 0 ? text.length() : newline;
			int lineEnd = end;
			while (font.substringWidth(text, start, lineEnd - start) > width) {
				int space = text.lastIndexOf(' ', lineEnd - 1);
				if (space > start)
					lineEnd = space;
				else {
					// One word wider than the line: cut it
					lineEnd = start + 1;
					while (lineEnd < end && font.substringWidth(text, start, lineEnd + 1 - start) <= width)
						lineEnd++;
					break;
				}
			}
			lines.addElement(text.substring(start, lineEnd));
			start = lineEnd < end ? lineEnd : end + 1;
			while (start < text.length() && text.charAt(start) == ' ' && start < end)
				start++;
		}
		return lines;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	// One line per color, each next one a pixel further down (or right for vertical lines)
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int[] colors) {
		boolean vertical = x1 == x2 && y1 != y2;
		for (int i = 0; colors != null && i < colors.length; i++)
			if (vertical)
				drawLine(g, x1 + i, y1, x2 + i, y2, colors[i]);
			else
				drawLine(g, x1, y1 + i, x2, y2 + i, colors[i]);
	}

	// Nested outlines, the first color outermost; filled with the last color if asked
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int[] colors, boolean fill) {
		int i = 0;
		for (; i < colors.length && 2 * i < w && 2 * i < h; i++) {
			g.setColor(colors[i]);
			g.drawRect(x + i, y + i, w - 2 * i, h - 2 * i);
		}
		if (fill && 2 * i < w && 2 * i < h)
			g.fillRect(x + i, y + i, w - 2 * i + 1, h - 2 * i + 1);
	}

	public static void log(String text) {
		System.out.println(text);
	}

	public static void logError(String text) {
		System.out.println("ERROR " + text);
	}
}
