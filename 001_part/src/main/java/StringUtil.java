import java.util.Vector;

// RTL text: Arabic shaping and a reduced bidi reordering (one paragraph level)
public class StringUtil {
	public static final int NEUTRAL = 0, LTR = 1, RTL = 2, NUMBER = 3;
	// Presentation forms of U+0621..U+064A
	private static final String FORMS = "122224242444442222444444440000004444444224";

	public static int typeOf(char ch) {
		if ((ch >= '0' && ch <= '9') || (ch >= 0x0660 && ch <= 0x0669))
			return NUMBER;
		if (AppConfig.isRtlChar(ch))
			return RTL;
		if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= 0xC0 && ch < 0x2000 && ch != 0xD7 && ch != 0xF7))
			return LTR;
		return NEUTRAL;
	}

	public static boolean isEnglish() {
		String locale = System.getProperty("microedition.locale");
		return locale == null || locale.startsWith("en");
	}

	private static int forms(char ch) {
		return ch >= 0x0621 && ch <= 0x064A ? FORMS.charAt(ch - 0x0621) - '0' : 0;
	}

	private static boolean joinsNext(char ch) {
		return forms(ch) == 4 || ch == 0x0640;
	}

	private static boolean joinsPrevious(char ch) {
		return forms(ch) >= 2 || ch == 0x0640;
	}

	// Arabic letters in their isolated, final, initial or medial form
	public static String shape(String text, byte encoding) {
		if (text == null || encoding == 0 || isShaped(text))
			return text;
		StringBuffer sb = new StringBuffer(text);
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			int count = forms(ch);
			if (count == 0)
				continue;
			int base = 0xFE80;
			for (int k = 0x0621; k < ch; k++)
				base += forms((char) k);
			boolean previous = i > 0 && joinsNext(text.charAt(i - 1)) && count >= 2;
			boolean next = i < len - 1 && count == 4 && joinsPrevious(text.charAt(i + 1));
			sb.setCharAt(i, (char) (base + (previous ? 1 : 0) + (next ? 2 : 0)));
		}
		return sb.toString();
	}

	public static String shape(String text) {
		return shape(text, (byte) -1);
	}

	public static boolean isShaped(String text) {
		for (int i = 0; i < text.length(); i++)
			if (forms(text.charAt(i)) > 0)
				return false;
		return true;
	}

	// Direction of the first strong character, 0 if none
	private static int baseOf(String text) {
		for (int i = 0; i < text.length(); i++) {
			int type = typeOf(text.charAt(i));
			if (type == LTR)
				return 0;
			if (type == RTL)
				return 1;
		}
		return 0;
	}

	// Embedding levels: even left-to-right, odd right-to-left
	private static int[] levels(String text, int base) {
		int len = text.length();
		int[] type = new int[len];
		int strong = base == 1 ? RTL : LTR;
		for (int i = 0; i < len; i++) {
			type[i] = typeOf(text.charAt(i));
			if (type[i] == LTR || type[i] == RTL)
				strong = type[i];
			else if (type[i] == NUMBER && strong == LTR)
				type[i] = LTR;
		}
		int baseType = base == 1 ? RTL : LTR;
		for (int i = 0; i < len; i++) {
			if (type[i] != NEUTRAL)
				continue;
			int j = i;
			while (j < len && type[j] == NEUTRAL)
				j++;
			// Numbers count as right-to-left for the neutrals beside them
			int before = i > 0 ? (type[i - 1] == NUMBER ? RTL : type[i - 1]) : baseType;
			int after = j < len ? (type[j] == NUMBER ? RTL : type[j]) : baseType;
			for (int k = i; k < j; k++)
				type[k] = before == after ? before : baseType;
			i = j - 1;
		}
		int[] levels = new int[len];
		for (int i = 0; i < len; i++)
			if (base == 0)
				levels[i] = type[i] == RTL ? 1 : type[i] == NUMBER ? 2 : 0;
			else
				levels[i] = type[i] == RTL ? 1 : 2;
		return levels;
	}

	// Logical indexes in visual order, left to right
	private static int[] visualOrder(int[] levels) {
		int len = levels.length;
		int[] order = new int[len];
		int max = 0;
		for (int i = 0; i < len; i++) {
			order[i] = i;
			max = Math.max(max, levels[i]);
		}
		for (int level = max; level >= 1; level--)
			for (int i = 0; i < len; i++) {
				if (levels[order[i]] < level)
					continue;
				int j = i;
				while (j < len && levels[order[j]] >= level)
					j++;
				for (int a = i, b = j - 1; a < b; a++, b--) {
					int t = order[a];
					order[a] = order[b];
					order[b] = t;
				}
				i = j - 1;
			}
		return order;
	}

	// Visual order in a paragraph of the direction (0 LTR, 1 RTL)
	public static String reorder(String text, byte direction) {
		int[] order = visualOrder(levels(text, direction));
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < order.length; i++)
			sb.append(text.charAt(order[i]));
		return sb.toString();
	}

	public static String reorder(String text) {
		return reorder(text, (byte) baseOf(text));
	}

	// Glyphs in logical order, with direction and visual index
	public static void toGlyphs(String text, Vector out) {
		out.removeAllElements();
		int[] levels = levels(text, baseOf(text));
		int[] order = visualOrder(levels);
		for (int i = 0; i < levels.length; i++) {
			Glyph glyph = new Glyph(text.charAt(i), i);
			glyph.direction = (byte) (levels[i] & 1);
			out.addElement(glyph);
		}
		for (int v = 0; v < order.length; v++)
			((Glyph) out.elementAt(order[v])).visualIndex = v;
	}
}
