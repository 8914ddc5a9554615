/*
 * Drives the player view: binds it to the TrackPlayer, forwards transport and lyric commands to
 * the music store from Bootstrap, and opens other screens through Bootstrap.submitRequest.
 * Translation and YouTube lookups show a waiting popup and start a TimedJob with this screen as
 * the callback; onResult closes that popup and shows the outcome. These steps share the popup
 * field. seekParams, set by "seek", must exist before "setposition" acts.
 */
package com.pelvazo.screens;

import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import kit.ui.core.widget.Component;
import ui.Popup;
import kit.ui.core.widget.Slider;
import kit.ui.text.TextUtils;
import app.job.JobCallback;
import app.job.JobResult;
import app.job.TimedJob;
import app.midlet.AppMidlet;
import app.lib.core.net.UrlEncoder;
import app.lib.core.net.WebRequest;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.metadata.LanguageListTask;
import com.pelvazo.metadata.YoutubeVideosFetcher;
import com.pelvazo.model.ListCursor;
import com.pelvazo.model.TrackInfo;
import com.pelvazo.player.LanguageItem;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A screen that shows the track player.
 */
public final class PlayerScreen extends BaseScreen implements JobCallback {
	private TrackPlayer player;
	private Popup popup;
	private DataModel seekParams;
	
	public PlayerScreen(TrackPlayer player) {
		this.player = player;
	}
	
	public void show() {
		view = Bootstrap.loadWithListener("player.xml", player);
		if(view != null) {
			view.activate();
		}
		
		// The player is opened even when the layout failed to load.
		player.openPlayer();
	}
	
