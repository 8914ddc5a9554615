package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.WithService;
import com.pelvazo.player.TrackPlayer;
import com.pelvazo.startup.Bootstrap;

/** Issue 5, job 4 on a null sound device: play, stop, next, previous, volume, seek, shuffle. */
public class PlayerTest extends WithService {

	@Test
	public void playStopNextPreviousVolumeSeekAndShuffle() throws Exception {
		// ALSA's null device in HOME (the build's, see the pom)
		assertEquals(System.getProperty("user.home"), System.getenv("HOME"));
		Files.write(new File(System.getProperty("user.home"), ".asoundrc").toPath(), "pcm.!default { type null }\n".getBytes());
		Music.fileRoots();
		Music.put("c/music/The Lanterns - Paper Boats.wav", Music.wav(2));
		Music.put("e/orchard.mp3", Music.mp3(3, 0, "TIT2", "Orchard of Glass", "TPE1", "Mara Quill", "TALB", "Glass Orchard"));
		Music.put("e/machines.mp3", Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2));
		Music.toHome("Found 3 tracks");
		TrackPlayer player = Bootstrap.getMusicStore();

		// the WAV plays to its end at once (no clock), then the next song
		Music.choose("Songs");
		waitShown("Songs\n");
		Music.choose("Paper Boats");
		String shown = waitShown("Now playing\nQuiet Machines\nMara Quill\nGlass Orchard\nPos ----------\nPlaying\n");
		assertTrue(shown, !shown.contains("Volume"));
		assertEquals("PlayerScreen", PelvaZoPhone.topFrame());

		// the MP3 gets a silent player: stop
		Music.choose("[Stop]");
		shown = waitShown("Stopped");
		assertTrue(shown, shown.contains("Pos ----------"));

		Music.choose("[Next]");
		waitShown("Now playing\nOrchard of Glass\n");
		Music.choose("[Previous]");
		waitShown("Now playing\nQuiet Machines\n");

		Music.choose("[Vol +]");
		waitShown("\nVolume 60\n");
		Music.choose("[Vol -]");
		waitShown("\nVolume 50\n");

		// seek with no duration: the gauge from 0; Close
		Music.choose("[Seek]");
		waitShown("Seek\n>Position ----------\n[Go]\n[|close]");
		press(SOFT2);
		waitShown("Now playing\nQuiet Machines\n");

		// back to the songs, home; Shuffle all plays all three
		press(SOFT2);
		waitShown("Songs\n");
		press(SOFT2);
		Music.choose("Shuffle all");
		waitShown("Now playing\n");
		assertEquals(3, player.hasTracks() ? Bootstrap.getSession().getPlaylist().size() : 0);
	}
}
