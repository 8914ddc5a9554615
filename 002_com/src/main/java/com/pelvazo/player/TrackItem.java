/*
 * Serves one track's title, artist and index to templates by variable name, and returns null for
 * any other name.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Track;

public final class TrackItem extends Item {
	private Track track;

	public TrackItem(Track track) {
		this.track = track;
	}

	public final Object getValue(String key) {
		if ("track.name".equals(key)) {
			return track.title;
		} else if ("track.artist".equals(key)) {
			return track.artist;
		} else if ("track.id".equals(key)) {
			return "" + track.index;
		}

		return null;
	}
}
