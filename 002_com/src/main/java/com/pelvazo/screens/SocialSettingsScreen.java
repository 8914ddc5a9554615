/*
 * Copies the stored Facebook and Twitter settings from the app config into a ViewData and opens
 * the settings view bound to it. Commands from that view check the typed fields and write them
 * back under the same config keys, so the next show refills the form with them. The fb_code
 * command instead hands a URL taken from the config to the platform request handler.
 */
package com.pelvazo.screens;

import ui.display.Ui;
import ui.display.data.ViewData;
import ui.widgets.CheckBox;

import app.midlet.AppMidlet;
import com.pelvazo.startup.Bootstrap;

import javax.microedition.io.ConnectionNotFoundException;

public final class SocialSettingsScreen extends BaseScreen {
	
	private ViewData settings;
	
	public void show() {
		// Rebuilt on every show so values saved since the last visit appear; a key missing from
		// the config is left out of the map rather than stored as null.
		settings = new ViewData();
		
		String facebookUsername = Bootstrap.getConfig().get("facebook.username");
		if(facebookUsername != null) {
			settings.put("facebook.username", facebookUsername);
		}
		
		String fbPassword = Bootstrap.getConfig().get("facebook.password");
		if(fbPassword != null) {
			settings.put("facebook.password", fbPassword);
		}
		
		String fbUid = Bootstrap.getConfig().get("facebook.uid");
		if(fbUid != null) {
			settings.put("facebook.uid", fbUid);
		}
		
		String fbEnabled = Bootstrap.getConfig().get("facebook.enabled");
		if(fbEnabled != null) {
			settings.put("facebook.enabled", fbEnabled);
		}
		
		String twitUsername = Bootstrap.getConfig().get("twitter.username");
		if(twitUsername != null) {
			settings.put("twitter.username", twitUsername);
		}
		
		String twitPassword = Bootstrap.getConfig().get("twitter.password");
		if(twitPassword != null) {
			settings.put("twitter.password", twitPassword);
		}
		
		String twitEnabled = Bootstrap.getConfig().get("twitter.enabled");
		if(twitEnabled != null) {
			settings.put("twitter.enabled", twitEnabled);
		}
		
		view = Bootstrap.openView("/xml/blip_settings.xml", settings);
		view.display();
	}
	public boolean onCommand(Object command, Object[] params) {
		if("fb_save".equals(command)) {
			
			// Expects exactly four entries in the order email, password, access code, checkbox;
			// any other count or any null entry returns before the casts below.
			if(params.length != 4 || params[0] == null || params[1] == null || params[2] == null || params[3] == null) {
				Ui.showMessage("please enter your Facebook email, password and access code to use Facebook");
				return false;
			}
			String email = ((String) params[0]).trim();
			String password = ((String) params[1]).trim();
			String uid = ((String) params[2]).trim();
			CheckBox enabled = (CheckBox)params[3];
			
			// Lengths are checked after trimming, so " abc " becomes "abc" (3 characters) and is
			// rejected; the access code needs only 2 characters.
			if(email.length() < 4 || password.length() < 4 || uid.length() < 2) {
				Ui.showMessage("please enter a valid email, password and access code");
				return false;
			}
			
			Bootstrap.getConfig().put("facebook.username", email, true);
			Bootstrap.getConfig().put("facebook.password", password, true);
			Bootstrap.getConfig().put("facebook.uid", uid, true);
			// The checkbox state is stored as its string form, "true" or "false", under the same
			// key show reads back.
			Bootstrap.getConfig().put("facebook.enabled", enabled.getState() + "", true);
			Ui.showMessage("Facebook settings saved");
			return false;
		}
		else if("fb_code".equals(command)) {
			
			try {
				// When platformRequest returns true the user gets a prompt that sends
				// browser_closeapp; when it returns false nothing further is shown.
				String authCodeUrl = Bootstrap.getConfig().get("facebook_auth1.wap.url");
				
				// send it to the standard platform handler
				if(AppMidlet.getInstance().platformRequest(authCodeUrl)) {

					// ask the user to close the app
					String closeMidlet = Bootstrap.getMessage("browser.launch");
					Ui.showPrompt(closeMidlet, 768, "browser_closeapp", "");
				}
			}
			catch(ConnectionNotFoundException e) {
				// A ConnectionNotFoundException schedules a cache flush and shows the
				// launch-failure message; the command still returns false.
				Bootstrap.scheduleCacheFlush();
				
				// tell the user the browser could not be launched
				String launchFailed = Bootstrap.getMessage("browser.launch.fail");
				Ui.showMessage(launchFailed);
			}
			
			return false;
		}
		
		else if("twit_save".equals(command)) {
			// The Twitter form sends three entries: username, password and the enabled checkbox.
			if(params.length != 3 || params[0] == null || params[1] == null || params[2] == null) {
				Ui.showMessage("please enter your Twitter name and password to use Twitter");
				return false;
			}
			String username = ((String) params[0]).trim();
			String password = ((String) params[1]).trim();
			CheckBox enabled = (CheckBox)params[2];
			
			// Both fields need at least 4 characters after trimming.
			if(username.length() < 4 || password.length() < 4) {
				Ui.showMessage("please enter a valid username and password");
				return false;
			}
			
			Bootstrap.getConfig().put("twitter.username", username, true);
			Bootstrap.getConfig().put("twitter.password", password, true);
			Bootstrap.getConfig().put("twitter.enabled", enabled.getState() + "", true);
			Ui.showMessage("Twitter settings saved");
			return false;
		}
		
		// Any command not matched above falls through to true, while every handled branch returns
		// false.
		return true;
	}
}
