/* Stand-in for JSR-211 (javax.microedition.content), which no registry serves: a handler a Registry knows by its ID. */
package javax.microedition.content;

public interface ContentHandler {

	String getID();

	void invoke(Invocation invocation);
}
