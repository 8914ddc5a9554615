package com.pelvazo.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.community.AtHome;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

import app.net.HttpProtocol;

/** Issue 6, job 1: anonymous registration at first start, then a user account on the register screen. */
public class RegisterTest extends AtHome {

	@Test
	public void firstStartRegistersThenTheRegisterScreenChecksAndCreatesAnAccount() throws Throwable {
		String anonymous = Bootstrap.getOwnerId();
		assertTrue(anonymous, anonymous.matches("[0-9a-f-]{36}"));
		// someone has the handle "lantern" already
		UrlBuilder taken = new UrlBuilder("http://127.0.0.1:8790/register_user");
		taken.addParam("handle", "lantern");
		taken.addParam("email", "x@example.com");
		taken.addParam("pass", "xxxxxx");
		new HttpProtocol().get(taken.buildSignedUrl("pelvazo-local", "s3cr3t-local"), null);

		PelvaZoPhone.choose("Register");
		PelvaZoPhone.waitShown("Password again");
		PelvaZoPhone.choose("User name");
		PelvaZoPhone.type("lantern");
		PelvaZoPhone.choose("Email");
		PelvaZoPhone.type("a@b.c");
		PelvaZoPhone.choose("Password:");
		PelvaZoPhone.type("secret1");
		PelvaZoPhone.choose("Password again");
		PelvaZoPhone.type("secret1");
		// a 5-character email passes the screen's check and is refused by the task before sending
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("Invalid email");
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.choose("Email");
		PelvaZoPhone.type("lantern@example.com");
		// the service's refusal is shown
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("The handle lantern is\nalready taken");
		assertEquals(anonymous, Bootstrap.getOwnerId());
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.choose("User name");
		PelvaZoPhone.type("lantern2");
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown(Bootstrap.getMessage("welcome.to.pelvazo").substring(0, 20));
		assertNotEquals(anonymous, Bootstrap.getOwnerId());
		assertEquals("lantern2", Bootstrap.getConfig().get("username"));
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("[Player|Exit]");
		assertEquals("HomeScreen", PelvaZoPhone.viewOwner());
	}
}
