package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.WithService;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;

/** Issue 5, job 1: scan the file roots, keep the library in RMS. */
public class ScanTest extends WithService {

	@Test
	public void scanReadsTagsAndNamesOfEveryRootShowsProgressAndKeepsTheLibrary() throws Exception {
		Music.fileRoots();
		Music.put("c/music/orchard.mp3", Music.mp3(3, 100, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.put("e/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		Music.put("c/music/The Lanterns - Paper Boats.wav", Music.wav(1));
		Music.put("c/music/readme.txt", "not music".getBytes());
		Music.toHome("Found 4 tracks");
		String library = "{Nordlys over Havet=Nordlys/Vinterhavn, Orchard of Glass=Mara Quill/Glass Orchard, "
				+ "Paper Boats=The Lanterns/unknown, Quiet Machines=Mara Quill/Glass Orchard}";
		assertEquals(library, titles(Bootstrap.getSession().getTracks()));

		// the scan screen: Minimize, then again and Cancel
		for (ButtonName leave : new ButtonName[] {SOFT1, SOFT2}) {
			Music.choose("Search for music");
			if (waitShown("[").contains("[Yes|No]")) {
				press(SOFT1);
			}
			waitShown("You can minimize");
			press(SOFT1);
			String scan = waitShown("finishing...");
			assertTrue(scan, scan.startsWith("Searching for music\n") && scan.endsWith("[Minimize|Cancel]"));
			press(leave);
			if (leave == SOFT1) {
				waitShown("You can return to here");
				press(SOFT1);
			}
			waitShown("[Player|Exit]");
			assertEquals("HomeScreen", PelvaZoPhone.topFrame());
		}

		// the next start loads the library saved in tw_cache
		Music.nextStart();
		waitShown("[Player|Exit]");
		Thread.sleep(500);
		assertEquals(library, titles(Bootstrap.getSession().getTracks()));
	}

	static String titles(Vector tracks) {
		TreeMap<String, String> m = new TreeMap<>();
		for (Object o : tracks) {
			Track t = (Track) o;
			m.put(t.title, t.artist + "/" + t.album);
		}
		return m.toString();
	}
}
