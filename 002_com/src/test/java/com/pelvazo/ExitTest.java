package com.pelvazo;

import static org.junit.Assert.*;
import static testkit.Phone.press;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.community.AtHome;
import com.pelvazo.startup.Bootstrap;

import testkit.Phone;

/** Issue 4, job 2: Exit, then YES on exit.prompt; cleanup saves the volume set. */
public class ExitTest extends AtHome {

	@Test
	public void exitYesEndsTheMidletAndSavesTheVolume() {
		assertNotNull(Bootstrap.getOwnerId());
		assertTrue(Bootstrap.getConfig().getBoolean("passed.firstrun"));
		Bootstrap.getMusicStore().volumeUp();
		press(ButtonName.SOFT2);
		String prompt = PelvaZoPhone.waitShown(Bootstrap.getMessage("exit.prompt").substring(0, 20));
		assertTrue(prompt, prompt.endsWith("[Yes|No]"));
		assertFalse(Phone.ended(midlet));
		press(ButtonName.SOFT1);
		Phone.waitFor(() -> Phone.ended(midlet));
		assertEquals("60", Bootstrap.getConfig().get("last.volume"));
	}
}
