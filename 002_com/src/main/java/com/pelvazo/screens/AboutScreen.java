/*
 * Loads the about page with an AboutInfoProvider bound to this screen, and reports every command
 * as not handled.
 */
package com.pelvazo.screens;

import com.pelvazo.startup.Bootstrap;

/**
 * About screen
 */
public final class AboutScreen  extends BaseScreen
{
	public final void show()
	{
		view = Bootstrap.loadWithListener("about.xml", new AboutInfoProvider(this));
		view.show();
	}

	public final boolean onCommand(Object message, Object content[])
	{

		return true;
	}

}
