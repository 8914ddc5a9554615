package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.online.ClockSound;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;

/** Issue 5, job 4 on ClockSound: progress, pause holds the position, seek. */
public class PlayerClockTest {

	@Test
	public void progressPauseResumeAndSeek() throws Exception {
		ClockSound.install();
		Music.fileRoots();
		Music.put("c/The Lanterns - Paper Boats.wav", Music.wav(8));
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			Music.toHome("Found 1 tracks");
			TrackPlayer player = Bootstrap.getMusicStore();
			Music.choose("Songs");
			PelvaZoPhone.waitShown("Songs\n");
			Music.choose("Paper Boats");
			PelvaZoPhone.waitShown("Pos ##");
			assertEquals(8000000, player.getDuration());

			Music.choose("[Play/Pause]");
			PelvaZoPhone.waitShown("Stopped");
			long paused = player.getPosition();
			Thread.sleep(1000);
			assertEquals(paused, player.getPosition());
			PelvaZoPhone.press(ButtonName.SELECT);
			PelvaZoPhone.waitShown("Playing");
			Thread.sleep(500);
			assertTrue(paused + " then " + player.getPosition(), player.getPosition() > paused);

			// seek to 80 % in the popup's gauge
			Music.choose("[Seek]");
			PelvaZoPhone.waitShown("Seek\n>Position");
			for (int i = 0; i < 10; i++) {
				PelvaZoPhone.press(ButtonName.LEFT);
			}
			for (int i = 0; i < 8; i++) {
				PelvaZoPhone.press(ButtonName.RIGHT);
			}
			Music.choose("[Go]");
			long at = player.getPosition();
			assertTrue("seek to " + at, at >= 6400000 && at < 8000000);
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Now playing\n");
		} finally {
			service.stop();
		}
	}
}
