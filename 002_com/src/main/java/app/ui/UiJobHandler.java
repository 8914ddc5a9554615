/*
 * JobHandler subtype that declares no methods of its own.
 */
package app.ui;

import app.job.JobHandler;

public interface UiJobHandler extends JobHandler {
	
}
