package com.pelvazo.online;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.community.AtHome;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

import app.net.HttpProtocol;

/** Issue 6, job 1: anonymous registration at first start, then a user account. */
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
		new HttpProtocol().downloadBytes(taken.buildSignedUrl("pelvazo-local", "s3cr3t-local"), null);

		choose("Register");
		waitShown("Password again");
		choose("User name");
		type("lantern");
		choose("Email");
		type("a@b.c");
		choose("Password:");
		type("secret1");
		choose("Password again");
		type("secret1");
		// a 5-character email is refused by the task before sending
		press(SOFT1);
		waitShown("Invalid email");
		press(SOFT1);
		choose("Email");
		type("lantern@example.com");
		press(SOFT1);
		waitShown("The handle lantern is\nalready taken");
		assertEquals(anonymous, Bootstrap.getOwnerId());
		press(SOFT1);
		choose("User name");
		type("lantern2");
		press(SOFT1);
		waitShown(Bootstrap.getMessage("welcome.to.pelvazo").substring(0, 20));
		assertNotEquals(anonymous, Bootstrap.getOwnerId());
		assertEquals("lantern2", Bootstrap.getConfig().get("username"));
		press(SOFT1);
		waitShown("[Player|Exit]");
		assertEquals("HomeScreen", PelvaZoPhone.viewOwner());
	}
}
