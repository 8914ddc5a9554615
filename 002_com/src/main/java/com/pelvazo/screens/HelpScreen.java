/*
 * Displays the help layout with no data model and handles no events itself, returning true for
 * every target.
 */
package com.pelvazo.screens;

import com.pelvazo.startup.Bootstrap;
import kit.ui.core.display.model.DataModel;

public final class HelpScreen extends BaseScreen
{      
    /**
     * Resource name of the help layout passed to loadWithListener.
     */
    public static final String HELP_FILENAME = "help.xml";

    public HelpScreen()
    {
        //no model needed
        super();
    }

    public final void show()
    {
        view = Bootstrap.loadWithListener(HELP_FILENAME, (DataModel)null);
        view.display();    
    }

    public final boolean handleEvent(Object target, Object[] args)
    {
        //no custom event handling
        return true;
    }
}
