/*
 * AppException subtype for resource failures, with or without a wrapped cause.
 */
package app.error;

public final class ResourceException extends AppException {

	public ResourceException(String message) {
		super(message);
	}
	
	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}

}
