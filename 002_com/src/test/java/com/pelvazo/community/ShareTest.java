package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.pelvazo.startup.Bootstrap;

import testkit.Phone;

/** Issue 7, job 6: social settings, then "now listening" to both networks. */
public class ShareTest extends AtHome {

	@Test
	public void settingsFirstThenCustomStatusToFacebookAndTwitter() {
		play();
		press(SOFT1);
		choose("Share");
		waitShown("You have not set up");
		press(SOFT1);
		waitShown("Social settings\n");
		choose("Email");
		type("fan@example.org");
		choose("Password");
		type("secret1");
		choose("Access code");
		type("4711");
		choose("Share on Facebook");
		choose("Save Facebook");
		waitShown("Facebook settings saved");
		press(SOFT1);

		Phone.platformAnswer = true;
		choose("Get an access code");
		waitShown(Bootstrap.getMessage("browser.launch").substring(0, 15));
		assertEquals("http://127.0.0.1:8790/facebook_auth", Phone.requests.get(Phone.requests.size() - 1));
		press(SOFT2);

		choose("Name");
		type("lanternfan");
		choose("Password");
		type("secret2");
		choose("Share on Twitter");
		choose("Save Twitter");
		waitShown("Twitter settings saved");
		press(SOFT1);
		assertEquals("fan@example.org/4711/true lanternfan/true", Bootstrap.getConfig().get("facebook.username") + "/"
				+ Bootstrap.getConfig().get("facebook.uid") + "/" + Bootstrap.getConfig().get("facebook.enabled") + " "
				+ Bootstrap.getConfig().get("twitter.username") + "/" + Bootstrap.getConfig().get("twitter.enabled"));

		back();
		waitShown("Now playing");
		press(SOFT1);
		choose("Share");
		waitShown("Share\n");
		choose("My own words");
		choose("Words: ");
		type("on a sunny pier");
		choose("[Send]");
		waitShown("sent!");
		press(SOFT1);
		waitShown("Now playing");

		List<Map<String, String>> sent = Phone.waitFor(() -> {
			List<Map<String, String>> r = service.received("social_status");
			return r.size() == 2 ? r : null;
		});
		String status = "Listening to Paper Boats by The Lanterns on Harbour Lights on a sunny pier";
		for (Map<String, String> s : sent) {
			assertEquals(status, s.get("status"));
			// the network's password in the request body, not in the URL
			assertFalse(s.get("query"), s.get("query").contains("npass"));
		}
		// each network's status is sent on its own thread: either may arrive first
		Map<String, String> facebook = sent.get("facebook".equals(sent.get(0).get("network")) ? 0 : 1);
		assertEquals("facebook fan@example.org secret1 4711", net(facebook) + " " + facebook.get("nuid"));
		assertEquals("twitter lanternfan secret2", net(sent.get(sent.indexOf(facebook) == 0 ? 1 : 0)));
	}

	private static String net(Map<String, String> s) {
		return s.get("network") + " " + s.get("nuser") + " " + s.get("npass");
	}
}
