/*
 * Builds a paged view model of albums, either one artist's albums or all session albums. It reads
 * the page size from config, sorts the vector in place and fills the first page with AlbumItem
 * entries under the "albums" key.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Album;
import com.pelvazo.library.Artist;
import com.pelvazo.library.Sorter;
import com.pelvazo.startup.Bootstrap;

public final class AlbumList extends PagedList {
	public Artist artist;
	
	public AlbumList() {
		this(null);
	}
	public AlbumList(Artist artist) {
		this.artist = artist;

		// Load the albums of the artist, or all albums
		maxItems = Bootstrap.getConfig().getInt("albums.max_items");
		items = (artist!=null) ? artist.getAlbums() : Bootstrap.getSession().getAlbums();	
		if (items == null)
			return;
		Sorter.sort(items);
		// With no artist only the first page is shown, while one artist's albums are all shown at
		// once.
		if (artist==null)
			showItems(0, maxItems);
		else
			showItems(0, items.size());
	}
	
	public final Object getValue(String varName) {
		if ("showplaylist".equals(varName)) {
			// Returns the string "true" only when the list is filtered by an artist.
			return ((artist != null) ? "true" : "false")+"";
		}
		return super.getValue(varName);
	}
	
	public final String getKey() {
		return "albums";
	}
	
	public final Item  createItem(Object obj) {
		return new AlbumItem((Album)obj);		
	}
}
