/*
 * Shows a TrackList in the viewsongs view and handles that view's commands: play the whole list,
 * play from a chosen track, page through the list, and add one or all tracks to a saved playlist
 * through a chain of dialogs. The base screen sees each command first, and if it returns false
 * nothing more happens here. Playing clears the session playlist, fills it, passes it to the
 * shared TrackPlayer from Bootstrap and submits a PlayerScreen. The add flow stores the tracks
 * under "tracks" in the popup's data, or, when no playlists exist, sends them straight to
 * playlist_createnew_pop.
 */
package com.pelvazo.screens;

import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.TrackList;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

import ui.display.Ui;
import ui.display.data.ViewData;
import kit.ui.core.widget.Component;

import java.util.Vector;

/**
 * Used to display a tracklist 
 * @see viewsongs.xml
 */
public final class SongListScreen extends BaseScreen {

	private TrackList trackList;
	
	/**
	 * Starts with an empty TrackList.
	 */
	public SongListScreen() {
		this(new TrackList());
	}
	public SongListScreen(TrackList list) {
		this.trackList = list;
	}
	public void show() {
		view = Bootstrap.openView("viewsongs.xml", trackList);
		// Display is skipped when openView returns null.
		if(view != null) {
			view.display();
		}
	}
	public boolean onCommand(Object cmd, Object[] params) {
		// The base handler runs first; its false result ends handling here.
		if(!super.onCommand(cmd, params)) {
			return false;
		}
		
		if("shuffleall".equals(cmd)) {
			// Checked before clearing the session, so an empty list leaves the current playlist
			// untouched.
			if(trackList.getTracks().size() == 0) {
				Ui.showMessage("No tracks to play here");
				return false;
			}
			Bootstrap.getSession().clearPlaylist();
			// Queues the sorted order and sets no start index, unlike playsongs.
			Vector tracks = trackList.getSortedTracks();
			Bootstrap.getSession().addToPlaylist(tracks);
			
			TrackPlayer trackPlayer = Bootstrap.getMusicStore();
			trackPlayer.setPlaylist(Bootstrap.getSession().getPlaylist());
			Bootstrap.submitRequest(new PlayerScreen(trackPlayer));
			return false;
			
		}
		else if("playsongs".equals(cmd)) {
			
			// params[0] is the row index in sorted order; it resolves to a Track through the
			// session, which is then found in the unsorted list. For example, row "3" maps to
			// track T; if T is at position 7 of getTracks, playback starts at index 7.
			int selectedSortedIndex = Integer.parseInt((String) params[0]);
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			int selectedIndex = trackList.getTracks().indexOf(t);
		
			Bootstrap.getSession().clearPlaylist();
			// The whole unsorted list is queued, so the index from indexOf matches a position in
			// this playlist.
			Bootstrap.getSession().addToPlaylist(trackList.getTracks());
			
			TrackPlayer trackPlayer = Bootstrap.getMusicStore();
			trackPlayer.setPlaylist(Bootstrap.getSession().getPlaylist());
			trackPlayer.setIndex(selectedIndex);
			
			Bootstrap.submitRequest(new PlayerScreen(trackPlayer));
			return false;
		}
		else if("prevpage".equals(cmd)) {
			trackList.prevPage();
			return false;
		}
		else if("nextpage".equals(cmd)) {
			trackList.nextPage();
			return false;
		}
		else if("playlistoptions".equals(cmd)) {
			ViewData newParams = new ViewData();
			// The popup's "all.enabled" flag is "true" only when the list has an album.
			if(trackList.album == null) {
				newParams.put("all.enabled", "false");
			}
			else {
				newParams.put("all.enabled", "true");
			}
			
			Component popupView = Ui.loadView("playlist_options_pop.xml", newParams);

			// The popup is kept in the inherited dialog field so the later playlist commands can
			// close it.
			dialog = Ui.showDialog(
					"",
					-1,
					popupView,
					"cancel",
					"playlist_close",
					null,
					null,
					null);
			return false;
		}
		else if("playlist_addselected".equals(cmd)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			// find the track list object in the visible view
			Component tracklist = Ui.getCurrentView().getContent().findById("tracklist");
			
			// determine which track is currently selected
			Component lst = tracklist.getContent().getFocused();
			// A focused row's value is its sorted index; null means no usable row is selected.
			String indexS = lst.getValue();
			if(indexS == null) {
				// user requested to add an invalid track, return
				return false;
			}
			
			// ok prompt the user if they want to add this file to a playlist
			int selectedSortedIndex = Integer.parseInt(indexS);
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			// The confirm button sends playlist_addselected_confirmed, which reads the focused row
			// again instead of carrying this track along.
			Ui.showPrompt("Add '" + t.title + "' to a playlist?", 768, 
					"playlist_addselected_confirmed", "");
			return false;
		}
		else if("playlist_addselected_confirmed".equals(cmd)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			// find the track list object in the visible view
			Component tracklist = Ui.getCurrentView().getContent().findById("tracklist");
			
			// determine which track is currently selected
			Component lst = tracklist.getContent().getFocused();
			// This relies on the same row still being focused after the prompt closes.
			String indexS = lst.getValue();
			if(indexS == null) {
				// user requested to add an invalid track, return
				return false;
			}
			
			// ok get the track object
			int selectedSortedIndex = Integer.parseInt(indexS);
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			
			// prompt the user with the pre-existing playlist names/create new
			ViewData newParams = new ViewData();
			
			// A single track is wrapped in a Vector so it goes through the same add flow as the
			// full list.
			Vector singleTrack = new Vector();
			singleTrack.addElement(t);
			String[] names = LibraryManager.getPlaylistNames();
			// With no saved playlists the chooser is skipped and the tracks go to
			// playlist_createnew_pop as params[0] through the controller.
			if(names == null || names.length < 1) {
				// go to the create new playlist dlg
				Ui.getController().handleCommand("playlist_createnew_pop", new Object[]{singleTrack});
				return false;
			}
			
			newParams.put("tracks", singleTrack);
			for(int i=0;i<names.length;++i) {
				ViewData playlist = new ViewData();
				playlist.put("name", names[i]);
				// One "playlists" entry is put per name, all under the same key.
				newParams.put("playlists", playlist);
			}
			
			Component popupView = Ui.loadView("playlist_addto_pop.xml", newParams);
			// The id "pop" and its data let later handlers find this popup and read "tracks" back
			// from it.
			popupView.setId("pop");
			popupView.setData(newParams);

			dialog = Ui.showDialog(
					"",
					-1,
					popupView,
					"cancel",
					"playlist_close",
					null,
					null,
					null);
			return false;
		}
		else if("playlist_addall".equals(cmd)) {
			if(dialog != null) {
				dialog.close();
				dialog = null;
			}
			// prompt the user with the pre-existing playlist names/create new
			ViewData newParams = new ViewData();
			
			String[] names = LibraryManager.getPlaylistNames();
			if(names == null || names.length < 1) {
				// go to the create new playlist dlg
				Ui.getController().handleCommand("playlist_createnew_pop", new Object[]{trackList.getTracks()});
				return false;
			}
			
			newParams.put("tracks", trackList.getTracks());
			for(int i=0;i<names.length;++i) {
				ViewData playlist = new ViewData();
				playlist.put("name", names[i]);
				newParams.put("playlists", playlist);
			}
			
			Component popupView = Ui.loadView("playlist_addto_pop.xml", newParams);
			popupView.setId("pop");
			popupView.setData(newParams);

			dialog = Ui.showDialog(
					"",
					-1,
					popupView,
					"cancel",
					"playlist_close",
					null,
					null,
					null);
			return false;
		}
		return true;
	}
}
