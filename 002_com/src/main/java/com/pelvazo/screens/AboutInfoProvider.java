/*
 * Answers about-screen lookups by key with the vendor, name and version read from the running
 * MIDlet's application properties.
 */
package com.pelvazo.screens;

import app.midlet.AppMidlet;
import kit.ui.core.display.model.DataModel;

final class AboutInfoProvider extends DataModel
{
	/**
	 * The screen argument is accepted but not kept, so lookups depend only on the key.
	 */
	AboutInfoProvider(AboutScreen component) {}
	
    /**
     * Unknown keys, null included, yield null; only the version gets a "Version: " prefix.
     */
    public final Object get(String key)
    {
        if ("about.vendor".equals(key))
        {
            return AppMidlet.getInstance().getAppProperty("MIDlet-Vendor");
        }
        else if ("about.appname".equals(key))
        {
            return AppMidlet.getInstance().getAppProperty("MIDlet-Name");
        }
        else if ("about.version".equals(key))
        {            
            return "Version: "+(AppMidlet.getInstance().getAppProperty("MIDlet-Version"));
        }
        else
        {
            return null;
        }
    }
}
