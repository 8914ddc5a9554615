package com.pelvazo;

import static org.junit.Assert.*;

import org.junit.Test;

import com.pelvazo.startup.Bootstrap;

import config.Config;

/** Config at the next start: persisted values (RMS) win over the defaults. */
public class ConfigTest {

	@Test
	public void persistedValuesWinOverDefaultsAtTheNextStart() {
		PelvaZoPhone.start();
		Config first = Bootstrap.getConfig();
		String device = first.get("device.id");
		assertNotNull(device);
		first.put("splash.delay", "10", true);
		first.put("ownerId", "u-1", true);
		first.put("email", "me@example.org", false);

		Config next = new Config("/app.properties");
		assertEquals(device, next.get("device.id"));
		assertEquals(10, next.getInt("splash.delay"));
		assertEquals("u-1", next.get("ownerId"));
		assertNull(next.get("email"));

		first.put("splash.delay", null, true);
		assertEquals(1500, new Config("/app.properties").getInt("splash.delay"));
	}
}
