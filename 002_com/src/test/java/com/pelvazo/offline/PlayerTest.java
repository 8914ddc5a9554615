package com.pelvazo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;

/** Issue 5, job 4 on a null sound device: play, the transport, volume, seek, shuffle. */
public class PlayerTest {

	@Test
	public void playPauseStopNextPreviousVolumeSeekAndShuffle() throws Exception {
		// ALSA's null device (HOME is the build's home: pom, surefire environmentVariables)
		assertEquals(System.getProperty("user.home"), System.getenv("HOME"));
		Files.write(new File(System.getProperty("user.home"), ".asoundrc").toPath(), "pcm.!default { type null }\n".getBytes());
		Music.fileRoots();
		Music.put("c/music/The Lanterns - Paper Boats.wav", Music.wav(2));
		Music.put("e/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
		Music.put("e/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		PelvaZoService service = PelvaZoPhone.startService();
		try {
			Music.toHome("Found 3 tracks");
			TrackPlayer player = Bootstrap.getMusicStore();

			// the chosen WAV plays through MMAPI to its end (the null device has no clock: at once), then the next song
			Music.choose("Songs");
			PelvaZoPhone.waitShown("Songs\n");
			Music.choose("Paper Boats");
			String shown = PelvaZoPhone.waitShown("Now playing\nQuiet Machines\nMara Quill\nGlass Orchard\nPos ----------\nPlaying\n");
			assertTrue(shown, !shown.contains("Volume"));
			assertEquals("PlayerScreen", PelvaZoPhone.topFrame());

			// the MP3 gets a silent player: pause and play, stop
			Music.choose("[Play/Pause]");
			PelvaZoPhone.waitShown("Stopped");
			PelvaZoPhone.press(ButtonName.SELECT);
			PelvaZoPhone.waitShown("Playing");
			Music.choose("[Stop]");
			shown = PelvaZoPhone.waitShown("Stopped");
			assertTrue(shown, shown.contains("Pos ----------"));

			// next and previous go round the list the song was chosen from
			Music.choose("[Next]");
			PelvaZoPhone.waitShown("Now playing\nOrchard of Glass\n");
			Music.choose("[Previous]");
			PelvaZoPhone.waitShown("Now playing\nQuiet Machines\n");

			// volume up and down
			Music.choose("[Vol +]");
			PelvaZoPhone.waitShown("\nVolume 60\n");
			Music.choose("[Vol -]");
			PelvaZoPhone.waitShown("\nVolume 50\n");

			// seek: the popup's gauge (a silent player has no duration: from 0), Close
			Music.choose("[Seek]");
			PelvaZoPhone.waitShown("Seek\n>Position ----------\n[Go]\n[|close]");
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Now playing\nQuiet Machines\n");

			// back to the songs, home; Shuffle all plays all three
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Songs\n");
			PelvaZoPhone.press(ButtonName.SOFT2);
			Music.choose("Shuffle all");
			PelvaZoPhone.waitShown("Now playing\n");
			assertEquals(3, player.hasTracks() ? Bootstrap.getSession().getPlaylist().size() : 0);
		} finally {
			service.stop();
		}
	}
}
