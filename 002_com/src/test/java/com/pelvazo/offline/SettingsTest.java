package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import com.pelvazo.WithService;
import com.pelvazo.startup.Bootstrap;

/** Issue 5, job 5: the check boxes saved; autoscan at the next start. */
public class SettingsTest extends WithService {

	@Test
	public void checkBoxesAreSavedAndAutoscanApplied() throws Exception {
		Music.fileRoots();
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.toHome("Found 1 tracks");

		// lights and autoscan on (shake is not available on this phone), saved
		Music.choose("Settings");
		String shown = waitShown("Settings\n[ ] Shake to skip\n>[ ] Keep the lights on\n[ ] Search for music at start\n");
		press(SELECT, DOWN, SELECT);
		Music.choose("[Save]");
		waitShown("Settings saved");
		press(SOFT1);
		assertEquals("false/true/true", Bootstrap.getConfig().get("shake.enabled") + "/"
				+ Bootstrap.getConfig().get("lights.enabled") + "/" + Bootstrap.getConfig().get("autoscan.enabled"));
		press(SOFT2);
		Music.choose("Settings");
		waitShown("[x] Keep the lights on\n[x] Search for music at start\n");

		// the next start scans by itself and finds the new song
		Thread.sleep(50);
		Music.put("c/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
		Music.nextStart();
		waitShown("Added 1 new tracks");
		press(SOFT1);
		assertEquals(2, Bootstrap.getSession().getTracks().size());

		// autoscan off: the next start after a change asks first
		press(SOFT2);
		Music.choose("Settings");
		Music.choose("[x] Search for music at start");
		Music.choose("[Save]");
		waitShown("Settings saved");
		press(SOFT1);
		assertEquals("false", Bootstrap.getConfig().get("autoscan.enabled"));
		Thread.sleep(50);
		Music.put("c/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
		Music.nextStart();
		shown = waitShown("[Yes|No]");
		assertTrue(shown, shown.contains("has changed"));
		press(SOFT2);
		assertEquals(2, Bootstrap.getSession().getTracks().size());
	}
}
