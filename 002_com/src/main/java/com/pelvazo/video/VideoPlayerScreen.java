package com.pelvazo.video;

import kit.ui.core.display.UiManager;
import ui.kit.layout.SizeInfo;
import ui.kit.widget.CustomWidget;

import javax.microedition.media.Controllable;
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
        SizeInfo i = new SizeInfo(this);
        if (videoControl != null)
        {
            i.width = videoControl.getDisplayWidth();
            i.height = videoControl.getDisplayHeight();
            //now apply logical size
            int vw = Bootstrap.getConfig().getInt("youtube.video.width");
            int vh = Bootstrap.getConfig().getInt("youtube.video.height");
            
            if (vw > 0 && vh > 0)
            {
                try
                {
                    videoControl.setDisplaySize(vw, vh);
                    i.width = vw;
                    i.height = vh;
                }
                catch (MediaException e) { } //ignore
            }
        }
        else
        {
            i.width = 0;
            i.height = 0;
        }
        return i;
    }
	
	public final void setPlayer(Player p)
	{	
		player = p;
		if (player != null)
		{
			//setup the video widget
			try
			{
				videoControl = 
					(VideoControl)((Controllable)player).getControl("VideoControl");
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
	    try
	    {
	    	player.stop();
	    } catch (Exception ee) {}
	    try
	    {
	    	videoControl.setVisible(false);
	    } catch (Exception eee) {}
	    try
	    {
	    	player.close();
	    } catch (Exception eeee) {}
	    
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
