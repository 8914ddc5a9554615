/* Stand-in for JSR-211 (javax.microedition.content): a request to start the content handler with the given ID. */
package javax.microedition.content;

public class Invocation {

	private final String id;

	public Invocation(String url, String type, String ID) {
		this.id = ID;
	}

	public String getID() {
		return id;
	}
}
