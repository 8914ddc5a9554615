/*
 * Pages through a vector of TrackTags search results under the "youtube_results" key, rendering
 * each one as a YoutubeResultItem, with the page size read from config.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.model.TrackTags;
import com.pelvazo.startup.Bootstrap;
import java.util.Vector;

public final class YoutubeResultList extends PagedList {
	public YoutubeResultList(Vector results) {
		items = results;
		maxItems = Bootstrap.getConfig().getInt("search.max_items");
		showItems(0, maxItems);
	}
	
	public final String getKey() {
		return "youtube_results";
	}
	
	public final Item  createItem(Object obj) {
		return new YoutubeResultItem(this, (TrackTags)obj);		
	}
}
