package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import com.pelvazo.WithService;

/** Issue 5, job 2: artists, albums, songs, in pages of 10. */
public class BrowseTest extends WithService {

	@Test
	public void artistsAlbumsSongsAndPaging() throws Exception {
		Music.fileRoots();
		Music.put("c/music/orchard.mp3", Music.mp3(4, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard", "TRCK", "1"));
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.put("e/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		for (int i = 1; i <= 10; i++) {
			Music.put(String.format("c/Band %02d - Song %02d.wav", i, i), Music.wav(1));
		}
		Music.toHome("Found 13 tracks");

		// artists: 10 a page; the last page is the last 10; back to the first
		Music.choose("Artists");
		String page = waitShown("Artists\n");
		assertEquals("Artists Band 01 Band 02 Band 03 Band 04 Band 05 Band 06 Band 07 Band 08 Band 09 Band 10 [Next page]"
				+ " [Options|Back]", flat(page));
		Music.choose("[Next page]");
		page = waitShown("Nordlys");
		assertEquals("Artists [Previous page] Band 03 Band 04 Band 05 Band 06 Band 07 Band 08 Band 09 Band 10 Mara Quill"
				+ " Nordlys [Options|Back]", flat(page));
		Music.choose("Mara Quill");

		waitShown("Albums\n");
		Music.choose("Glass Orchard (Mara Quill)");
		page = waitShown("Songs\n");
		assertEquals("Songs Orchard of Glass - Mara Quill Quiet Machines - Mara Quill [Options|Back]", flat(page));
		press(SOFT2, SOFT2);
		page = waitShown("Artists\n");
		Music.choose("[Previous page]");
		waitShown("Band 01");
		press(SOFT2);

		// all albums (12), all songs (13): paged as the artists
		Music.choose("Albums");
		page = waitShown("Albums\n");
		assertTrue(page, page.contains("Glass Orchard (Mara Quill)\n") && page.contains("Vinterhavn (Nordlys)\n")
				&& page.contains("[Next page]"));
		press(SOFT2);

		Music.choose("Songs");
		page = waitShown("Songs\n");
		assertTrue(page, page.contains(">Nordlys over Havet - Nordlys\nOrchard of Glass - Mara Quill\n"));
	}

	static String flat(String page) {
		return page.replace(">", "").replace('\n', ' ');
	}
}
