package com.pelvazo.screens;

import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.TrackList;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

import ui.display.Ui;
import ui.display.data.ViewData;
import kit.ui.core.widget.Component;
import ui.widgets.Dialog;

import java.util.Vector;

/**
 * Displays the tracks of a saved playlist
 * @see viewsongs.xml
 */
public final class PlaylistScreen extends BaseScreen {
	private TrackList trackList;
	private String playlistName;
	private Dialog popup;
	
	/**
	 * The playlist is loaded when the screen is built, not when it is shown.
	 */
	public PlaylistScreen(String playlistName) {
		this.playlistName = playlistName;
		loadTracks();
	}
	private void loadTracks() {
		Vector tracks = LibraryManager.loadPlaylist(this.playlistName, true);
		trackList = new TrackList(tracks);
		trackList.removeMode = true;
	}
	public void show() {
		view = Bootstrap.openView("viewsongs.xml", trackList);
		if(view != null) {
			view.display();
		}
		
		// This prompt comes after the view is displayed, so it appears over the empty list and
		// offers only "back".
		if(trackList.getTracks() == null || trackList.getTracks().size() == 0) {
			Ui.showPrompt("There are no tracks in this playlist", 64, "back", null);
		}
	}
	public boolean onCommand(Object cmd, Object[] params) {
		if("shuffleall".equals(cmd)) {
			if(trackList.getTracks().size() == 0) {
				Ui.showMessage("No tracks to play here");
				return false;
			}
			// The session playlist is cleared first so it holds only this list's sorted tracks.
			Bootstrap.getSession().clearPlaylist();
			Vector tracks = trackList.getSortedTracks();
			Bootstrap.getSession().addToPlaylist(tracks);
			
			TrackPlayer trackPlayer = Bootstrap.getMusicStore();
			trackPlayer.setPlaylist(Bootstrap.getSession().getPlaylist());
			Bootstrap.submitRequest(new PlayerScreen(trackPlayer));
			return false;
			
		}
		else if("playsongs".equals(cmd)) {
			// some time a track is selected - either in albums or songs view.  inspect the list and
			// determine what the user is currently pointing at
			
			// find the track list object in the visible view
			Component tracklist = Ui.getCurrentView().getContent().findById("tracklist");
			
			// determine which track is currently selected
			Component list = tracklist.getContent().getFocused();
			// The focused row's value is its position in the session's sorted order, which
			// findByIndex maps back to a Track.
			int selectedSortedIndex = Integer.parseInt(list.getValue());
			
			// ok we'll need to find the same index after the track list has been sorted, but we still 
			// will *explicitly* only add the tracks the user is interested in
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			// The player is given the unsorted getTracks list, so its start index has to come from
			// there. indexOf gives -1 if the track is not in this list.
			int selectedIndex = this.trackList.getTracks().indexOf(t);
		
			Bootstrap.getSession().clearPlaylist();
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
			if(trackList.album == null) {
				newParams.put("all.enabled", "false");
			}
			else {
				newParams.put("all.enabled", "true");
			}
			
			Component popupView = Ui.loadView("playlist_options_pop.xml", newParams);

			popup = Ui.showDialog(
					"",
					-1,
					popupView,
					null,
					null,
					null,
					null,
					null);
			return false;
		}
		else if("playlistremove".equals(cmd)) {
			// find the track list object in the visible view
			Component tracklist = Ui.getCurrentView().getContent().findById("tracklist");
			
			// determine which track is currently selected
			Component lst = tracklist.getContent().getFocused();
			String indexS = lst.getValue();
			if(indexS == null) {
				// user requested to remove an invalid track, return
				return false;
			}
			
			// ok prompt the user if they really want to remove this track from the playlist
			int selectedSortedIndex = Integer.parseInt(indexS);
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			Ui.showPrompt("Are you sure you want to delete track '" + t.title + "' from this playlist?", 768, 
					"playlistremove_confirmed", null);
		}
		else if("playlistremove_confirmed".equals(cmd)) {
			// find the track list object in the visible view
			Component tracklist = Ui.getCurrentView().getContent().findById("tracklist");
			
			// determine which track is currently selected
			Component lst = tracklist.getContent().getFocused();
			String indexS = lst.getValue();
			if(indexS == null) {
				// user requested to remove an invalid track, return
				return false;
			}
			
			// ok get the track object
			int selectedSortedIndex = Integer.parseInt(indexS);
			Track t = Bootstrap.getSession().findByIndex(selectedSortedIndex);
			
			// loadTracks replaces trackList with a new object, so the view must be reopened with
			// it to show the removal.
			LibraryManager.removeFromPlaylist(t, playlistName, trackList.getTracks());
			
			loadTracks();
			view = Bootstrap.openView("viewsongs.xml", trackList);
			if(view != null) {
				view.display();
			}
		}
		else if("playlist_addselected".equals(cmd)) {
			return false;
		}
		else if("playlist_addall".equals(cmd)) {
			// prompt the user with the pre-existing playlist names/create new
			if(popup != null) {
				popup.close();
				popup = null;
			}
			ViewData newParams = new ViewData();
			newParams.put("tracks", trackList.getTracks());
			String[] names = LibraryManager.getPlaylistNames();
			// A null names array means no saved playlists, and the dialog then lists none. One
			// ViewData per name is put under "playlists".
			for(int i=0;names != null && i<names.length;++i) {
				ViewData playlist = new ViewData();
				playlist.put("name", names[i]);
				newParams.put("playlists", playlist);
			}
			
			Component popupView = Ui.loadView("playlist_addto_pop.xml", newParams);
			// The id "pop" and the data let the later create-new and add-to commands read "tracks"
			// back from this dialog.
			popupView.setId("pop");
			popupView.setData(newParams);

			popup = Ui.showDialog(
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
		else if("playlist_createnew_pop".equals(cmd)) {
			// create a prompt for the new playlist name
			if(popup == null) {
				return false;
			}
			if(popup != null) {
				popup.close();
			}
			
			// save a reference to the track list to add
			Vector tracks = (Vector) popup.findById("pop").getData().get("tracks");
			
			System.out.println("add tracks to a new playlist... prompt for the name");
			
			// prompt the user
			ViewData newParams = new ViewData();
			newParams.put("tracks", tracks);
			
			Component popupView = Ui.loadView("playlist_addto_new.xml", newParams);
			popupView.setId("pop");
			popupView.setData(newParams);
			
			popup = Ui.showDialog(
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
		else if("playlist_createnew_add".equals(cmd)) {
			if(popup == null) {
				return false;
			}
			if(popup != null) {
				popup.close();
			}
			String newPlaylistName = null;
			if(params.length > 0) {
				newPlaylistName = ((String) params[0]).trim();
			}
			// Names under three characters after trimming are rejected; for example " ab " trims
			// to "ab" and fails. The same "pop" component is shown again, so its tracks stay
			// attached.
			if(newPlaylistName == null || newPlaylistName.length() < 3) {
				Ui.showMessage("Please enter a playlist name");
				
				// prompt the user
				popup = Ui.showDialog(
						"",
						-1,
						popup.findById("pop"),
						"cancel",
						"playlist_close",
						null,
						null,
						null);
				return false;
			}
			
			// save a reference to the track list to add
			Vector tracks = (Vector) popup.findById("pop").getData().get("tracks");
			
			popup = null;
			
			System.out.println("Creating playlist '" + newPlaylistName + 
					"' with " + tracks.size() + " tracks");
			
			// create the new playlist - technically we can always append to a playlist, so save it here
			LibraryManager.savePlaylist(newPlaylistName, tracks);
			return false;
		}
		else if("playlist_addto".equals(cmd)) {
			if(popup == null) {
				return false;
			}
			if(popup != null) {
				popup.close();
			}
			// params[0] must hold the chosen playlist name.
			String toPlaylistName = ((String) params[0]).trim();
			
			// save a reference to the track list to add
			Vector tracks = (Vector) popup.findById("pop").getData().get("tracks");
			
			popup = null;
			
			System.out.println("adding to playlist '" + toPlaylistName + 
					"' with " + tracks.size() + " tracks");

			LibraryManager.savePlaylist(toPlaylistName, tracks);
			return false;
		}
		else if("playlist_close".equals(cmd)) {
			if(popup != null) {
				popup.close();
				popup = null;
			}
		}
		return true;
	}
	
}
