package app.job;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a {@link JobHandler} in its own thread and reports the outcome to a
 * {@link JobCallback}. A delay task and a timeout task are scheduled on a
 * shared timer while the handler runs.
 * <br/>
 * Result codes: 100 done, 200 error, 300 aborted, 400 cancelled, 500 no
 * handler, 600 and 700 timeout.
 */
public final class TimedJob implements Runnable {

	/**
	 * Shared by all jobs; one timer thread runs every delay and timeout task.
	 */
	private static Timer timer = new Timer();
	/**
	 * Passed as the delay by the two-argument start.
	 */
	private static long timeout = 20000l;
	private static long pollDelay = 100;

	private final JobHandler handler;
	private JobCallback callback;
	private long delay;
	private TimerTask delayTask;
	private TimerTask timeoutTask;
	private boolean done;
	private boolean timedOut;
	private boolean aborted;
	private boolean cancelled;
	private long elapsed;

	private TimedJob(JobHandler job, JobCallback callback,
			long delayMillis) {

		this.handler = job;
		this.callback = callback;
		this.delay = delayMillis;

		this.delayTask = new DelayTask(this);
		this.timeoutTask = new TimeoutTask(this, job);

		// Holding the lock makes timer tasks that call notifyResult wait until the constructor is
		// done.
		synchronized (this) {

			if (handler == null) {
				// No handler reports 500 at once; nothing is scheduled or started.
				notifyResult(null, 500, null, 0);

			} else {

				if (handler.isFinished()) {
					notifyResult(job, 100, null, 0);

				} else {

					if (delay > 0) {
						timer.schedule(delayTask, delay);
					}

					// Fires once, after pollDelay (100 ms by default).
					timer.schedule(timeoutTask, pollDelay);
					new Thread(this).start();
				}
			}
		}
	}

	public static void setTimeout(long millis) {
		timeout = millis;
	}

	public static JobHandler start(JobHandler job, JobCallback callback) {
		return start(job, callback, timeout);
	}

	/**
	 * Starts job execution in a separate thread.
	 *
	 * @param handler       Job handler to execute.
	 * @param delayInMillis Delay for the delay task, ignored if not positive.
	 * @return Handler instance (parameter).
	 */
	public static JobHandler start(JobHandler handler, JobCallback callback,
			long delayInMillis) {

		new TimedJob(handler, callback, delayInMillis);
		return handler;
	}

	public final void run() {
		try {
			elapsed = 0;

			// Keep time
			long start = System.currentTimeMillis();

			// Dispatch to handler and wait for results
			handler.attach(this);

			// Finally stop the callbacks.
			delayTask.cancel();
			timeoutTask.cancel();

			// Keep time
			elapsed = System.currentTimeMillis() - start;

			// A final result was already reported, for example by cancel or abort.
			if (done) {
				return;
			}

			if (timedOut) {
				notifyResult(handler, 700, null, elapsed);
			}

			if (aborted) {
				notifyResult(handler, 300, null, elapsed);
				return;
			}

			if (cancelled) {
				return;
			}

			// Reached only when no final result was reported and the job was not cancelled.
			handler.finish(true);

			// Notify, that execution was completed.
			notifyResult(handler, 100, null, elapsed);

		} catch (Throwable he) {
			// An exception from attach reports code 200 with the throwable, unless a final result
			// was already reported.
			if (timedOut) {
				notifyResult(handler, 700, null, elapsed);
			}
			notifyResult(handler, 200, he, elapsed);

		}
	}

	private synchronized void abort() {
		// Stores the current timestamp, not a duration
		elapsed = System.currentTimeMillis();
		if (timedOut) {
			notifyResult(handler, 700, null, elapsed);
		}

		// Notify about the abort
		notifyResult(handler, 300, null, elapsed);
		aborted = true;

		handler.onCancel();
	}

	/**
	 * Reports 400 before setting the flag and calling onCancel; run then returns without another
	 * report.
	 */
	public final synchronized void cancel() {
		elapsed = System.currentTimeMillis();
		if (timedOut) {
			notifyResult(handler, 700, null, elapsed);
		}

		// Notify about the cancel
		notifyResult(handler, 400, null, elapsed);
		cancelled = true;

		handler.onCancel();
	}

	private synchronized void notifyResult(JobHandler handler, int code,
			Throwable e, long elapsed) {

		// Timeout codes stop only the timeout task, not the delay task.
		if (code == 600 || code == 700) {
			timeoutTask.cancel();
		}

		if (code == 300 || code == 400
				|| code == 200) {
			delayTask.cancel();
			timeoutTask.cancel();
		}

		// With a null callback nothing is reported and done is never set.
		if (callback != null) {

			// Once a final code is reported, later calls are ignored; 600 and 700 are not final
			// and may be followed by another code.
			if (done) {
				// Skip multiple done calls
				return;
			}

			JobResult result = new JobResult(handler, code, e, elapsed);
			callback.onResult(result);

			if (code == 600 || code == 700) {
				timedOut = true;

			} else {
				done = true;
			}
		}
	}

	static void abortJob(TimedJob job) {

		job.abort();
	}

	/**
	 * Reports a timeout (code 600) for the given job; the other arguments
	 * besides the handler are ignored.
	 */
	static void fireTimeout(final TimedJob job, JobHandler handler, int code,
			Throwable e, long elapsed) {

		job.notifyResult(handler, 600, null, 0);
	}

}
