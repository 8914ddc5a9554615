package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.LibraryManager;

import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/** Issue 5, job 3: playlists created, added to, opened, a track removed, deleted; kept in RMS. */
public class PlaylistTest {

	@Test
	public void createAddListOpenRemoveDelete() throws Exception {
		Music.fileRoots();
		Music.put("c/music/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard", "TRCK", "1"));
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.put("e/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			Music.toHome("Found 3 tracks");

			// the selected song into a new playlist; "ab" is refused
			Music.choose("Songs");
			PelvaZoPhone.waitShown(">Nordlys over Havet");
			options("Playlist options", "[Add selected");
			yes("Add 'Nordlys over Havet' to a playlist?");
			save("ab");
			PelvaZoPhone.waitShown("Please enter a playlist name");
			PelvaZoPhone.press(ButtonName.SOFT1);
			save("Road trip");
			ok("1 tracks added to Road trip");
			PelvaZoPhone.press(ButtonName.SOFT2);

			// the selected album added to it
			Music.choose("Albums");
			PelvaZoPhone.waitShown(">Glass Orchard (Mara Quill)");
			options("Playlist options", "[Add selected");
			yes("Add 'Glass Orchard' to a playlist?");
			PelvaZoPhone.waitShown("Add to playlist\n");
			Music.choose("Road trip");
			ok("2 tracks added to Road trip");
			PelvaZoPhone.press(ButtonName.SOFT2);

			// all of an artist's albums into a new playlist
			Music.choose("Artists");
			Music.choose("Mara Quill");
			PelvaZoPhone.waitShown("Albums\n");
			options("Playlist options", "[Add all");
			yes("Add all albums to a playlist?");
			Music.choose("[New playlist]");
			save("Quill");
			ok("2 tracks added to Quill");
			PelvaZoPhone.press(ButtonName.SOFT2, ButtonName.SOFT2);

			// list, open, remove the first track
			Music.choose("Playlists");
			String list = PelvaZoPhone.waitShown("Playlists\n");
			assertTrue(list, list.contains("Road trip\n") && list.contains("Quill\n"));
			Music.choose("Road trip");
			String songs = PelvaZoPhone.waitShown("Quiet Machines");
			assertTrue(songs, songs.startsWith("Songs\n>Nordlys over Havet - Nordlys\n") && songs.contains("Orchard of Glass"));
			options("Remove from playlist", null);
			yes("delete track 'Nordlys over Havet'");
			songs = Phone.waitFor(() -> PelvaZoPhone.shown().contains("Nordlys") ? null : PelvaZoPhone.shown());
			assertTrue(songs, songs.contains("Orchard of Glass") && songs.contains("Quiet Machines"));

			// back to the list; delete Quill
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Playlists\n");
			Music.focus("Quill");
			options("Delete playlist", null);
			yes("delete playlist 'Quill'?");
			list = PelvaZoPhone.waitShown("Playlists\n>Road trip\n");
			assertTrue(list, !list.contains("Quill"));

			// what RMS (tw_playlists) keeps for the next start
			assertEquals(Arrays.asList("Road trip"), Arrays.asList(LibraryManager.getPlaylistNames()));
			assertEquals("{Orchard of Glass=Mara Quill/Glass Orchard, Quiet Machines=Mara Quill/Glass Orchard}",
					ScanTest.titles(LibraryManager.loadPlaylist("Road trip", false)));
		} finally {
			service.stop();
		}
	}

	/** Options, the menu item, then (if given) the button of its popup. */
	static void options(String item, String button) {
		PelvaZoPhone.press(ButtonName.SOFT1);
		Music.choose(item);
		if (button != null) {
			Music.choose(button);
		}
	}

	static void yes(String question) {
		String s = PelvaZoPhone.waitShown("[Yes|No]");
		assertTrue(s, s.replace("\n", " ").contains(question));
		PelvaZoPhone.press(ButtonName.SOFT1);
	}

	static void ok(String message) {
		PelvaZoPhone.waitShown(message);
		PelvaZoPhone.press(ButtonName.SOFT1);
	}

	/** In the new-playlist popup: the name typed, then Save. */
	static void save(String name) {
		PelvaZoPhone.waitShown("New playlist\n");
		Music.choose("Name");
		PelvaZoPhone.type(name);
		Music.choose("[Save]");
	}
}
