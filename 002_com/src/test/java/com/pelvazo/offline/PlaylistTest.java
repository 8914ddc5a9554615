package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.shown;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.util.Arrays;

import org.junit.Test;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.WithService;
import com.pelvazo.library.LibraryManager;

import testkit.Phone;

/** Issue 5, job 3: playlists created, added to, opened, a track removed, deleted; kept in RMS. */
public class PlaylistTest extends WithService {

	@Test
	public void createAddListOpenRemoveDelete() throws Exception {
		Music.fileRoots();
		Music.put("c/music/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard", "TRCK", "1"));
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.put("e/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		Music.toHome("Found 3 tracks");

		// the selected song into a new playlist; "ab" is refused
		Music.choose("Songs");
		waitShown(">Nordlys over Havet");
		options("Playlist options", "[Add selected");
		yes("Add 'Nordlys over Havet' to a playlist?");
		save("ab");
		waitShown("Please enter a playlist name");
		press(SOFT1);
		save("Road trip");
		ok("1 tracks added to Road trip");
		press(SOFT2);

		Music.choose("Albums");
		waitShown(">Glass Orchard (Mara Quill)");
		options("Playlist options", "[Add selected");
		yes("Add 'Glass Orchard' to a playlist?");
		waitShown("Add to playlist\n");
		Music.choose("Road trip");
		ok("2 tracks added to Road trip");
		press(SOFT2);

		Music.choose("Artists");
		Music.choose("Mara Quill");
		waitShown("Albums\n");
		options("Playlist options", "[Add all");
		yes("Add all albums to a playlist?");
		Music.choose("[New playlist]");
		save("Quill");
		ok("2 tracks added to Quill");
		press(SOFT2, SOFT2);

		Music.choose("Playlists");
		String list = waitShown("Playlists\n");
		assertTrue(list, list.contains("Road trip\n") && list.contains("Quill\n"));
		Music.choose("Road trip");
		String songs = waitShown("Quiet Machines");
		assertTrue(songs, songs.startsWith("Songs\n>Nordlys over Havet - Nordlys\n") && songs.contains("Orchard of Glass"));
		options("Remove from playlist", null);
		yes("delete track 'Nordlys over Havet'");
		songs = Phone.waitFor(() -> shown().contains("Nordlys") ? null : shown());
		assertTrue(songs, songs.contains("Orchard of Glass") && songs.contains("Quiet Machines"));

		press(SOFT2);
		waitShown("Playlists\n");
		Music.focus("Quill");
		options("Delete playlist", null);
		yes("delete playlist 'Quill'?");
		list = waitShown("Playlists\n>Road trip\n");
		assertTrue(list, !list.contains("Quill"));

		// what RMS (tw_playlists) keeps for the next start
		assertEquals(Arrays.asList("Road trip"), Arrays.asList(LibraryManager.getPlaylistNames()));
		assertEquals("{Orchard of Glass=Mara Quill/Glass Orchard, Quiet Machines=Mara Quill/Glass Orchard}",
				ScanTest.titles(LibraryManager.loadPlaylist("Road trip", false)));
	}

	/** Options, the menu item, then (if given) the button of its popup. */
	static void options(String item, String button) {
		press(SOFT1);
		Music.choose(item);
		if (button != null) {
			Music.choose(button);
		}
	}

	static void yes(String question) {
		String s = waitShown("[Yes|No]");
		assertTrue(s, s.replace("\n", " ").contains(question));
		press(SOFT1);
	}

	static void ok(String message) {
		waitShown(message);
		press(SOFT1);
	}

	static void save(String name) {
		waitShown("New playlist\n");
		Music.choose("Name");
		PelvaZoPhone.type(name);
		Music.choose("[Save]");
	}
}
