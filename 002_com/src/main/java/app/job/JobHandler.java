/*
 * attach runs the job's work on TimedJob's thread, and the other methods track the cancelled or
 * finished outcome.
 */
package app.job;

import app.error.AppException;

public interface JobHandler {

	public void attach(TimedJob job) throws AppException;

	public void onCancel();
	
	public void detach();

	public boolean isFinished();

	public void finish(boolean success);
}
