package app.job;

import java.util.TimerTask;

/** Aborts its job (code 300) when the job's delay has run out */
final class DelayTask extends TimerTask {
	private final TimedJob job;

	DelayTask(TimedJob job) {
		this.job = job;
	}

	public final void run() {
		TimedJob.abortJob(job);
	}
}
