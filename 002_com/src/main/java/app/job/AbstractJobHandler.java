/*
 * Base JobHandler that holds the attached TimedJob and tracks whether it was cancelled or
 * finished.
 */
package app.job;

import app.error.AppException;

public abstract class AbstractJobHandler implements JobHandler {

	private boolean finished;
	protected boolean cancelled;
	private TimedJob job;

	public void onCancel() {
		cancelled = true;
	}

	/**
	 * job.cancel reports code 400 and calls onCancel, setting cancelled. The reference is then
	 * cleared, so a second detach does nothing.
	 */
	public final void detach() {
		if (job != null) {
			// Post cancel
			job.cancel();
		}
		job = null;
	}

	public void attach(TimedJob job) throws AppException {

		this.job = job;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void finish(boolean success) {
		finished = true;
	}

}
