/*
 * Shows the shoutwall for one track: the page is bound to the results Params, and each show starts
 * a fetch whose messages are added to it as CountryItems under results. A newpost command opens a
 * posting popup, and submit starts a post job with the text kept in pendingMessage. When the post
 * result reports a message, a local entry signed Anonymous is added to the same results so that it
 * appears without another fetch. Every job result, whatever its code, ends with a cache flush.
 */
package com.pelvazo.screens;

import app.job.JobCallback;
import app.job.JobResult;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.library.Track;
import com.pelvazo.metadata.ShoutwallFetcher;
import com.pelvazo.metadata.ShoutwallPoster;
import com.pelvazo.player.CountryItem;
import com.pelvazo.startup.Bootstrap;
import navigation.Navigator;
import navigation.data.Params;
import ui.Popup;

/**
 * Shoutwall View
 */
public final class ShoutwallScreen extends BaseScreen implements JobCallback
{
	private Track track;

	// Results container
	private Params results;
	
	// Popup for writing a new shoutwall post
	private Popup postPopup;

	// Save the message you posted so you can access it when the server responds
	// (in order to add it to your view)
	private String pendingMessage;
	
	public ShoutwallScreen(Track track)
	{
		this.track = track;
		// Created once per screen, so messages from repeated fetches and local posts all go into
		// this same Params.
		this.results = new Params();
	}
	
	public final void show()
	{
		this.view = Bootstrap.loadWithListener("shoutwall.xml", results);
		view.show();
		TimedJob.start(new ShoutwallFetcher(track), this);		
	}
	
	public final boolean onCommand(Object message, Object content[])
	{
		if ("newpost".equals(message))
		{
			Params params = new Params();
			params.put("artist.name", track.artist);
			params.put("track.name", track.title);

			postPopup = Navigator.showPopup("", -1, Navigator.loadPage("shoutwall_post_pop.xml", params), null, null, "cancel", null, null);
			Bootstrap.scheduleCacheFlush();
			return false;
		}
		if ("submit".equals(message))
		{
			// Kept until the post result arrives, which needs it to build the local entry.
			pendingMessage = (String) content[0];

			// Whitespace-only text is rejected and the popup stays open for another try.
			if (pendingMessage == null || pendingMessage.trim().length() == 0)
			{
				Navigator.alert("Please enter something to post to the shoutwall");
			}
			else
			{
				if (postPopup != null)
				{
					postPopup.close();
				}
				TimedJob.start(new ShoutwallPoster(track, pendingMessage), this);
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Result handler
	 */
	public final void onResult(JobResult result)
	{
		if (result.getJob() instanceof ShoutwallFetcher)
		{
			switch (result.getCode())
			{
				case 100:
				{
					ShoutwallFetcher sFetcher = (ShoutwallFetcher)result.getJob();
					
					ResourceProperties[] messages = sFetcher.getMessages();
					
					// No messages gives only an alert; results stays as it was.
					if (messages == null || messages.length == 0)
					{
						Navigator.alert("nobody has posted to the Shoutwall for this song yet, you can be the first!");
					}
					else
					{
						for (int i = 0; i < messages.length; i++)
						{
							CountryItem item = new CountryItem(messages[i]);
							results.put("results", item);
						}
					}
					break;
				}
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}
		
		else if (result.getJob() instanceof ShoutwallPoster)
		{
			switch (result.getCode())
			{
				case 100:
				{
					ShoutwallPoster sPost = (ShoutwallPoster)result.getJob();
					
					// The local entry is added only when the poster reports a message;
					// pendingMessage is then cleared.
					if (sPost.hasMessage())
					{
						ResourceProperties props = new ResourceProperties();
						props.put("handle", "Anonymous");
						props.put("message_text",  pendingMessage);
						
						CountryItem item = new CountryItem(props);
						results.put("results", item);
						pendingMessage = null;
						
						Navigator.alert("Your message has been posted!");
					}
					else
					{
						Navigator.alert("Your message was not posted, please try again.");
					}
					break;
				}
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					{
						Bootstrap.showLoadingPopup();
					}
					break;
				case 700:
					{
						Bootstrap.hideLoadingPopup();
					}
					break;
			}
		}

		// Runs after both job branches and for codes that no case handles.
		Bootstrap.scheduleCacheFlush();
	}
}
