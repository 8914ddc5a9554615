/*
 * Receives the JobResult reports a TimedJob sends, including timeouts.
 */
package app.job;

public interface JobCallback {

	public void onResult(JobResult result);

}
