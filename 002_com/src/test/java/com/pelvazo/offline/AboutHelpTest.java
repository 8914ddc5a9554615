package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;

import stub.pelvazo.PelvaZoService;

/** Issue 5, job 6: About and Help. */
public class AboutHelpTest {

	@Test
	public void aboutAndHelpThenBack() throws Exception {
		Music.fileRoots();
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			Music.toHome("no music was found");
			Music.choose("About");
			assertEquals("About MIDlet suite Mobile and desktop apps maintainers Version: 1.0.0 [Back|]",
					PelvaZoPhone.waitShown("About\n").replace('\n', ' '));
			assertEquals("AboutScreen", PelvaZoPhone.topFrame());
			PelvaZoPhone.press(ButtonName.SOFT1);
			PelvaZoPhone.waitShown(">About\nExit\n[Player|Exit]");
			assertEquals("HomeScreen", PelvaZoPhone.topFrame());

			Music.choose("Help");
			PelvaZoPhone.waitShown("Help\nSearch for music:");
			PelvaZoPhone.press(ButtonName.SOFT1);
			PelvaZoPhone.waitShown(">Help\nAbout\n");
			assertEquals("HomeScreen", PelvaZoPhone.topFrame());
		} finally {
			service.stop();
		}
	}
}
