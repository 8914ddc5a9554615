/*
 * Serves a track's lyrics, artist and title to a view as properties of a read-only DataModel.
 */
package com.pelvazo.screens;

import kit.ui.core.display.model.DataModel;
import com.pelvazo.library.Track;

final class TrackProperties extends DataModel {
	private final String lyrics;
	private final Track track;
	
	TrackProperties(CommunityScreen screen, String lyrics, Track track) {
		this.lyrics = lyrics;
		this.track = track;
	}
	
	public Object getProperty(String id) {
		if("lyrics".equals(id)) {
			return lyrics;
		} else if("artist".equals(id)) {
			return track.artist;
		} else if("title".equals(id)) {
			return track.title;
		}
		// Any other ID yields null.
		return null;
	}
}
