/*
 * Pages through tracks under the "tracks" key. The tracks can come from the session, from one
 * album or from a given vector, and each one is wrapped in a TrackItem. The album and removeMode
 * fields control the "showplaylist" and "showplaylist_remove" flags that templates read. getTracks
 * returns the backing vector itself.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Album;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import java.util.Vector;

public final class TrackList extends PagedList {
	private Vector trackVector;
	public Album album;
	public boolean removeMode;

	public TrackList() {
		maxItems = Bootstrap.getConfig().getInt("tracks.max_items");
		items = Bootstrap.getSession().getTracks();
		showItems(0, maxItems);
	}

	public TrackList(Album album) {
		this.album = album;
		maxItems = Bootstrap.getConfig().getInt("tracks.max_items");
		items = album.getTracks();
		if (items == null)
			return;
		// Only the first page is shown. nextPage moves through the rest.
		showItems(0, maxItems);
	}

	public TrackList(Vector trackVector) {
		this.trackVector = trackVector;
		// A null vector leaves items null and maxItems at the base default, and no page is built.
		if (this.trackVector == null)
			return;

		maxItems = Bootstrap.getConfig().getInt("tracks.max_items");
		items = this.trackVector;
		showItems(0, maxItems);
	}

	public final Vector getTracks() {
		return items;
	}

	public final Vector getSortedTracks() {
		// Returns the result of LibraryManager.shuffle applied to the current items.
		return LibraryManager.shuffle(items);
	}

	public final String getKey() {
		return "tracks";
	}

	public final Object getValue(String varName) {
		if ("showplaylist".equals(varName)) {
			return ((album != null) ? "true" : "false") + "";
		} else if ("showplaylist_remove".equals(varName)) {
			// Returns "true" only while removeMode is set.
			return ((removeMode == true) ? "true" : "false") + "";
		}
		return super.getValue(varName);
	}

	public final Item createItem(Object obj) {
		return new TrackItem((Track) obj);
	}
}
