import java.io.InputStream;
import java.util.Hashtable;

/*
 * Localised texts by key, read from a resource of "key=value" lines (UTF-8).
 */
public class StringTable {
	private final Hashtable texts = new Hashtable();

	public StringTable(String resource) {
		try {
			InputStream in = getClass().getResourceAsStream(resource);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
			in.close();
			String all = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0)
					end = all.length();
				String line = all.substring(start, end).trim();
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#"))
					texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				start = end + 1;
			}
		} catch (Exception e) {
			AppConfig.logError("StringTable(" + resource + "): " + e);
		}
	}

	// The text of a key, "" if the table has none
	public String get(String key) {
		Object text = texts.get(key);
		return text != null ? (String) text : "";
	}
}
