/* Stand-in for JSR-211 (javax.microedition.content): hands an invocation on to the handler registered for its ID. */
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

	/** Registers a handler under its ID, as an installed application would (none on MicroEmulator). */
	public static void register(ContentHandler handler) {
		handlers.put(handler.getID(), handler);
	}

	public ContentHandler forID(String ID, boolean exact) {
		return (ContentHandler) handlers.get(ID);
	}

	public boolean invoke(Invocation invocation) throws IOException {
		forID(invocation.getID(), true).invoke(invocation);
		return true;
	}
}
