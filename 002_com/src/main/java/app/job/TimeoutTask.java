/*
 * Timer task that reports a timeout for its TimedJob through fireTimeout, which sends code 600.
 */
package app.job;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private final JobHandler handler;
	private final TimedJob job;

	TimeoutTask(TimedJob job, JobHandler handler) {
		this.job = job;
		this.handler = handler;
	}

	public final void run() {

		TimedJob.fireTimeout(job, handler, 600, null, 0l);
	}
}
