package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

/** Issue 7, job 4: the shout wall of the current track: read, post. */
public class ShoutwallTest extends AtHome {

	@Test
	public void emptyWallThenPostShowsAndIsReadBack() {
		play();
		press(SOFT1);
		choose("Shout wall");
		waitShown("nobody has posted");
		press(SOFT1);
		waitShown("Shout wall\n[New post|Back]");

		press(SOFT1);
		assertTrue(flat(waitShown("Message: ")).contains("Paper Boats by The Lanterns"));
		choose("Message");
		type("Great song");
		choose("[Post]");
		waitShown("Your message has been");
		press(SOFT1);
		waitShown(">Anonymous: Great song");

		back();
		waitShown("Now playing");
		press(SOFT1);
		choose("Shout wall");
		String wall = waitShown("Anonymous: Great song");
		assertTrue(wall, wall.startsWith("Shout wall\n>Anonymous: Great song\n["));
	}
}
