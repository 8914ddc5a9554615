package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.player.PagedList;

import ui.base.lib.view.model.Item;

/** Paging (PagedList): a list shorter than a page is one page; the library stays sorted. */
public class PagingTest {

	static final class Rows extends PagedList {
		Rows(int n, int max) {
			items = new Vector();
			for (int i = 0; i < n; i++) {
				items.addElement("" + i);
			}
			maxItems = max;
			showItems(0, max);
		}

		public Item createItem(Object o) {
			Item i = new Item();
			i.put("name", o);
			return i;
		}

		public String getKey() {
			return "rows";
		}

		/** "prev first..last next" */
		String page() {
			Vector r = items("rows");
			return (items("paging.prev").isEmpty() ? "" : "prev ") + ((Item) r.firstElement()).get("name") + ".."
					+ ((Item) r.lastElement()).get("name") + (items("paging.next").isEmpty() ? "" : " next");
		}
	}

	@Test
	public void aShortListIsOnePage() {
		Rows few = new Rows(3, 10);
		few.nextPage();
		assertEquals("0..2", few.page());
	}

	@Test
	public void tracksAddedByARescanAreSortedIn() {
		LibraryManager library = new LibraryManager();
		library.addTrack(PlaylistStorageTest.track("Quiet Machines", 2));
		library.sortAndReindex();
		library.addTrack(PlaylistStorageTest.track("Orchard of Glass", 1));
		library.sortAndReindex();
		assertEquals("Orchard of Glass", ((Track) library.getTracks().firstElement()).title);
		assertSame(library.getTracks().firstElement(), library.findByIndex(0));
	}
}
