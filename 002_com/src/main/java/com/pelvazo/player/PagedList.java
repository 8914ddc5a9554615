/*
 * Base for list models that show a window of the items vector as child Items under getKey().
 * Subclasses fill items and maxItems and then call showItems. nextPage and prevPage move offset by
 * one page, and "paging.prev" and "paging.next" markers tell templates whether there are more
 * pages.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;
import java.util.Vector;

public abstract class PagedList extends Item {
	private int offset;
	public int maxItems = 10;
	
	protected Vector items;
	
	public abstract Item createItem(Object obj) ;
	
	public abstract String getKey();
	
	// Supporting paging
	public final void nextPage() {
		offset+=maxItems;
		// Clamping keeps the last page full. For example, with 25 items and a page size of 10, the
		// offset moves 0, 10, then 20, which is clamped to 15, so the last page shows items 15 to
		// 24.
		if (offset > (items.size()-maxItems))
			offset = (items.size()-maxItems);
		if (offset < 0)
			offset = 0;
		showItems(offset, maxItems);
	}
	public final void prevPage() {
		offset-=maxItems;
		if (offset < 0)
			offset = 0;
		showItems(offset, maxItems);
	}
	protected final void showItems(int start, int num) {
		// A start equal to the size is still accepted and produces an empty page.
		if (start > items.size())
			return;  // Invalid start
		
		remove("paging.next");
		remove("paging.prev");		
		remove(getKey());
		if (start > 0) {
			put("paging.prev", new Item());
		}
		
		// Add the items in this range
		for (int index = start; 
			(index < (start+num)) && (index < items.size());
			index++) {
	
			Object obj = items.elementAt(index);
			put(getKey(), createItem(obj));
		}
		
		if (items.size() > (start+num)) {
			put("paging.next", new Item());
		}
	}
}
