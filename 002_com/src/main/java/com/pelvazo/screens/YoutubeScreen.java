/*
 * Lists a track's videos through a paged YoutubeResultList and plays the chosen one. play_youtube
 * picks a low or high quality URL from config, then either stops music and starts an in-app
 * VideoLauncher or hands the URL to the platform.
 */
package com.pelvazo.screens;

import app.midlet.AppMidlet;
import com.pelvazo.library.Track;
import com.pelvazo.player.YoutubeResultList;
import com.pelvazo.startup.Bootstrap;
import navigation.Navigator;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Youtube View
 * This lists the Youtube videos found for a track
 * and plays the selected one.
 */
public final class YoutubeScreen extends BaseScreen
{
	private Track track;

	private YoutubeResultList videoList;

	public YoutubeScreen(Track track, Vector videos)
	{
		this.track = track;
		this.videoList = new YoutubeResultList(videos);
	}

	/**
	 * Static accessor that lets other classes in this package read a screen's track.
	 */
	static Track getTrack(YoutubeScreen screen)
	{
		return screen.track;
	}

	public final void show()
	{
		view = Bootstrap.loadWithListener("viewyoutubevideos.xml", videoList);
		if (view != null)
		{
			view.show();
		}
	}

	public final boolean onCommand(Object message, Object content[])
	{
		if ("play_youtube".equals(message))
		{
			// The two URLs are always the last two elements, so content needs at least two; for
			// {name, low, high}, low is index 1.
			String lowQuality = (String)content[content.length - 2];
			String highQuality = (String)content[content.length - 1];
			String url = lowQuality;

			if (Bootstrap.getConfig().getBoolean("youtube.highquality"))
			{
				url = highQuality;
			}

			if (Bootstrap.getConfig().getBoolean("youtube.embedded"))
			{
				// Music stops, the network resets and the loading popup shows before the launcher
				// starts.
				Bootstrap.getMusicStore().stopTrack();
				Bootstrap.resetNetwork();
				Bootstrap.showLoadingPopup();
				Bootstrap.scheduleCacheFlush();

				VideoLauncher vl = new VideoLauncher(this, url);
				vl.start();
			}
			else
			{
				// Ask the platform to open the video externally
				try
				{
					// In MIDP, true means the application must exit before the platform can open
					// the URL, so the user is offered the exit command.
					boolean handled = AppMidlet.getInstance().platformRequest(url);
					if (handled)
					{
						Navigator.alert("PelvaZo has to close before you can view the video, would you like to do that now?", 576, "exit", null);
					}
				}
				catch (ConnectionNotFoundException e)
				{
					// Thrown when the platform cannot handle this URL.
					Navigator.alert("Sorry, Youtube doesn't seem to be supported on your device");
				}
			}

			return false;
		}

		// Page navigation
		else if ("prevpage".equals(message))
		{
			// Paging is left to the result list; the page view is not reloaded here.
			videoList.prevPage();
			return false;
		}
		else if ("nextpage".equals(message))
		{
			videoList.nextPage();
			return false;
		}

		// Unrecognized message
		return true;
	}
}
