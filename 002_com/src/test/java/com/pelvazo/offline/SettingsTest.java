package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;

/** Issue 5, job 5: the check boxes saved; autoscan at the next start. */
public class SettingsTest {

	@Test
	public void checkBoxesAreSavedAndAutoscanApplied() throws Exception {
		Music.fileRoots();
		Music.put("c/music/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			Music.toHome("Found 1 tracks");

			// lights and autoscan on (shake is not available on this phone), saved
			Music.choose("Settings");
			String shown = PelvaZoPhone.waitShown("Settings\n[ ] Shake to skip\n>[ ] Keep the lights on\n[ ] Search for music at start\n");
			PelvaZoPhone.press(ButtonName.SELECT, ButtonName.DOWN, ButtonName.SELECT);
			Music.choose("[Save]");
			PelvaZoPhone.waitShown("Settings saved");
			PelvaZoPhone.press(ButtonName.SOFT1);
			assertEquals("false/true/true", Bootstrap.getConfig().get("shake.enabled") + "/"
					+ Bootstrap.getConfig().get("lights.enabled") + "/" + Bootstrap.getConfig().get("autoscan.enabled"));
			PelvaZoPhone.press(ButtonName.SOFT2);
			Music.choose("Settings");
			PelvaZoPhone.waitShown("[x] Keep the lights on\n[x] Search for music at start\n");

			// the next start scans by itself and finds the new song
			Thread.sleep(50);
			Music.put("c/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
			Music.nextStart();
			PelvaZoPhone.waitShown("Added 1 new tracks");
			PelvaZoPhone.press(ButtonName.SOFT1);
			assertEquals(2, Bootstrap.getSession().getTracks().size());

			// autoscan off: the next start after a change asks first
			PelvaZoPhone.press(ButtonName.SOFT2);
			Music.choose("Settings");
			Music.choose("[x] Search for music at start");
			Music.choose("[Save]");
			PelvaZoPhone.waitShown("Settings saved");
			PelvaZoPhone.press(ButtonName.SOFT1);
			assertEquals("false", Bootstrap.getConfig().get("autoscan.enabled"));
			Thread.sleep(50);
			Music.put("c/nordlys.wma", Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 1));
			Music.nextStart();
			shown = PelvaZoPhone.waitShown("[Yes|No]");
			assertTrue(shown, shown.contains("has changed"));
			PelvaZoPhone.press(ButtonName.SOFT2);
			assertEquals(2, Bootstrap.getSession().getTracks().size());
		} finally {
			service.stop();
		}
	}
}
