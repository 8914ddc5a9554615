/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves:
 * a content handler that a Registry knows by its ID.
 */
package javax.microedition.content;

public interface ContentHandler {

	String getID();

	/** Receives an invocation that the registry hands on. */
	void invoke(Invocation invocation);
}
