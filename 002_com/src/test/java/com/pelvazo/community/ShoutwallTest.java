package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.press;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Issue 7, job 4: the shout wall of the current track: read it, post to it, the post shows. */
public class ShoutwallTest extends AtHome {

	@Test
	public void emptyWallThenPostShowsAndIsReadBack() {
		play("The Lanterns", "Harbour Lights", "Paper Boats");
		press(ButtonName.SOFT1);
		choose("Shout wall");
		waitShown("nobody has posted");
		press(ButtonName.SOFT1);
		waitShown("Shout wall\n[New post|Back]");

		press(ButtonName.SOFT1);
		assertTrue(flat(waitShown("Message: ")).contains("Paper Boats by The Lanterns"));
		choose("Message");
		type("Great song");
		choose("[Post]");
		waitShown("Your message has been");
		press(ButtonName.SOFT1);
		waitShown(">Anonymous: Great song");

		// the wall read again from the service
		back();
		waitShown("Now playing");
		press(ButtonName.SOFT1);
		choose("Shout wall");
		String wall = waitShown("Anonymous: Great song");
		assertTrue(wall, wall.startsWith("Shout wall\n>Anonymous: Great song\n["));
	}
}
