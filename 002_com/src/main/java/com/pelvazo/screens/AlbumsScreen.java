/*
 * Handles commands for the album list view, whose model is an AlbumList. Paging goes to the list,
 * and the playlist commands run as a chain of popups. "playlistoptions" opens an options popup;
 * its choices lead to a confirmation dialog, then to a confirmed step that gathers tracks and
 * shows the add-to-playlist popup. The selected-album steps find the album from the focused row of
 * the "albumlist" component, and the add-all steps use every album of the list's artist. The
 * inherited dialog field holds the open popup, so each later step can close it first.
 */
package com.pelvazo.screens;

import java.util.Enumeration;
import java.util.Vector;

import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import kit.ui.core.widget.Component;
import com.pelvazo.library.Album;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.AlbumList;
import com.pelvazo.startup.Bootstrap;

public final class AlbumsScreen extends BaseScreen {
	private AlbumList albums;
	
	public AlbumsScreen() {
		this(new AlbumList());
	}

	/**
	 * The model must be an AlbumList; any other DataModel fails the cast here.
	 */
	public AlbumsScreen(DataModel albums) {
		this.albums = (AlbumList)albums;
	}

	public void show() {
		view = Bootstrap.loadWithListener("viewalbums.xml", albums);
		view.activate();
	}
	
	/**
	 * Returns false when a command is consumed and true to pass it on. The base class is asked
	 * first, and anything it consumes stops here.
	 */
	public boolean handleCommand(Object action, Object[] params) {
		if(!super.handleCommand(action, params)) {
			return false;
		} else if("prevpage".equals(action)) {
			albums.prevPage();
			return false;
		} else if("nextpage".equals(action)) {
			albums.nextPage();
			return false;
		} else if("playlistoptions".equals(action)) {
			DataModel p = new DataModel();
			// "All" is offered only when the list is filtered to an artist, since the add-all step
			// reads that artist's albums.
			if(albums.artist == null) {
				p.setProperty("all.enabled", "false");
			} else {
				p.setProperty("all.enabled", "true");
			}
			dialog = UiManager.showPopup("", -1, UiManager.loadComponent("playlist_options_pop.xml", p), "cancel", "playlist_close", null, null, null);
			return false;
		} else if("playlist_addselected".equals(action)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			
			Component albumsView = UiManager.getDisplay().getCurrent().findById("albumlist");
			Component listItem = albumsView.getContent().getFocused();
			// The row's value is the album's position in the session album vector, as text: "3"
			// selects elementAt(3). A row without a value does nothing.
			String albumId = listItem.getValue();
			if(albumId == null) {
				return false;
			}
			int index = Integer.parseInt(albumId);
			
			Album album = (Album)Bootstrap.getSession().getAlbums().elementAt(index);
			UiManager.showDialog("Add '" + album.name + "' to a playlist?", 768, "playlist_addselected_confirmed", "");
			return false;
		} else if("playlist_addselected_confirmed".equals(action)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			Component albumsView = UiManager.getDisplay().getCurrent().findById("albumlist");
			Component listItem = albumsView.getContent().getFocused();
			String albumId = listItem.getValue();
			if(albumId == null) {
				return false;
			}
			int index = Integer.parseInt(albumId);
			
			Album album = (Album)Bootstrap.getSession().getAlbums().elementAt(index);
			
			/* build list of tracks */
			DataModel p = new DataModel();
			// Copies the album's tracks into a new vector, so the list handed to the popup is a
			// separate vector from the album's own.
			Vector tracks = new Vector();
			Vector albumTracks = album.getRawTracks();
			for(Enumeration ea = albumTracks.elements(); ea.hasMoreElements();) {
				Track track = (Track)ea.nextElement();
				tracks.addElement(track);
			}
			
			/* add list of playlists to params, if exists */
			String[] playlists = LibraryManager.getPlaylistNames();
			// With no playlists there is nothing to choose, so the track list goes straight to the
			// create-new-playlist popup instead.
			if(playlists == null || playlists.length < 1) {
				UiManager.getController().dispatch("playlist_createnew_pop", new Object[] { tracks });
				return false;
			}
			p.setProperty("tracks", tracks);
			for(int i = 0; i < playlists.length; i++) {
				DataModel item = new DataModel();
				item.setProperty("name", playlists[i]);
				// Every name is set under the same "playlists" key, with one small model per
				// playlist.
				p.setProperty("playlists", item);
			}
			
			Component playlistAdd = UiManager.loadComponent("playlist_addto_pop.xml", p);
			playlistAdd.setStyle("pop");
			playlistAdd.setModel(p);
			dialog = UiManager.showPopup("", -1, playlistAdd, "cancel", "playlist_close", null, null, null);
			
			return false;
		} else if("playlist_addall".equals(action)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			
			UiManager.showDialog("Add all albums to a playlist?", 768, "playlist_addall_confirmed", "");
			return false;
		} else if("playlist_addall_confirmed".equals(action)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			
			DataModel p = new DataModel();
			
			/* build list of tracks */
			Vector tracks = new Vector();
			// Gathers tracks album by album in the artist's album order, so the playlist receives
			// them grouped per album.
			for(Enumeration ea = albums.artist.getAlbums().elements(); ea.hasMoreElements();) {
				Album album = (Album)ea.nextElement();
				Vector albumTracks = album.getRawTracks();
				for(Enumeration et = albumTracks.elements(); et.hasMoreElements();) {
					Track track = (Track)et.nextElement();
					tracks.addElement(track);
				}
			}
			
			/* add list of playlists to params, if exists */
			String[] playlists = LibraryManager.getPlaylistNames();
			if(playlists == null || playlists.length < 1) {
				UiManager.getController().dispatch("playlist_createnew_pop", new Object[] { tracks });
				return false;
			}
			p.setProperty("tracks", tracks);
			for(int i = 0; i < playlists.length; i++) {
				DataModel item = new DataModel();
				item.setProperty("name", playlists[i]);
				p.setProperty("playlists", item);
			}
			
			Component playlistAdd = UiManager.loadComponent("playlist_addto_pop.xml", p);
			playlistAdd.setStyle("pop");
			playlistAdd.setModel(p);
			dialog = UiManager.showPopup("", -1, playlistAdd, "cancel", "playlist_close", null, null, null);
			
			return false;
		}
		return true;
	}
}
