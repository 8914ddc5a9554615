package com.pelvazo.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.Track;
import com.pelvazo.model.ListCursor;
import com.pelvazo.offline.Music;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/** Issue 6, jobs 2 to 5 in the player (silent WAVs on ClockSound). */
public class PlayerOnlineTest {

	static PelvaZoService service;
	static Track paperBoats, keeper, rain;

	@BeforeClass
	public static void playerAtHome() throws Exception {
		ClockSound.install();
		Music.fileRoots();
		service = PelvaZoPhone.startService();
		PelvaZoPhone.start();
		PelvaZoPhone.toHome();
		paperBoats = song("The Lanterns", "Harbour Lights", "Paper Boats");
		keeper = song("The Lanterns", "Harbour Lights", "Lighthouse Keeper");
		rain = song("The Lanterns", "unknown", "Rain on the Radio");
		// ids with characters that need encoding in a URL
		Bootstrap.getConfig().put("ownerId", Bootstrap.getOwnerId() + "+a&b", false);
		Bootstrap.getConfig().put("device.id", "pz 1+2", false);
		PelvaZoPhone.choose("Songs");
	}

	@AfterClass
	public static void stop() {
		service.stop();
	}

	/** Job 2: the current line follows the play; translated. */
	@Test
	public void lyricsLineFollowsThePlayThenTranslates() {
		play("Paper Boats");
		PelvaZoPhone.waitShown("Fold the morning into paper boats");
		PelvaZoPhone.waitShown("Send them down the harbour light");
		menu("Translate lyrics");
		PelvaZoPhone.waitShown(Bootstrap.getMessage("translate.notice").substring(0, 20));
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("default\n");
		PelvaZoPhone.choose("Spanish");
		PelvaZoPhone.waitShown("Cada vela una carta a casa");
		assertEquals("Every sail a letter home", Bootstrap.getMusicStore().getLyrics().rows[2][2]);
	}

	/** Job 3: manual sync, resync, the upload; the next fetch answers it. */
	@Test
	public void manualSyncIsUploadedAndFetchedBack() {
		play("Rain on the Radio");
		PelvaZoPhone.waitShown("\n[Play/Pause]");
		menu("Sync lyrics");
		PelvaZoPhone.choose("[Next line]");
		PelvaZoPhone.waitShown("Rain on the radio, static in the rain");
		Phone.pause(1500);
		menu("Sync again");
		PelvaZoPhone.choose("[Next line]");
		for (String line : new String[] {"Turn the dial slowly", "Every station fading"}) {
			Phone.pause(700);
			PelvaZoPhone.press(ButtonName.SELECT);
			PelvaZoPhone.waitShown(line);
		}
		final List<Map<String, String>> posts = Phone.waitFor(new Callable<List<Map<String, String>>>() {
			public List<Map<String, String>> call() {
				return service.received("set_lyrics").isEmpty() ? null : service.received("set_lyrics");
			}
		});
		Map<String, String> post = posts.get(0);
		assertEquals(Bootstrap.getOwnerId(), post.get("user"));
		assertEquals("pz 1+2", post.get("device"));
		String[] sent = post.get("TUNELYRICS").split("<br>\n");
		assertEquals(3, sent.length);
		assertTrue(sent[0], sent[0].matches("\\[([0-9]|[1-9][0-9]{1,2})\\] Rain on the radio, static in the rain"));

		// fetched again: the lines have the posted times
		menu("Translate lyrics");
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("Spanish\n");
		PelvaZoPhone.choose("default");
		ListCursor lyrics = Phone.waitFor(new Callable<ListCursor>() {
			public ListCursor call() {
				ListCursor l = Bootstrap.getMusicStore().getLyrics();
				return l != null && l.page == 2 ? l : null;
			}
		});
		for (int i = 0; i < 3; i++) {
			assertTrue(sent[i], sent[i].startsWith("[" + lyrics.rows[i][0] + "] " + lyrics.rows[i][1]));
		}
	}

	/** Job 4: the album art fetched (also for an unknown album), cached, shown. */
	@Test
	public void albumArtIsFetchedCachedAndShown() throws Exception {
		rain.artwork = keeper.artwork = paperBoats.artwork = null;
		play("Rain on the Radio");
		PelvaZoPhone.waitShown("\n[image 32x32]\n");
		play("Lighthouse Keeper");
		PelvaZoPhone.waitShown("\n[image 32x32]\n");
		byte[] png = OnlineRulesTest.read(new URL("http://127.0.0.1:8790/art/1.png").openStream());
		assertArrayEquals(png, Phone.waitFor(new Callable<byte[]>() {
			public byte[] call() {
				return Bootstrap.getCachedAlbumArt("The Lanterns", "Harbour Lights");
			}
		}));
		// the same album again, the service's art unreachable: shown from the cache
		String url = Bootstrap.getConfig().get("service.url.get_albumart");
		Bootstrap.getConfig().put("service.url.get_albumart", "http://127.0.0.1:9/none", false);
		try {
			play("Paper Boats");
			PelvaZoPhone.waitShown("\n[image 32x32]\n");
		} finally {
			Bootstrap.getConfig().put("service.url.get_albumart", url, false);
		}
	}

	/** Job 5: an ad for the track; a click opens its URL and is reported. */
	@Test
	public void adIsShownAndItsClickOpensTheUrlAndIsReported() {
		play("Rain on the Radio");
		PelvaZoPhone.waitShown("Ad: Hear The Lanterns live: tickets at PelvaZo");
		PelvaZoPhone.choose("Ad: Hear");
		Map<String, String> click = Phone.waitFor(new Callable<Map<String, String>>() {
			public Map<String, String> call() {
				return service.received("ad_click").isEmpty() ? null : service.received("ad_click").get(0);
			}
		});
		assertEquals("http://127.0.0.1:8790/ad_landing", Phone.requests.get(Phone.requests.size() - 1));
		assertEquals(Bootstrap.getOwnerId() + "|pz 1+2", click.get("userId") + "|" + click.get("device"));
		assertEquals("pelvazo-house", click.get("ad"));
		assertEquals("null|The Lanterns|Rain on the Radio|true",
				click.get("album") + "|" + click.get("artist") + "|" + click.get("title") + "|" + click.get("lyrics"));
	}

	/** From the song list or the player: plays the song chosen in the song list. */
	static void play(String title) {
		if ("PlayerScreen".equals(PelvaZoPhone.topFrame())) {
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Songs");
		}
		PelvaZoPhone.choose(title);
		PelvaZoPhone.waitShown("Now playing\n" + title + "\n");
	}

	/** Opens the player's Options menu and picks the item. */
	static void menu(String item) {
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.choose(item);
	}

	/** A 20 s silent WAV on the phone, put into the library as the scan does. */
	static Track song(String artist, String album, String title) throws Exception {
		Music.put("c/" + title + ".wav", Music.wav(20));
		return PelvaZoPhone.addTrack(artist, album, title);
	}
}
