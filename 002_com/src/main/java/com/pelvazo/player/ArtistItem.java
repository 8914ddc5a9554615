/*
 * Serves one artist's name and index to templates by variable name, and returns null for any other
 * name.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Artist;

public final class ArtistItem extends Item {
	private Artist artist;
	
	public ArtistItem(Artist artist) {
		this.artist = artist;
	}
	
	public final Object getValue(String varName) {
		if ("artist.name".equals(varName)) {
			return artist.name;
		} else if ("artist.id".equals(varName)) {
			// The index is returned as a String.
			return "" + artist.index;
		} else {
			return null;
		}
	}
}
