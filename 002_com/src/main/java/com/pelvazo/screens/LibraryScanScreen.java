package com.pelvazo.screens;

import app.error.AppException;
import app.job.JobCallback;
import app.job.JobResult;
import app.job.TimedJob;
import app.midlet.AppMidlet;
import com.pelvazo.metadata.LibraryScanJob;
import com.pelvazo.player.ScanStatus;
import com.pelvazo.startup.Bootstrap;

import ui.display.Ui;

/**
 * 
 * scanning.xml is the view
 *
 */
public final class LibraryScanScreen extends BaseScreen implements JobCallback {

	/**
	 * The same ScanStatus goes to both the scanning view and the job, so progress the job records
	 * is what the view shows.
	 */
	private ScanStatus scanState = new ScanStatus();
	private LibraryScanJob scanner;
	private boolean searching;
	
	private LibraryScanScreen() {
		;
	}
	
	private static LibraryScanScreen instance;
	
	public static LibraryScanScreen getForScan() {
		// The existing screen is kept only while its own job is still running, so coming back
		// shows the same progress; otherwise a fresh screen starts with a new ScanStatus.
		if(instance == null || instance.scanner == null || !LibraryScanJob.isScanning()) {
			instance = new LibraryScanScreen();
		}
		if(instance != null) {
			instance.searching = true;
		}
		return instance;
	}
	/**
	 * This uses the same instance rules as getForScan, but with searching cleared startScan runs
	 * the job without opening or displaying the scanning view.
	 */
	public static LibraryScanScreen getForView() {
		getForScan();
		if(instance != null) {
			instance.searching = false;
		}
		return instance;
	}
	public void hide() {
	}
	public void show() {
		if(this.view == null) {
			// make sure we have permission to access the file system
			if(AppMidlet.getInstance().checkPermission("javax.microedition.io.Connector.file.read") == -1) {
				
				
				// prompt the user to grant permission
				String permissionWarning = Bootstrap.getMessage("permissions.warn");
				// The prompt's answers come back through onCommand: "scan" starts the scan anyway,
				// and "cancel" detaches any job and goes home.
				Ui.showPrompt(permissionWarning, 768, "scan", "cancel");
				
				// there may be nothing (or some stuff) in the cache, write it out since we're probably exiting
				Bootstrap.scheduleCacheFlush();
				// No scan starts here; it only starts if the user answers "scan".
				return;
			}
			startScan();
			return;
		}
		// A view exists only after startScan ran with searching set, so re-entering shows the
		// running scan instead of starting another.
		if(searching) {
			Ui.showMessage("We're still searching for your music, we'll let you know when it's finished!");
			view.display(); // go to the loading screen if we've re-entered/reloaded
		}
	}
	protected void startScan() {
		Bootstrap.reloadSession();
		
		if(searching) {
			this.view = Bootstrap.openView("scanning.xml", this.scanState);
		}
		
		// Both checks are needed, because onResult clears scanner when the job ends while
		// isScanning is static and shared across instances.
		if(scanner != null && LibraryScanJob.isScanning()) {
			// only one instance of this job can be running at a time.  If the user cancels and starts 
			// a new scan while the other threads are still running, just let them know it's working
			String scanning = Bootstrap.getMessage("library.scanning");
			Ui.showMessage(scanning);
		}
		else {
			scanner = new LibraryScanJob(this.scanState, true);
			// This screen is the callback, so the job's end codes arrive in onResult.
			TimedJob.start(scanner, this, -1L);
			if(searching) {
				Ui.showMessage("PelvaZo will now search your phone for music to play.  You can minimize this view and go play music that's been found, or just wait a few moments and watch the progress, it shouldn't take more than a minute or two.");
				view.display();
			}
		}
		if(searching) {
			view.display();
		}
	}
	/**
	 * Returns false once a command is handled here, and true to pass it on.
	 */
	public boolean onCommand(Object cmd, Object[] params) {

		if("cancel".equals(cmd)) {
			if(scanner != null) {
				// The job is detached rather than awaited, so per the note in startScan its
				// threads may still be running afterwards.
				scanner.detach();
			}
			Ui.getController().handleCommand("home", params);
			return false;
		}
		else if("scan".equals(cmd)) {
			startScan();
			return false;
		}
		else if("minimize".equals(cmd)) {
			Ui.showMessage("You can return to here to check the progress, or we'll let you know when we've finished finding all the music on your phone.");
			Ui.getController().handleCommand("home", params);
			return false;
		}
		return true;
	}
	public void onResult(JobResult result) {
		// Codes 100, 300 and 400 only drop the job, 200 also reports its error, and 600 and 700
		// keep the job reference.
		switch(result.getCode()) {
		case 100:
		case 300:
		case 400: {
			// the job has ended, forget it
			this.scanner = null;
			return;
		}
		case 200: {
			// the job has ended, show any error it raised
			this.scanner = null;
			if(result.getError() != null) {
				String showError = null;
			
				// check to see if this is a permission error
				if(result.getError() instanceof SecurityException ||
						(result.getError() instanceof AppException &&
								((AppException)result.getError()).getCause() != null &&
								((AppException)result.getError()).getCause() instanceof SecurityException)) {
					showError = Bootstrap.getMessage("file.permissions");
				}
				else {
					showError = result.getError().getMessage();
				}
				Ui.showPrompt(showError, 64, "cancel", null);
				Bootstrap.scheduleCacheFlush();
			}
			break;
		}
		case 600:
		case 700:
			return;
		default:
			break;
	}
		
	}
}
