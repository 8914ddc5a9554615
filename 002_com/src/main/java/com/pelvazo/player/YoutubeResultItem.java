/*
 * Renders a search result held in TrackTags for templates. The result keys are served from other
 * fields: description from artist, seconds from album, urlLow from genre, urlHigh from year and
 * urlThumb from path.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import com.pelvazo.model.TrackTags;

public final class YoutubeResultItem extends Item {
	private TrackTags result;

	public YoutubeResultItem(YoutubeResultList list, TrackTags result) {
		this.result = result;
	}

	public final Object getValue(String key) {
		if ("result.title".equals(key)) {
			return result.title;
		} else if ("result.description".equals(key)) {
			return result.artist;
		} else if ("result.seconds".equals(key)) {
			return result.album;
		} else if ("result.urlLow".equals(key)) {
			return result.genre;
		} else if ("result.urlHigh".equals(key)) {
			return result.year;
		} else if ("result.urlThumb".equals(key)) {
			return result.path;
		}

		return null;
	}
}
