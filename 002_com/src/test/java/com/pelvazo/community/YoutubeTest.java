package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.topFrame;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import com.pelvazo.startup.Bootstrap;
import com.pelvazo.video.VideoPlayerScreen;

import kit.ui.core.display.UiManager;

import testkit.Phone;

/** Issue 7, job 5: the song's videos, paged; played embedded and in the browser. */
public class YoutubeTest extends AtHome {

	@Test
	public void videosPagedThenEmbeddedThenInTheBrowserAndExit() {
		play();
		press(SOFT1);
		choose("YouTube");
		String first = flat(waitShown("YouTube\n"));
		assertTrue(first, first.contains(">Paper Boats (official video) (214 s)") && first.contains("(fan cover)")
				&& !first.contains("(making of)") && first.contains("[Next page]"));
		choose("[Next page]");
		String last = flat(waitShown("[Previous page]"));
		assertTrue(last, last.contains("(making of) (305 s)") && !last.contains("(official video)"));

		// embedded (MicroEmulator plays no video: stopped)
		choose("making of");
		waitShown("Stopped");
		assertEquals("VideoScreen", topFrame());
		assertTrue(UiManager.current().findById("video") instanceof VideoPlayerScreen);
		back();
		waitShown("(making of)");
		assertEquals("YoutubeScreen", topFrame());

		// in the browser, then the offer to close PelvaZo
		Bootstrap.getConfig().put("youtube.embedded", "false", false);
		Phone.platformAnswer = true;
		choose("lyric video");
		waitShown("has to close");
		assertEquals("rtsp://127.0.0.1:8790/video/1-4-low.3gp", Phone.requests.get(Phone.requests.size() - 1));
		press(SOFT1);
		waitShown(Bootstrap.getMessage("exit.prompt").substring(0, 15));
		assertFalse(Phone.ended(midlet));
		press(SOFT1);
		Phone.waitFor(() -> Phone.ended(midlet));
	}
}
