/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves:
 * a request to start the content handler with the given ID.
 */
package javax.microedition.content;

public class Invocation {

	private final String url;
	private final String type;
	private final String id;

	public Invocation(String url, String type, String ID) {
		this.url = url;
		this.type = type;
		this.id = ID;
	}

	public String getURL() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getID() {
		return id;
	}
}
