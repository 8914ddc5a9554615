/*
 * Composes a "listening to" status for one track and posts it to the social status service
 * configured in Bootstrap, once for each enabled network. show binds a model holding the title,
 * artist and album to the form. The "send" command reads the chosen radio option from its first
 * parameter and any custom text from its second.
 */
package com.pelvazo.screens;

import java.util.Hashtable;

import app.lib.core.net.UrlEncoder;
import app.lib.core.net.WebRequest;
import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import kit.ui.core.widget.RadioGroup;
import com.pelvazo.library.Track;
import com.pelvazo.model.ListCursor;
import com.pelvazo.startup.Bootstrap;

public final class BlipScreen extends BaseScreen {
	
	private Track track;
	private ListCursor extras;
	private DataModel params;
	
	public BlipScreen(Track track, ListCursor extras) {
		this.track = track;
		this.extras = extras;
	}
	
	public void show() {
		this.params = new DataModel();
		// The custom text field starts hidden and is toggled by "showcustom" and "hidecustom".
		params.setProperty("custom.visible", "false");
		params.setProperty("title", track.title);
		if(track.artist != null) {
			params.setProperty("artist", track.artist);
		}
		if(track.album != null) {
			params.setProperty("album", " on " + track.album);
		}
		view = Bootstrap.loadWithListener("blip_track.xml", params);
		view.activate();
	}
	
	public boolean handleCommand(Object action, Object[] params) {
		if("send".equals(action)) {
			// For title "Song", artist "Band", album "LP" and the "love" option, the status
			// becomes "Listening to Song by Band on LP and loving it!".
			String status = "Listening to " + track.title + (track.artist != null ? " by " + track.artist : "");
			if(track.album != null) {
				status = status + " on " + track.album;
			}
			RadioGroup radios = (RadioGroup)params[0];
			String radio = radios.getSelectedValue();
			// Nothing is sent until an option is chosen.
			if(radio == null) {
				UiManager.showMessage("please select one of the status options");
				return false;
			} else if("love".equals(radio)) {
				status = status + " and loving it!";
			} else if("hate".equals(radio)) {
				status = status + " and hating it!";
			} else if("custom".equals(radio)) {
				status = status + " " + (String)params[1];
			}
			
			String blipUrl = Bootstrap.getConfig().getString("service.url.social_status");
			String query = blipUrl + "?status=" + UrlEncoder.encode(status);
			// Without a selected extra (no cursor, or selected is -1) the track fields are sent;
			// otherwise only the selected index goes, as groupId.
			if(extras == null || extras.selected == -1) {
				query = query + "&title=" + UrlEncoder.encode(track.title);
				query = query + "&artist=" + UrlEncoder.encode(track.artist);
				if(track.album != null) {
					query = query + "&album=" + UrlEncoder.encode(track.album);
				}
			} else {
				query = query + "&groupId=" + UrlEncoder.encode(extras.selected + "");
			}
			query = query + "&user=" + UrlEncoder.encode(Bootstrap.getOwnerId());
			if(Bootstrap.getConfig().getBoolean("facebook.enabled")) {
				// Each network gets its own request built on the shared base query, and the
				// password travels in the table passed to send rather than in the URL.
				String facebookQuery = query + "&network=facebook";
				facebookQuery = facebookQuery + "&nuser=" + UrlEncoder.encode(Bootstrap.getConfig().getString("facebook.username"));
				Hashtable facebookPass = new Hashtable();
				facebookPass.put("npass", Bootstrap.getConfig().getString("facebook.password"));
				facebookQuery = facebookQuery + "&nuid=" + UrlEncoder.encode(Bootstrap.getConfig().getString("facebook.uid"));
				
				WebRequest.send(facebookQuery, facebookPass);
			}
			if(Bootstrap.getConfig().getBoolean("twitter.enabled")) {
				String twitterQuery = query + "&network=twitter";
				twitterQuery = twitterQuery + "&nuser=" + UrlEncoder.encode(Bootstrap.getConfig().getString("twitter.username"));
				Hashtable twitterPass = new Hashtable();
				twitterPass.put("npass", Bootstrap.getConfig().getString("twitter.password"));
				WebRequest.send(twitterQuery, twitterPass);
			}
			
			UiManager.showDialog("sent!", 64, "back", "");
			return false;
		} else if("showcustom".equals(action)) {
			// Uses this.params because the method parameter of the same name shadows the field
			// bound to the view.
			this.params.setProperty("custom.visible", "true");
			return false;
		} else if("hidecustom".equals(action)) {
			this.params.setProperty("custom.visible", "false");
			return false;
		}
		return true;
	}
}
