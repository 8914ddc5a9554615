/*
 * Loads the stored shake, lights and autoscan settings into Params for the settings page, and on
 * save writes three checkbox states back to the config and applies the backlight choice at once.
 */
package com.pelvazo.screens;

import com.pelvazo.startup.Bootstrap;
import navigation.Navigator;
import navigation.data.Params;
import ui.Checkbox;

/**
 * Settings screen
 */
public final class SettingsScreen  extends BaseScreen
{
	private Params settings;

	public final void show()
	{
		String s;
		settings = new Params();

		// Populate settings screen with the stored values
		if ((s = Bootstrap.getConfig().get("shake.enabled")) != null)
			settings.put("shake.enabled", s);
		
		// Always set to "false", whatever the config holds.
		settings.put("shake.available", "false");

		if ((s = Bootstrap.getConfig().get("lights.enabled")) != null)
			settings.put("lights.enabled", s);
		
		if ((s = Bootstrap.getConfig().get("autoscan.enabled")) != null)
			settings.put("autoscan.enabled", s);

		view = Bootstrap.loadWithListener("/xml/settings.xml", settings);
		view.show();
	}

	public final boolean onCommand(Object message, Object content[])
	{
		if ("save".equals(message))
		{
			// Save needs exactly three non-null checkboxes in the order shake, lights, autoscan;
			// otherwise it is consumed silently with nothing stored.
			if (content.length != 3)
				return false;

			if ((content[0] == null) || (content[1] == null) || (content[2] == null))
				return false;
			
			Checkbox shakeCb = (Checkbox)content[0];
			Checkbox lightsCb = (Checkbox)content[1];
			Checkbox autoscanCb = (Checkbox)content[2];
				
			// The boolean is stored as the string "true" or "false", the same form show reads
			// back.
			Bootstrap.getConfig().put("shake.enabled", shakeCb.isChecked() + "", true);
			Bootstrap.getConfig().put("lights.enabled", lightsCb.isChecked() + "", true);
			Bootstrap.getConfig().put("autoscan.enabled", autoscanCb.isChecked() + "", true);

			// Enable/disable backlight
			if (lightsCb.isChecked())
			{
				// Disabling first and then enabling applies the setting whether the lights were on
				// or off.
				Bootstrap.disableLights();
				Bootstrap.enableLights();
			}
			else
			{
				Bootstrap.disableLights();
			}

			Navigator.alert("Settings saved");

			return false;
		}
		else
		{
			return true;
		}
	}
}
