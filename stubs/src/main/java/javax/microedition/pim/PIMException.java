/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no registry serves:
 * the exception a PIM operation throws.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException() {
	}

	public PIMException(String message) {
		super(message);
	}
}
