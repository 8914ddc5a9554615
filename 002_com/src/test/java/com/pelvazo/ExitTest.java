package com.pelvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/** Issue 4, job 2: Exit, then YES on exit.prompt; cleanup saves the volume set. */
public class ExitTest {

	@Test
	public void exitYesEndsTheMidletAndSavesTheVolume() throws Exception {
		PelvaZoService service = PelvaZoService.start();
		try {
			MIDlet midlet = PelvaZoPhone.start();
			// registered: the first-run notice, then (empty library) the first search
			PelvaZoPhone.waitShown("Your operator may charge");
			assertNotNull(Bootstrap.getOwnerId());
			assertTrue(Bootstrap.getConfig().getBoolean("passed.firstrun"));
			PelvaZoPhone.press(ButtonName.SOFT1);
			PelvaZoPhone.waitShown("will now search");
			PelvaZoPhone.press(ButtonName.SOFT1);
			PelvaZoPhone.waitShown("no music was found");
			PelvaZoPhone.press(ButtonName.SOFT1);
			PelvaZoPhone.waitShown("[Player|Exit]");

			// the player's volume was set (volup), then Exit and YES
			Bootstrap.getMusicStore().volumeUp();
			PelvaZoPhone.press(ButtonName.SOFT2);
			String prompt = PelvaZoPhone.waitShown(Bootstrap.getMessage("exit.prompt").substring(0, 20));
			assertTrue(prompt, prompt.endsWith("[Yes|No]"));
			assertFalse(Phone.ended(midlet));
			PelvaZoPhone.press(ButtonName.SOFT1);
			assertTrue(Phone.ended(midlet));
			assertEquals("60", Bootstrap.getConfig().get("last.volume"));
		} finally {
			service.stop();
		}
	}
}
