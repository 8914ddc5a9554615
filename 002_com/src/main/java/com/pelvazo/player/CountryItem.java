/*
 * Exposes a ResourceProperties object to templates, so each variable name is looked up directly as
 * a property key.
 */
package com.pelvazo.player;

import app.job.ResourceProperties;
import ui.base.lib.view.model.Item;
import java.io.IOException;

public final class CountryItem extends Item {
	private ResourceProperties properties;

	public CountryItem() {
		try {
			properties = new ResourceProperties("app.properties");
		} catch (Exception e) {
			// If loading app.properties throws, a no-argument instance is used so that getValue
			// still has an object to query.
			properties = new ResourceProperties();
		}
	}
	
	public CountryItem(final ResourceProperties properties) {
		this.properties = properties;
	}
	
	public final Object getValue(String key) {
		return properties.getProperty(key);
	}
}
