/* Stand-in for JSR-75 PIM: a PIM operation's exception. */
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
