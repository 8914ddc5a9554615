/*
 * Loads key/value pairs from a classpath resource into the table. The whole text is read, split
 * into lines, and comment lines are skipped. Each remaining line is cut at its first separator,
 * which is ':' through the public constructor. Values containing "\n" escapes have them turned
 * into real newlines, and IO failures leave the constructor unchecked.
 */
package app.job;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class ResourceProperties extends Hashtable {

	public ResourceProperties() {

	}

	public ResourceProperties(String location) {

		this(location, ':');
	}

	private ResourceProperties(String location, char separator) {

		load(location, separator);
	}

	private void load(String location, char separator) {

		try {
			if (location == null) {
				throw new IOException(
						"Properties location was null, cannot load!");
			}

			// getResourceAsStream treats a leading slash as absolute, so a name like
			// "app.properties" is not resolved relative to the app.job package.
			if (!location.startsWith("/")) {
				location = "/" + location;
			}

			// Load the file from the class resources.
			InputStream is = getClass().getResourceAsStream(location);

			if (is == null) {
				throw new IOException("Unable to load '" + location
						+ "' from resources");
			}

			StringBuffer propertyData = new StringBuffer();
			InputStreamReader in = new InputStreamReader(is);
			char[] buffer = new char[512];
			int read;
			while ((read = in.read(buffer)) != -1) {
				propertyData.append(buffer, 0, read);
			}

			try {
				in.close();
			} catch (IOException iex) {
			}

			try {
				is.close();
			} catch (IOException iex) {
			}

			String[] properties = StringUtil.split(propertyData.toString(),
					'\n');
			for (int i = 0; i < properties.length; i++) {
				String tmp = properties[i].trim();

				// Lines beginning with "/" or "#" count as comments.
				if (tmp.startsWith("/") || tmp.startsWith("#")) {
					continue;
				}

				int seperatorPos = tmp.indexOf(separator);
				// -1 means the line has no separator and 0 means the key is empty; both lines are
				// skipped. The key is untrimmed, but the line was trimmed first.
				if (seperatorPos <= 0) {
					continue;
				}

				String param = tmp.substring(0, seperatorPos);
				String value = tmp.substring(seperatorPos + 1).trim();

				if (value.indexOf("\\n") != -1) {
					value = unescape(value);

				}

				this.put(param, value);
			}
		} catch (IOException e) {
			// rethrowUnchecked throws the original IOException unwrapped, so it escapes
			// constructors that declare no exception; this outer throw is never reached.
			throw ResourceProperties.<RuntimeException>rethrowUnchecked(e);
		}
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Unescapes the given String. For now only \\n will be unescaped.
	 * 
	 * @param value
	 *            The String to unescape
	 * @return The unescaped value
	 */
	private String unescape(String value) {

		StringBuffer sb = new StringBuffer();
		char[] chars = value.toCharArray();

		char last = 0;
		char act = 0;
		// A two-char window (last, act) slides over the input. A backslash followed by n becomes a
		// newline and the backslash is dropped, so a, \, n, b yields "a", newline, "b".
		for (int i = 0; i < chars.length; i++) {
			if (last != 0) {
				sb.append(last);
			}

			last = act;
			act = chars[i];

			if (last == '\\' && act == 'n') {
				act = '\n';
				last = 0;
			}
		}

		if (last != 0) {
			sb.append(last);
		}

		if (act != 0) {
			sb.append(act);
		}
		return sb.toString();
	}

	public final String getProperty(String parameterName) {

		Object value = get(parameterName);
		if (value == null) {
			return null;
		} else
			return (String) value;
	}

}
