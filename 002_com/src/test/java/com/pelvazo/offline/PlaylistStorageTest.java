package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;

import java.util.*;

import org.junit.Test;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;

/** Playlist storage (RMS): saving appends, every field kept. */
public class PlaylistStorageTest {

	static Track track(String title, int no) {
		Track t = new Track();
		t.title = title;
		t.artist = "Mara Quill";
		t.album = "Glass Orchard";
		t.url = "file:///c/" + title + ".mp3";
		t.path = "/c/" + title + ".mp3";
		t.trackNo = no;
		return t;
	}

	static String stored(String name) {
		Vector v = LibraryManager.loadPlaylist(name, false);
		StringBuilder b = new StringBuilder();
		for (Object o : v) {
			Track t = (Track) o;
			b.append(t.title).append('|').append(t.artist).append('|').append(t.album).append('|').append(t.url).append('|')
					.append(t.path).append('|').append(t.trackNo).append(';');
		}
		return b.toString();
	}

	@Test
	public void saveAppendsAndKeepsEveryField() {
		PelvaZoPhone.start();
		Track a = track("Orchard", 1), b = track("Machines", 2), c = track("Rain", -1);
		LibraryManager.savePlaylist("Morning mix", new Vector(Arrays.asList(a, b)));
		LibraryManager.savePlaylist("Calm", new Vector(Arrays.asList(c)));
		LibraryManager.savePlaylist("Morning mix", new Vector(Arrays.asList(c)));
		assertEquals("Orchard|Mara Quill|Glass Orchard|file:///c/Orchard.mp3|/c/Orchard.mp3|1;Machines|Mara Quill|Glass Orchard|"
				+ "file:///c/Machines.mp3|/c/Machines.mp3|2;Rain|Mara Quill|Glass Orchard|file:///c/Rain.mp3|/c/Rain.mp3|-1;",
				stored("Morning mix"));
		assertEquals(new TreeSet<>(Arrays.asList("Calm", "Morning mix")), new TreeSet<>(Arrays.asList(LibraryManager.getPlaylistNames())));
	}
}
