/*
 * Throwable that keeps an optional cause, whose stack trace is printed after its own under a
 * "Parent Exception --" line.
 */
package app.error;

public class AppException extends Throwable {
	private Throwable cause;

	public AppException(String s) {
		this(s, null);
	}

	public AppException(String s, Throwable t) {
		super(s);
		cause = t;
	}

	public final Throwable getCause() {
		return cause;
	}

	public void printStackTrace() {
		super.printStackTrace();
		if (cause!=null) {
			System.out.println("Parent Exception --");
			cause.printStackTrace();
		}
	}
}
