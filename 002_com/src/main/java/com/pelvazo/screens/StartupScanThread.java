package com.pelvazo.screens;

import app.job.TimedJob;
import com.pelvazo.metadata.LibraryScanJob;
import com.pelvazo.startup.Bootstrap;
import kit.ui.core.display.UiManager;

//background thread for kicking off the scan
final class StartupScanThread extends Thread
{
	private final HomeScreen owner;
	
	StartupScanThread(HomeScreen owner) {
		this.owner = owner;
	}

	public final void run()
    {
    	// No cache yet: replace the loading popup with a scan prompt and keep that as the loading
    	// popup so it can be dismissed later.
    	if (!Bootstrap.getSession().loadCache())
    	{
    		HomeScreen.getLoadingPopup(owner).dismiss(); //make sure the popup is gone
    		try {
    			// Interruption is ignored; the prompt still follows.
    			Thread.sleep(500); //short pause before the scan prompt
    		} catch (Exception e) {}
    		
    		//ask the user to scan
    		HomeScreen.setLoadingPopup(owner, UiManager.showAlert(Bootstrap.getMessage("library.firstsearch"),
    				64, "musicscan", null));
    		Bootstrap.scheduleCacheFlush();
    		HomeScreen.setStartupDone(true);
    	}
		else
		{	
			HomeScreen.getLoadingPopup(owner).dismiss(); //make sure the popup is gone
			HomeScreen.setLoadingPopup(owner, null);
			HomeScreen.setStartupDone(true);
			// With a cache, autoscan starts a scan at once; otherwise prompt only if the
			// filesystem changed since the last scan.
			if (Bootstrap.getConfig().getBoolean("autoscan.enabled")) //start scanning right away
			{
				TimedJob.start(new LibraryScanJob(null, false), null, -1L);
			}
			else if (Bootstrap.hasChangedSinceLastScan()) //we have changed since last scan, prompt
			{
				UiManager.showAlert(Bootstrap.getMessage("filesystem.changed"), 768,
						"musicscan_view", "reset_lastscan");
				Bootstrap.scheduleCacheFlush();
			}
		}
    }
}
