package app.job;

/**
 * Result of a {@link TimedJob}, passed to a {@link JobCallback}.
 */
public final class JobResult {

	private int code;
	private JobHandler job;

	private Throwable error;

	protected JobResult(JobHandler job1, int code1, Throwable error, long elapsed) {

		this.job = job1;
		this.code = code1;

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
