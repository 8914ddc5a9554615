package com.pelvazo.player;

import app.job.ResourceProperties;
import ui.base.lib.view.model.Item;
import com.pelvazo.startup.Bootstrap;
import java.util.Vector;

public final class CountryResultList extends PagedList {
	public CountryResultList(final ResourceProperties[] list) {
		maxItems = Bootstrap.getConfig().getInt("country.max_items");
		items = new Vector();
		
		for (int i = 0; i < list.length; i++)
			items.addElement(list[i]);
		
		showItems(0, maxItems);
	}
	
	public final String getKey() {
		return "results";
	}
	
	public final Item createItem(Object obj) {
		return new CountryItem((ResourceProperties) obj);		
	}	
}
