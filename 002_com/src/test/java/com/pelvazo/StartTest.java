package com.pelvazo;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.startup.Bootstrap;

import testkit.Phone;

/** Issue 4, job 1: start with no service running. */
public class StartTest {

	@Test
	public void splashThenHomeThenRegistrationFailsWithTheNetworkMessage() {
		MIDlet midlet = PelvaZoPhone.start();
		long start = System.currentTimeMillis();
		waitShown("PelvaZo SongPad");
		// then the home menu (under the registration's alerts)
		String failed = waitShown(Bootstrap.getMessage("registration.failed").substring(0, 20));
		assertTrue("splash for splash.delay", System.currentTimeMillis() - start >= 1000);
		assertEquals("HomeScreen", PelvaZoPhone.topFrame());
		assertEquals("HomeScreen", PelvaZoPhone.viewOwner());

		// no service: no owner id, the failure alert; OK ends the MIDlet
		assertTrue(failed, failed.endsWith("[OK|]"));
		assertEquals("true", Bootstrap.getConfig().get("hardware.checked"));
		assertNull(Bootstrap.getOwnerId());
		assertFalse(Bootstrap.getConfig().getBoolean("passed.firstrun"));
		assertFalse(Phone.ended(midlet));
		Phone.press(ButtonName.SOFT1);
		Phone.waitFor(() -> Phone.ended(midlet));
	}
}
