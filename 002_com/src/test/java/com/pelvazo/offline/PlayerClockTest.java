package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import com.pelvazo.WithService;
import com.pelvazo.online.ClockSound;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

/** Issue 5, job 4 on ClockSound: progress, pause holds the position, seek, the next song from 0. */
public class PlayerClockTest extends WithService {

	@Test
	public void progressPauseResumeAndSeek() throws Exception {
		ClockSound.install();
		Music.fileRoots();
		Music.put("c/The Lanterns - Paper Boats.wav", Music.wav(8));
		Music.put("c/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.toHome("Found 2 tracks");
		TrackPlayer player = Bootstrap.getMusicStore();
		Music.choose("Songs");
		waitShown("Songs\n");
		Music.choose("Paper Boats");
		waitShown("Pos ##");
		assertEquals(8000000, player.getDuration());

		Music.choose("[Play/Pause]");
		waitShown("Stopped");
		long paused = player.getPosition();
		Thread.sleep(1000);
		assertEquals(paused, player.getPosition());
		press(SELECT);
		waitShown("Playing");
		Thread.sleep(500);
		assertTrue(paused + " then " + player.getPosition(), player.getPosition() > paused);

		// seek to 80 % in the popup's gauge
		Music.choose("[Seek]");
		waitShown("Seek\n>Position");
		for (int i = 0; i < 10; i++) {
			press(LEFT);
		}
		for (int i = 0; i < 8; i++) {
			press(RIGHT);
		}
		Music.choose("[Go]");
		long at = player.getPosition();
		assertTrue("seek to " + at, at >= 6400000 && at < 8000000);
		press(SOFT2);
		waitShown("Now playing\n");

		// the next song (an MP3: no duration) starts from an empty gauge
		Music.choose("[Next]");
		waitShown("Now playing\nQuiet Machines\nMara Quill\nGlass Orchard\nPos ----------\n");
	}
}
