package app.job;

/**
 * Result of a {@link TimedJob}, passed to a {@link JobCallback}.
 */
public final class JobResult {

	private int code;
	/**
	 * Null for code 500, when no handler was given.
	 */
	private JobHandler job;

	/**
	 * Only set for code 200, when the handler threw.
	 */
	private Throwable error;

	protected JobResult(JobHandler job, int code, Throwable error, long elapsed) {

		this.job = job;
		this.code = code;

		this.error = error;
	}

	public final int getCode() {
		return code;
	}

	public final JobHandler getJob() {
		return job;
	}

	public final Throwable getError() {
		return error;
	}
}
