/*
 * Shows the artist list bound to an ArtistList model and handles paging and adding an artist to a
 * playlist. Adding takes two events: the first reads the selected item's value as an index into
 * the session's artists and asks for confirmation. The confirmed event gathers every track of that
 * artist's albums and then either starts a new playlist or offers a popup of existing playlists.
 */
package com.pelvazo.screens;

import java.util.Enumeration;
import java.util.Vector;

import com.pelvazo.player.ArtistList;
import com.pelvazo.library.Album;
import com.pelvazo.library.Artist;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import ui.kit.widget.Widget;

public final class ArtistListScreen extends BaseScreen
{    
    //artist list screen
    private ArtistList artistModel;
    
    public ArtistListScreen()
    {
        this(new ArtistList());
    }
    
    private ArtistListScreen(DataModel m)
    {
        artistModel = (ArtistList)m;
    }

    //displays the artist screen
    public final void show()
    {
        //build layout
        view = Bootstrap.loadWithListener("viewartists.xml", artistModel);
        //show it
        view.display();
    }

    //event handler
    public final boolean handleEvent(Object target, Object[] args)
    {
        // If the base handler returns false, so does this, before any target is checked; handled
        // targets also return false and unknown ones return true.
        if (!super.handleEvent(target, args))
        {
            return false;
        }

        if ("prevpage".equals(target))
        {
        	artistModel.prevPage();
        	return false;
        }
        else if ("nextpage".equals(target))
        {
        	artistModel.nextPage();
        	return false;
        }
        else if ("playlist_addselected".equals(target))
        {
        	// Any popup left from an earlier step is closed first.
        	if (dialog != null)
            {
            	dialog.dismiss();
            	dialog = null;
            }
        	
            Widget lst_artists = UiManager.getCanvas().getRoot().findById("artistlist");
        	//get artist for the playlist
    		String artistId = lst_artists.getSelection().getItem().getValue();
    		// A selected item without a value is ignored; otherwise the value is an index, e.g.
    		// "3" gives the fourth artist.
    		if (artistId == null)
    		{
    			return false;
    		}   		
    		int pos = Integer.parseInt(artistId);						
    		Artist artist = (Artist)(Bootstrap.getSession().getArtists().elementAt(pos));
    		// The alert names playlist_addselected_confirmed as its event, and that branch looks
    		// the selection up again rather than carrying this artist over.
    		UiManager.showAlert("Add all albums from '"+artist.name+"' to a playlist?", 
    				768,
    				"playlist_addselected_confirmed", "");
    		return false;
        }
        else if ("playlist_addselected_confirmed".equals(target))
        {
            if (dialog != null)
            {
            	dialog.dismiss();
            	dialog = null;
            }
            
            Widget lst_artists = UiManager.getCanvas().getRoot().findById("artistlist");
            //get artist for the playlist
    		String artistId = lst_artists.getSelection().getItem().getValue();
    		if (artistId == null)
    		{
    			return false;
    		}    		
    		int pos = Integer.parseInt(artistId);						
    		Artist artist = (Artist)(Bootstrap.getSession().getArtists().elementAt(pos));		
    		
    		DataModel m = new DataModel();
        	// Tracks are gathered album by album, each album in its getRawTracks order.
        	Vector tracks = new Vector();
        	Enumeration e_al = artist.getAlbums().elements();
    		while (e_al.hasMoreElements())
    		{
    			Album al = (Album)e_al.nextElement();
    			Enumeration e_tr = al.getRawTracks().elements();
    			while (e_tr.hasMoreElements())
    			{
    				Track tr = (Track)e_tr.nextElement();
    				tracks.addElement(tr);
    			}
    		}
    		String[] playlistNames = LibraryManager.getPlaylistNames();
        	// With no saved playlists the tracks go to the create-new flow instead of a chooser.
        	if (playlistNames == null || playlistNames.length < 1)
        	{ 
        		UiManager.getController().dispatch("playlist_createnew_pop", new Object[] {tracks});
        		return false;
        	}	 
        	
    		// The popup model holds the tracks plus one playlists entry per name, each a DataModel
    		// with that name.
    		m.add("tracks", tracks);
    	    for (int ix = 0; ix < playlistNames.length; ix++)
            {
    		    DataModel plSpec = new DataModel();
                plSpec.add("name", playlistNames[ix]);
                m.add("playlists", plSpec);
            }
    	    
    	    //render playlist add
    	    Widget root = UiManager.loadLayout("playlist_addto_pop.xml", m);
    	    root.setStyle("pop");
    	    root.bindModel(m);
    	    // Kept in dialog so a later add event can dismiss it.
    	    dialog = UiManager.showPopup("", -1, root, 
    		    	"cancel", "playlist_close", null, null, null);
    	    return false;
        }        
        return true;
    }
}
