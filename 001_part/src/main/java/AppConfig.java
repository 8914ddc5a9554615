import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Static helpers: settings (app properties), text, dates, drawing, logging
public class AppConfig {
	public static MIDlet midlet;

	// Trimmed app property, null if absent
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

	public static int limit(int max, int len) {
		return len > max ? max : len;
	}

	public static boolean isRtlChar(char ch) {
		return (ch >= 0x0590 && ch <= 0x08FF) || (ch >= 0xFB1D && ch <= 0xFDFF) || (ch >= 0xFE70 && ch <= 0xFEFF);
	}

	public static boolean isBidi(String text) {
		if (text != null)
			for (int i = 0; i < text.length(); i++)
				if (isRtlChar(text.charAt(i)))
					return true;
		return false;
	}

	// RTL text that must be shaped or reordered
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
		return substringBefore(text, ch);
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

	// One line per color, each a pixel further down (right if vertical)
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int[] colors) {
		boolean vertical = x1 == x2 && y1 != y2;
		for (int i = 0; colors != null && i < colors.length; i++)
			if (vertical)
				drawLine(g, x1 + i, y1, x2 + i, y2, colors[i]);
			else
				drawLine(g, x1, y1 + i, x2, y2 + i, colors[i]);
	}

	// Nested outlines, first color outermost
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

	public static String getString(String key, String def) {
		String value = setting(key);
		return value != null ? value : def;
	}

	public static String getProperty(String key, String def) {
		return getString(key, def);
	}

	public static String systemProperty(String key, String def) {
		String value = System.getProperty(key);
		return value != null ? value : def;
	}

	// Without control characters but tab, CR, LF
	public static String cleanup(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= ' ' || ch == '\t' || ch == '\r' || ch == '\n')
				sb.append(ch);
		}
		return sb.toString();
	}

	public static void closeQuietly(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}
	}

	public static void closeQuietly(OutputStream out) {
		try {
			if (out != null)
				out.close();
		} catch (Exception e) {
		}
	}

	private static boolean isDelimiter(char ch, char[] delims) {
		for (int i = 0; i < delims.length; i++)
			if (delims[i] == ch)
				return true;
		return false;
	}

	// Number of delimiters in s (the tokens less one)
	public static int countTokens(String s, char[] delims) {
		int count = 0;
		for (int i = 0; i < s.length(); i++)
			if (isDelimiter(s.charAt(i), delims))
				count++;
		return count;
	}

	// Token index (from 0), "" past the last
	public static String token(String s, char[] delims, int index) {
		int start = 0;
		for (int i = 0; i <= s.length(); i++)
			if (i == s.length() || isDelimiter(s.charAt(i), delims)) {
				if (index-- == 0)
					return s.substring(start, i);
				start = i + 1;
			}
		return "";
	}

	// Non-empty parts between the delimiters
	public static Vector split(String text, String delim) {
		Vector parts = new Vector();
		int start = 0;
		while (text != null && start <= text.length()) {
			int end = text.indexOf(delim, start);
			if (end < 0)
				end = text.length();
			if (end > start)
				parts.addElement(text.substring(start, end));
			start = end + delim.length();
		}
		return parts;
	}

	public static String replace(String text, String remove) {
		int i;
		while (remove.length() > 0 && (i = text.indexOf(remove)) >= 0)
			text = text.substring(0, i) + text.substring(i + remove.length());
		return text;
	}

	// First occurrence only
	public static String replace(String text, String from, String to) {
		int i = text.indexOf(from);
		return i < 0 ? text : text.substring(0, i) + to + text.substring(i + from.length());
	}

	public static String substringBefore(String text, char ch) {
		int i = text.indexOf(ch);
		return i < 0 ? text : text.substring(0, i);
	}

	public static String substringAfter(String text, char ch) {
		int i = text.indexOf(ch);
		return i < 0 ? "" : text.substring(i + 1);
	}

	// The value of an "idx=value" line
	public static String valuePart(String line) {
		return substringAfter(line, '=');
	}

	// The idx of an "idx=value" line
	public static String indexPart(String line) {
		return substringBefore(line, '=');
	}

	public static int parseInt(String text) {
		return Integer.parseInt(text.trim());
	}

	public static int parseIntOrDefault(String text, int def) {
		try {
			return parseInt(text);
		} catch (Exception e) {
			return def;
		}
	}

	// Lenient number: 0 for "" or text that is none
	public static int toInt(String text) {
		return parseIntOrDefault(text == null ? "" : text, 0);
	}

	// Lines sorted by their keys (stable)
	public static Vector reorder(int[] keys, Vector lines, boolean descending) {
		int[] order = new int[lines.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		for (int i = 1; i < order.length; i++)
			for (int j = i; j > 0 && (descending ? keys[order[j - 1]] < keys[order[j]] : keys[order[j - 1]] > keys[order[j]]); j--) {
				int t = order[j];
				order[j] = order[j - 1];
				order[j - 1] = t;
			}
		Vector result = new Vector();
		for (int i = 0; i < order.length; i++)
			result.addElement(lines.elementAt(order[i]));
		return result;
	}

	private static long uniqueCounter;

	public static synchronized String uniqueId() {
		return Long.toString(System.currentTimeMillis(), 36) + Long.toString(++uniqueCounter, 36);
	}

	private static Calendar calendar(long time, TimeZone tz) {
		Calendar c = Calendar.getInstance(tz);
		c.setTime(new Date(time));
		return c;
	}

	private static String pad(int value, int width) {
		String text = String.valueOf(value);
		while (text.length() < width)
			text = "0" + text;
		return text;
	}

	// Format 3: "yyyy-MM-dd", else "yyyy-MM-dd HH:mm:ss"
	public static String formatDate(long time, int format, TimeZone tz) {
		Calendar c = calendar(time, tz);
		String date = pad(c.get(Calendar.YEAR), 4) + "-" + pad(c.get(Calendar.MONTH) + 1, 2) + "-" + pad(c.get(Calendar.DAY_OF_MONTH), 2);
		if (format == 3)
			return date;
		return date + " " + pad(c.get(Calendar.HOUR_OF_DAY), 2) + ":" + pad(c.get(Calendar.MINUTE), 2) + ":" + pad(c.get(Calendar.SECOND), 2);
	}

	private static long dateOf(int year, int month, int day, int hour, int minute, int second, TimeZone tz) {
		Calendar c = Calendar.getInstance(tz);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	// formatDate back (6: noon, so a birthday keeps its day); 0 if none
	public static long parseDate(String text, int format, TimeZone tz) {
		try {
			text = text.trim();
			int year = parseInt(text.substring(0, 4)), month = parseInt(text.substring(5, 7)), day = parseInt(text.substring(8, 10));
			if (format == 5 && text.length() >= 19)
				return dateOf(year, month, day, parseInt(text.substring(11, 13)), parseInt(text.substring(14, 16)), parseInt(text.substring(17, 19)), tz);
			return dateOf(year, month, day, format == 6 ? 12 : 0, 0, 0, tz);
		} catch (Exception e) {
			return 0;
		}
	}

	// vCard date "yyyyMMdd", "yyyy-MM-dd" or "yyyyMMddTHHmmss[Z]" (Z: UTC)
	public static long toDate(String vcardDate, TimeZone tz) {
		String digits = replace(replace(replace(vcardDate.trim(), "-"), ":"), "T");
		boolean utc = digits.endsWith("Z");
		if (utc)
			digits = digits.substring(0, digits.length() - 1);
		TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : tz;
		if (digits.length() >= 14)
			return dateOf(parseInt(digits.substring(0, 4)), parseInt(digits.substring(4, 6)), parseInt(digits.substring(6, 8)), parseInt(digits.substring(8, 10)), parseInt(digits.substring(10, 12)), parseInt(digits.substring(12, 14)), zone);
		return dateOf(parseInt(digits.substring(0, 4)), parseInt(digits.substring(4, 6)), parseInt(digits.substring(6, 8)), 0, 0, 0, zone);
	}

	// Hours, or days keeping the clock time over DST (CLDC's Calendar has no add)
	public static long shiftDate(long time, int amount, int calendarField, TimeZone tz) {
		if (calendarField != Calendar.DAY_OF_MONTH)
			return time + amount * 3600000L;
		long shifted = time + amount * 86400000L;
		int diff = calendar(time, tz).get(Calendar.HOUR_OF_DAY) - calendar(shifted, tz).get(Calendar.HOUR_OF_DAY);
		if (diff > 12)
			diff -= 24;
		else if (diff < -12)
			diff += 24;
		return shifted + diff * 3600000L;
	}

	// Start of the day; 0 stays 0
	public static long normalize(long time, TimeZone tz) {
		if (time <= 0)
			return 0;
		Calendar c = calendar(time, tz);
		return dateOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0, tz);
	}

	public static void retainExistingPaths(Vector paths) {
		for (int i = paths.size() - 1; i >= 0; i--) {
			FileConnection fc = null;
			boolean exists = false;
			try {
				fc = (FileConnection) Connector.open((String) paths.elementAt(i), Connector.READ);
				exists = fc.exists() && fc.isDirectory();
			} catch (Exception e) {
			} finally {
				try {
					if (fc != null)
						fc.close();
				} catch (Exception e) {
				}
			}
			if (!exists)
				paths.removeElementAt(i);
		}
	}

	// Each ending in '/', without repeats
	public static Vector normalizePaths(Vector paths) {
		Vector result = new Vector();
		for (int i = 0; i < paths.size(); i++) {
			String path = (String) paths.elementAt(i);
			if (!path.endsWith("/"))
				path = path + "/";
			if (!result.contains(path))
				result.addElement(path);
		}
		return result;
	}
}
