/*
 * Top-level event handler that maps string targets to app-wide actions: exiting after
 * confirmation, opening home, XML, album, song-list and player screens, popping the active screen,
 * toggling playback and paging the PagedList model of the focused widget. Screen changes go
 * through Bootstrap.submitRequest with a new screen object. Each handled target returns false;
 * other targets are printed with their arguments and return true. show runs the splash once,
 * scheduling firsthome, which opens the home screen without the network reset that home performs.
 */
package com.pelvazo.screens;

import app.midlet.AppMidlet;
import com.pelvazo.player.AlbumList;
import com.pelvazo.player.PagedList;
import com.pelvazo.player.TrackList;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.library.Album;
import com.pelvazo.library.Artist;
import com.pelvazo.startup.Bootstrap;
import ui.event.listener.EventHandler;
import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import ui.kit.widget.Widget;

public final class RootFrameHandler implements EventHandler
{
    /**
     * Static, so the splash and its timer are set up at most once across all instances.
     */
    private static boolean initialized = false;

    public RootFrameHandler()
    {
        //default constructor
    }

    public final boolean handleEvent(Object target, Object[] args)
    {   
        if ("exit".equals(target))
        {
            // The alert names exitok as its event, and exitok exits the MIDlet.
            UiManager.showAlert(Bootstrap.getMessage("exit.prompt"),
                768,
                "exitok",
                null);
            return false;
        }
        else if ("exitok".equals(target))
        {
            AppMidlet.getInstance().exit();
            return false;
        }
        else if ("home".equals(target))
        {
            //reset network state
            Bootstrap.resetNetwork();
            //show the screen            
            Bootstrap.submitRequest(new HomeScreen());
            return false;
        }
        else if ("firsthome".equals(target))
        {
            Bootstrap.submitRequest(new HomeScreen());
            return false;
        }
        else if ("back".equals(target))
        {
        	// Removes whichever screen the controller reports as active.
        	UiManager.getController().remove(UiManager.getController().getActive()); //pop the current screen
            return false;
        }
        else if ("load".equals(target))
        {            
            // load needs a layout name in args[0]; a null or empty args array or a null first
            // element is ignored, e.g. {"x.xml"} opens an XmlScreen for x.xml.
            if (args == null || args.length == 0 || args[0] == null)
            {
                return false;
            }
            Bootstrap.submitRequest(new XmlScreen((String)args[0]));
            return false;
        }
        else if ("viewalbumsbyartist".equals(target))
        {
            //get the artist's albums
            int artistIndex = Integer.parseInt((String)args[0]);            
            // args[0] is parsed as a decimal index into the session's artist Vector, e.g. "2"
            // picks the third element; albums below use the same scheme.
            Artist artist = (Artist)(Bootstrap.getSession().getArtists().elementAt(artistIndex));            
            if (artist == null)
            {
                UiManager.showMessage("Artist data not found");
            }
            Bootstrap.submitRequest(new AlbumsScreen(new AlbumList(artist)));
            return false;
        }
        else if ("viewsongsbyalbum".equals(target))
        {
            //get the album's songs
            int albumIndex = Integer.parseInt((String)args[0]);            
            Album album = (Album)(Bootstrap.getSession().getAlbums().elementAt(albumIndex));            
            if (album == null)
            {
                UiManager.showMessage("Album data not found");
            }
            Bootstrap.submitRequest(new SongListScreen(new TrackList(album)));
            return false;
        }
        else if ("currentplayer".equals(target))
        {
            //start player
            TrackPlayer tp = Bootstrap.getMusicStore();
            // The player screen opens only when the music store has tracks; otherwise a message is
            // shown.
            if (tp.hasTracks())
            {
                Bootstrap.submitRequest(new PlayerScreen(tp));
            }
            else
            {
            	UiManager.showMessage("You haven't selected any music to play yet");
            }
            return false;
        }
        else if ("playpause".equals(target))
        {
            TrackPlayer tp = Bootstrap.getMusicStore();
            tp.togglePlayback();
            return false;
        }        
        else if ("prevpage".equals(target))
        {
        	// Paging acts on the model bound to the focused widget, so only a PagedList model
        	// moves and anything else is left alone.
        	DataModel top = UiManager.getCanvas().getRoot().getFocused().getModel();
        	if (top != null && top instanceof PagedList)
        	{
        		PagedList pager = (PagedList)top;
        		pager.prevPage();
        	}
        	return false;
        }
        else if ("nextpage".equals(target))
        {
        	DataModel top = UiManager.getCanvas().getRoot().getFocused().getModel();
        	if (top != null && top instanceof PagedList)
        	{
        		PagedList pager = (PagedList)top;
        		pager.nextPage();
        	}
        	return false;
        }
        else
        {
            System.out.println("[rootframe] unhandled event message: " + target);
            if (args != null)
            {
                System.out.println("args: " + args.length);
                for (int ix = 0; ix < args.length; ix++)
                {
                    System.out.println("    arg " + ix + ": " + args[ix]);
                }
            }
        }
        return true;
    }

    public final void show()
    {
        if (!initialized)
        {
        	// The splash layout also serves as the source of the timed firsthome event, whose
        	// delay comes from the splash.delay setting.
        	Widget splash = UiManager.loadLayout("/xml/splash.xml", null);
            //start the timer that transitions to home
            UiManager.scheduleEvent(Bootstrap.getConfig().getInt("splash.delay"),
                splash, "firsthome");
            initialized = true;
        }
    }

    public final void hide()
    {
        //no custom implementation needed
    }
}
