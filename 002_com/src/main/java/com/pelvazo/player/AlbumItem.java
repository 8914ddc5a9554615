/*
 * Serves one album's name, artist and index to the view layer by template variable name, and
 * returns null for any other name.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Album;

public final class AlbumItem extends Item{
	private Album album;
	public AlbumItem(Album album) {
		this.album = album;
	}
	public final Object getValue(String varName) {
		if ("album.name".equals(varName)) {
			return album.name;
		} else if ("album.id".equals(varName)) {
			// Concatenating with an empty string turns the numeric index into a String.
			return "" + album.index;
		} else if ("album.artist".equals(varName)){
			return album.artist;
		}
		return null;
	}
}
