package app.job;

import java.util.Vector;

/** String helpers */
public final class StringUtil {

	/** Splits the string at each separator; empty tokens are kept */
	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(separator, start)) != -1) {
			parts.addElement(s.substring(start, pos));
			start = pos + 1;
		}
		parts.addElement(s.substring(start));

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
