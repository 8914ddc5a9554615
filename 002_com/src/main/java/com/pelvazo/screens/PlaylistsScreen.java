/*
 * Lists the stored playlist names, opens a playlist's songs, and deletes a playlist after
 * confirmation. loadPlaylists rebuilds the model from LibraryManager, so after a delete the model
 * is reloaded and the view is loaded again on it.
 */
package com.pelvazo.screens;

import kit.ui.core.display.UiManager;
import kit.ui.core.display.model.DataModel;
import kit.ui.core.widget.Component;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.startup.Bootstrap;

public final class PlaylistsScreen extends BaseScreen {
	
	private DataModel playlists;
	
	public PlaylistsScreen() {
		loadPlaylists();
	}
	
	private void loadPlaylists() {
		// A fresh model is made on each call, so with no names the view gets an empty list rather
		// than stale entries.
		playlists = new DataModel();
		String[] playlistNames = LibraryManager.getPlaylistNames();
		if(playlistNames == null || playlistNames.length < 1) {
			return;
		}
		
		for(int i = 0; i < playlistNames.length; i++) {
			DataModel playlist = new DataModel();
			playlist.setProperty("name", playlistNames[i]);
			playlists.setProperty("playlists", playlist);
		}
	}
	
	public void show() {
		view = Bootstrap.loadWithListener("viewplaylists.xml", playlists);
		if(view != null) {
			view.activate();
		}
	}

	public boolean handleCommand(Object action, Object[] params) {
		if("playlistsongs".equals(action)) {
			// The first parameter carries the playlist name.
			String playlist = (String)params[0];
			/* TODO: this feels ugly */
			Bootstrap.submitRequest(new PlaylistScreen(playlist));
			return false;
		} else if("deleteplaylist".equals(action)) {
			
			Component playlistsView = UiManager.getDisplay().getCurrent().findById("playlists");
			Component listItem = playlistsView.getContent().getFocused();
			
			String playlistName = listItem.getValue();
			// A focused row without a value raises no dialog.
			if(playlistName != null) {
				UiManager.showDialog("Are you sure you want to delete playlist '" + 
						playlistName + "'?", 768, "deleteplaylist_confirmed", null);
			}
			return false;
		} else if("deleteplaylist_confirmed".equals(action)) {
			Component playlistsView = UiManager.getDisplay().getCurrent().findById("playlists");
			// The confirmed step reads the focused row again, so it deletes whichever playlist is
			// focused when the dialog is confirmed.
			Component listItem = playlistsView.getContent().getFocused();
			
			/* delete playlist, and refresh view */
			String playlistName = listItem.getValue();
			LibraryManager.deletePlaylist(playlistName);
			loadPlaylists();
			view = Bootstrap.loadWithListener("viewplaylists.xml", playlists);
			if(view != null) {
				view.activate();
			}

			return false;
		}
		return true;
	}
}