	public boolean handleCommand(Object action, Object[] params) {
		if("nexttrack".equals(action)) {
			Bootstrap.getMusicStore().nextTrack();
			return false;
		} else if("prevtrack".equals(action)) {
			Bootstrap.getMusicStore().previousTrack();
			return false;
		} else if("play".equals(action)) {
			Bootstrap.getMusicStore().playTrack();
			return false;
		} else if("stop".equals(action)) {
			Bootstrap.getMusicStore().stopTrack();
			return false;
		} else if("volup".equals(action)) {
			Bootstrap.getMusicStore().volumeUp();
			return false;
		} else if("voldown".equals(action)) {
			Bootstrap.getMusicStore().volumeDown();
			return false;
		} else if("advance".equals(action)) {
			Bootstrap.getMusicStore().recordLyricLine();
			return false;
		} else if("resync".equals(action)) {
			Bootstrap.getMusicStore().resyncLyrics();
			return false;
		} else if("manualsync".equals(action)) {
			Bootstrap.getMusicStore().openLyricSync();
			return false;
		} else if("manualsync_to".equals(action)) {
			long timestamp = 0;
			try {
				// Any parameter is turned into text first, so null becomes "null", fails to parse
				// and leaves the seek at 0.
				timestamp = Long.parseLong((params[0] + ""));
			} catch(Exception ex) { }
			Bootstrap.getMusicStore().seekFromSync(timestamp);
			return false;
		} else if("translate".equals(action)) {
			UiManager.showDialog(Bootstrap.getMessage("translate.notice"), 64, "translate_confirmed", "");
			return false;
		} else if("translate_confirmed".equals(action)) {
			popup = UiManager.showPopup(null, -1, "loading available languages...", null, null, null, null, null);
			
			Bootstrap.scheduleCacheFlush();
			
			/* return on async call for display */
			TimedJob.start(new LanguageListTask(), this);
			
			return false;
		} else if("select_translate_language".equals(action)) {
			/* should have exactly one param, with a language ID */
			if(popup != null) {
				popup.close();
			}
			
			String language = (String)params[0];
			if(language == null) {
				/* TODO: handle error here */
				return false;
			}
			/* special case: default */
			if("default".equals(language.trim())) {
				// "default", ignoring surrounding spaces, maps to null, which is passed to
				// loadLyrics in place of a language ID.
				language = null;
			}
			player.loadLyrics(language);
			return false;
		} else if("find_on_youtube".equals(action)) {
			String title = (String)params[0];
			String album = (String)params[1];
			String artist = (String)params[2];
			
			Track track = new Track();
			track.title = title;
			track.artist = artist;
			track.album = album;
			
			/* TODO: perhaps we should reference existing results in jobs */
			YoutubeVideosFetcher youtube = new YoutubeVideosFetcher(track);
			
			popup = UiManager.showPopup(null, -1, "searching...", null, null, null, null, null);
			
			/* return on async call, to display */
			TimedJob.start(youtube, this);
			
			return false;
		} else if("blip".equals(action)) {
			
			// With neither network enabled, the user is offered the settings instead of the status
			// form.
			if(!Bootstrap.getConfig().getBoolean("facebook.enabled")
					&& !Bootstrap.getConfig().getBoolean("twitter.enabled")) {
				UiManager.showDialog(Bootstrap.getMessage("blip.setupnow"), 768, "blip_settings", "");
				return false;
			}
			
			Track track = player.getTrack();
			// The lyrics cursor goes along so the status form can send its selected index.
			ListCursor fullLyrics = player.getLyrics();
			
			/* TODO: this feels ugly */
			Bootstrap.submitRequest(new BlipScreen(track, fullLyrics));
			
			return false;
		} else if("shoutwall".equals(action)) {
			/* TODO: use existing controls, clean up */
			
			Track track = player.getTrack();
			/* TODO: this feels ugly */
			Bootstrap.submitRequest(new ShoutwallScreen(track));
			
			return false;
		} else if("setposition".equals(action)) {
			if(seekParams != null) {
				Slider trackPosition = (Slider)UiManager.getDisplay().getCurrent().findById("position");
				// The slider level comes back as text, is parsed as a float and is used as a
				// multiplier of the duration.
				String percentStr = TextUtils.toText(trackPosition.getLevel());
				float percent = Float.parseFloat(percentStr);
				
				// Works in whole seconds. Duration 240000 ms and level 0.5 give 240, then 120
				// after the compound multiply truncates back to long, and so a seek to 120000 ms.
				long position = player.getDuration() / 1000;
				position *= percent;
				
				player.seekTo(position * 1000);
			}
			return false;
		} else if("seek".equals(action)) {
			seekParams = new DataModel();
			// Position over duration, so 60000 of 240000 gives "0.25". Math.max keeps the divisor
			// at least 1, so a zero duration gives a finite value instead of NaN or Infinity.
			seekParams.setProperty("track.position", (((float)player.getPosition()
					/ (float)Math.max(1, player.getDuration())) + ""));
			
			popup = UiManager.showPopup("", -1, UiManager.loadComponent("track_seek_pop.xml",
					seekParams), null, null, "close", null, null);
			
			Bootstrap.scheduleCacheFlush();
			return false;
		} else if("adclick".equals(action)) {
			TrackInfo ad = player.getAd();
			if(ad != null) {
				try {
					// The ad's title field holds the address handed to the platform.
					// platformRequest returns true when the app must exit before the request can
					// be handled; the report then waits for the dialog's "adclick_close".
					// Otherwise the click is reported at once.
					boolean ok = AppMidlet.getInstance().platformRequest(ad.title);
					if(ok) {
						UiManager.showDialog(Bootstrap.getMessage("browser.ad.launch"), 768, "adclick_close", "");
					} else {
						reportAdClick();
					}
				} catch(ConnectionNotFoundException ex) {
					UiManager.showMessage(Bootstrap.getMessage("browser.launch.fail"));
				}
			}
			return false;
		} else if("adclick_close".equals(action)) {
			reportAdClick();
			
			/* sleep a bit */
			try {
				// After reporting, waits three seconds before exiting the app.
				Thread.sleep(3000);
			} catch(Exception e) { }
			
			AppMidlet.getInstance().exit();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reports an ad click as a request carrying the owner ID, the device ID if configured, the
	 * track's album, artist and title, the ad's album field, and whether lyric rows are loaded.
	 * Nothing is sent without a current ad.
	 */
	private void reportAdClick() {
		TrackInfo ad = player.getAd();
		if(ad == null) {
			return;
		}
		
		String url = Bootstrap.getConfig().getString("service.url.ad_click");
		url = url + "?userId=" + UrlEncoder.encode(Bootstrap.getOwnerId());
		
		String device = Bootstrap.getConfig().getString("device.id");
		if(device != null) {
			url = url + "&device=" + UrlEncoder.encode(device);
		}
		
		/* TODO: remove these when track is no longer a liability */
		Track track = player.getTrack();
		if(track != null) {
			// Placeholder album and artist names from LibraryManager are left out of the report.
			if(track.album != null && !track.album.equals(LibraryManager.unknownAlbum)) {
				url = url + "&album=" + UrlEncoder.encode(track.album);
			}
			if(track.artist != null && !track.artist.equals(LibraryManager.unknownArtist)) {
				url = url + "&artist=" + UrlEncoder.encode(track.artist);
			}
			if(track.title != null) {
				url = url + "&title=" + UrlEncoder.encode(track.title);
			}
		}
		
		if(ad.album != null) {
			url = url + "&ad=" + UrlEncoder.encode(ad.album);
		}
		
		ListCursor lyrics = player.getLyrics();
		if(lyrics != null && lyrics.rows != null && lyrics.rows.length > 0) {
			url = url + "&lyrics=true";
		} else {
			url = url + "&lyrics=false";
		}
		
		WebRequest.send(url);
	}

	/**
	 * Dispatches on the result code and the job's class. Code 100 closes the waiting popup and
	 * shows YouTube results or a language picker; 200 goes to Bootstrap.handleError; 300 and 400
	 * show a message only for the language list; 700 only closes the popup.
	 */
	public void onResult(JobResult result) {
		switch(result.getCode()) {
			case 100: {
				if(popup != null) {
					popup.close();
				}
				if(result.getJob() instanceof YoutubeVideosFetcher) {
					YoutubeVideosFetcher youtube = (YoutubeVideosFetcher)result.getJob();
					Vector videos = youtube.getVideos();
					// A missing or empty video list shows a message rather than opening a results
					// screen.
					if(videos == null || videos.size() <= 0) {
						UiManager.showMessage(Bootstrap.getMessage("youtube.noresults"));
					} else {
						YoutubeScreen ys = new YoutubeScreen(youtube.getQuery(), videos);
						Bootstrap.submitRequest(ys);
					}
					
					/* flush data for screens */
					Bootstrap.scheduleCacheFlush();
				} else if(result.getJob() instanceof LanguageListTask) {
					/* got languages */
					LanguageListTask listTask = (LanguageListTask)result.getJob();
					LanguageItem[] languages = listTask.getLanguages();
					if(languages != null && languages.length > 0) {
						DataModel parent = new DataModel();
						for(int i = 0; i < languages.length; i++) {
							// Each language item is set in turn under the single "languages" key.
							parent.setProperty("languages", languages[i]);
						}
						Component doc = UiManager.loadComponent("language_selection_pop.xml", parent);
						// The picker replaces the waiting popup in the field, so
						// "select_translate_language" closes it.
						popup = UiManager.showPopup("scroll", -1, doc, null, null, "cancel", null, null);
						
						/* flush data for screens */
						Bootstrap.scheduleCacheFlush();
					} else {
						UiManager.showMessage("Sorry, translation unavailable at this time");
					}
					Bootstrap.scheduleCacheFlush();
					
				}
			} break;
			case 200: {
				Bootstrap.handleError(result);
			} break;
			case 300:
			case 400: {
				if(result.getJob() instanceof LanguageListTask) {
					UiManager.showMessage("Sorry, translation unavailable at this time");
				}
			} break;
			case 700: {
				if(popup != null) {
					popup.close();
				}
			} break;
		}
	}
}
