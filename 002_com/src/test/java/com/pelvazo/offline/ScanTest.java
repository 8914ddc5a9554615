package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;

/** Issue 5, job 1: scan the file roots, keep the library in RMS. */
public class ScanTest {

	@Test
	public void scanReadsTagsAndNamesOfEveryRootShowsProgressAndKeepsTheLibrary() throws Exception {
		Music.fileRoots();
		Music.put("c/music/orchard.mp3", Music.mp3(3, 100, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.put("e/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		Music.put("c/music/The Lanterns - Paper Boats.wav", Music.wav(1));
		Music.put("c/music/readme.txt", "not music".getBytes());
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			// the start-up prompt's scan
			Music.toHome("Found 4 tracks");
			String library = "{Nordlys over Havet=Nordlys/Vinterhavn, Orchard of Glass=Mara Quill/Glass Orchard, "
					+ "Paper Boats=The Lanterns/unknown, Quiet Machines=Mara Quill/Glass Orchard}";
			assertEquals(library, titles(Bootstrap.getSession().getTracks()));

			// the scan screen: permission prompt, notice, progress, Minimize; then again and Cancel
			for (ButtonName leave : new ButtonName[] {ButtonName.SOFT1, ButtonName.SOFT2}) {
				Music.choose("Search for music");
				if (PelvaZoPhone.waitShown("[").contains("[Yes|No]")) {
					PelvaZoPhone.press(ButtonName.SOFT1);
				}
				PelvaZoPhone.waitShown("You can minimize");
				PelvaZoPhone.press(ButtonName.SOFT1);
				String scan = PelvaZoPhone.waitShown("finishing...");
				assertTrue(scan, scan.startsWith("Searching for music\n") && scan.endsWith("[Minimize|Cancel]"));
				PelvaZoPhone.press(leave);
				if (leave == ButtonName.SOFT1) {
					PelvaZoPhone.waitShown("You can return to here");
					PelvaZoPhone.press(ButtonName.SOFT1);
				}
				PelvaZoPhone.waitShown("[Player|Exit]");
				assertEquals("HomeScreen", PelvaZoPhone.topFrame());
			}

			// the next start loads the library saved in tw_cache
			Music.nextStart();
			PelvaZoPhone.waitShown("[Player|Exit]");
			Thread.sleep(500);
			assertEquals(library, titles(Bootstrap.getSession().getTracks()));
		} finally {
			service.stop();
		}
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
