/*
 * Custom widget that shows a media Player's video directly on the UI canvas. setPlayer gets the
 * VideoControl and makes it visible, measure reports the control's size or a configured override,
 * and onLayout moves the video to the widget's absolute position. destroy stops, hides and closes
 * the player, ignoring each failure, before the base cleanup.
 */
package com.pelvazo.video;

import kit.ui.core.display.UiManager;
import ui.kit.layout.SizeInfo;
import ui.kit.widget.CustomWidget;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import com.pelvazo.startup.Bootstrap;

//YouTube player screen class
public final class VideoPlayerScreen extends CustomWidget
{		
	private Player player;
	private VideoControl videoControl;
	
	public VideoPlayerScreen()
	{
		super("video");
	}
	
    public final boolean setAttribute(String name, String value)
    {
    	return super.setAttribute(name, value);
    }
    
    public final SizeInfo measure(int constraint)
    {
        SizeInfo size = new SizeInfo(this);
        // Without a video control the widget measures 0 by 0; with one, a positive configured
        // width and height override the native size, e.g. 176 and 144 give a 176x144 box, while a
        // zero value or a throwing setDisplaySize keeps the native size.
        if (videoControl != null)
        {
            size.width = videoControl.getDisplayWidth();
            size.height = videoControl.getDisplayHeight();
            //now apply logical size
            int vw = Bootstrap.getConfig().getInt("youtube.video.width");
            int vh = Bootstrap.getConfig().getInt("youtube.video.height");
            
            if (vw > 0 && vh > 0)
            {
                try
                {
                    videoControl.setDisplaySize(vw, vh);
                    size.width = vw;
                    size.height = vh;
                }
                catch (MediaException e) { } //ignore
            }
        }
        else
        {
            size.width = 0;
            size.height = 0;
        }
        return size;
    }
	
	public final void setPlayer(Player p)
	{	
		player = p;
		if (player != null)
		{
			//setup the video widget
			try
			{
				// Failures in getting or setting up the control are printed and reported through
				// showError; refresh runs either way.
				videoControl = 
					(VideoControl)player.getControl("VideoControl");
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, UiManager.getCanvas());
				videoControl.setVisible(true);				
			}		
			catch (Exception e)
			{			    
				e.printStackTrace();
				UiManager.showError("setup error", e);
			}
		}
		refresh();
	}	
	
	public final void destroy()
	{
	    // Each step has its own try, so one failure does not skip the rest.
	    try
	    {
	    	player.stop();
	    } catch (Exception e) {}
	    try
	    {
	    	videoControl.setVisible(false);
	    } catch (Exception e) {}
	    try
	    {
	    	player.close();
	    } catch (Exception e) {}
	    
		super.destroy();
	}
	
	protected final void onLayout()
	{
	    super.onLayout();
	    if (videoControl != null)
	    {
	        System.out.println("setting video location to x/y");
	        videoControl.setDisplayLocation(getAbsoluteX(), getAbsoluteY());
	    }
	}
}
