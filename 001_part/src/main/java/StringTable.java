import java.io.InputStream;
import java.util.Hashtable;

// Texts by key from a UTF-8 resource of "key=value" lines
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
			java.util.Vector lines = AppConfig.split(new String(out.toByteArray(), "UTF-8"), "\n");
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.elementAt(i)).trim();
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#"))
					texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			AppConfig.logError("StringTable(" + resource + "): " + e);
		}
	}

	public String get(String key) {
		Object text = texts.get(key);
		return text != null ? (String) text : "";
	}
}
