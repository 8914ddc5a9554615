/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves.
 * It knows the content handlers registered on it (none on MicroEmulator) and
 * hands an invocation of a registered ID on to its handler.
 */
package javax.microedition.content;

import java.io.IOException;
import java.util.Hashtable;

public class Registry {

	private static final Hashtable handlers = new Hashtable();

	private Registry() {
	}

	public static Registry getRegistry(String classname) {
		return new Registry();
	}

	/** Registers a handler under its ID, as an installed application would. */
	public static void register(ContentHandler handler) {
		handlers.put(handler.getID(), handler);
	}

	public ContentHandler forID(String ID, boolean exact) {
		ContentHandler handler = (ContentHandler) handlers.get(ID);
		if (handler == null && !exact) {
			for (java.util.Enumeration e = handlers.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (ID.startsWith(key)) {
					return (ContentHandler) handlers.get(key);
				}
			}
		}
		return handler;
	}

	public boolean invoke(Invocation invocation) throws IOException {
		ContentHandler handler = forID(invocation.getID(), true);
		if (handler == null) {
			throw new IOException("no handler registered for " + invocation.getID());
		}
		handler.invoke(invocation);
		return true;
	}
}
