/*
 * Pages through the session's artists, wrapping each one in an ArtistItem under the "artists" key,
 * with the page size read from config.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.library.Artist;
import com.pelvazo.startup.Bootstrap;

public final class ArtistList extends PagedList {
	public ArtistList() {
		items = Bootstrap.getSession().getArtists();
		maxItems = Bootstrap.getConfig().getInt("artists.max_items");
		// With no artists, no page is built and the model stays empty.
		if (items==null)
			return;
		showItems(0, maxItems);
	}
	
	public final String getKey() {
		return "artists";
	}
	
	public final Item  createItem(Object obj) {
		return new ArtistItem((Artist)obj);		
	}
}
