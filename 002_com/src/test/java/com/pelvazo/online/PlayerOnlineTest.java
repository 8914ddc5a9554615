package com.pelvazo.online;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.*;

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
		choose("Songs");
	}

	@AfterClass
	public static void stop() {
		service.stop();
	}

	/** Job 2: the current line follows the play; translated. */
	@Test
	public void lyricsLineFollowsThePlayThenTranslates() {
		play("Paper Boats");
		waitShown("Fold the morning into paper boats");
		waitShown("Send them down the harbour light");
		menu("Translate lyrics");
		waitShown(Bootstrap.getMessage("translate.notice").substring(0, 20));
		press(SOFT1);
		waitShown("default\n");
		choose("Spanish");
		waitShown("Cada vela una carta a casa");
		assertEquals("Every sail a letter home", Bootstrap.getMusicStore().getLyrics().rows[2][2]);
	}

	/** Job 3: manual sync, resync, the upload; the next fetch answers it. */
	@Test
	public void manualSyncIsUploadedAndFetchedBack() {
		play("Rain on the Radio");
		waitShown("\n[Play/Pause]");
		menu("Sync lyrics");
		choose("[Next line]");
		waitShown("Rain on the radio, static in the rain");
		Phone.pause(1500);
		menu("Sync again");
		choose("[Next line]");
		for (String line : new String[] {"Turn the dial slowly", "Every station fading"}) {
			Phone.pause(700);
			press(SELECT);
			waitShown(line);
		}
		List<Map<String, String>> posts = Phone.waitFor(
				() -> service.received("set_lyrics").isEmpty() ? null : service.received("set_lyrics"));
		Map<String, String> post = posts.get(0);
		assertEquals(Bootstrap.getOwnerId(), post.get("user"));
		assertEquals("pz 1+2", post.get("device"));
		String[] sent = post.get("TUNELYRICS").split("<br>\n");
		assertEquals(3, sent.length);
		assertTrue(sent[0], sent[0].matches("\\[([0-9]|[1-9][0-9]{1,2})\\] Rain on the radio, static in the rain"));

		// fetched again: the lines have the posted times
		menu("Translate lyrics");
		press(SOFT1);
		waitShown("Spanish\n");
		choose("default");
		ListCursor lyrics = Phone.waitFor(() -> {
			ListCursor l = Bootstrap.getMusicStore().getLyrics();
			return l != null && l.page == 2 ? l : null;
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
		waitShown("\n[image 32x32]\n");
		play("Lighthouse Keeper");
		waitShown("\n[image 32x32]\n");
		byte[] png = OnlineRulesTest.read(new URL("http://127.0.0.1:8790/art/1.png").openStream());
		assertArrayEquals(png, Phone.waitFor(() -> Bootstrap.getCachedAlbumArt("The Lanterns", "Harbour Lights")));
		// the same album, the service unreachable: from the cache
		String url = Bootstrap.getConfig().get("service.url.get_albumart");
		Bootstrap.getConfig().put("service.url.get_albumart", "http://127.0.0.1:9/none", false);
		try {
			play("Paper Boats");
			waitShown("\n[image 32x32]\n");
		} finally {
			Bootstrap.getConfig().put("service.url.get_albumart", url, false);
		}
	}

	/** Job 5: an ad for the track; a click opens its URL and is reported. */
	@Test
	public void adIsShownAndItsClickOpensTheUrlAndIsReported() {
		play("Rain on the Radio");
		waitShown("Ad: Hear The Lanterns live: tickets at PelvaZo");
		choose("Ad: Hear");
		Map<String, String> click = Phone.waitFor(
				() -> service.received("ad_click").isEmpty() ? null : service.received("ad_click").get(0));
		assertEquals("http://127.0.0.1:8790/ad_landing", Phone.requests.get(Phone.requests.size() - 1));
		assertEquals(Bootstrap.getOwnerId() + "|pz 1+2", click.get("userId") + "|" + click.get("device"));
		assertEquals("pelvazo-house", click.get("ad"));
		assertEquals("null|The Lanterns|Rain on the Radio|true",
				click.get("album") + "|" + click.get("artist") + "|" + click.get("title") + "|" + click.get("lyrics"));
	}

	/** From the song list or the player: plays the song. */
	static void play(String title) {
		if ("PlayerScreen".equals(PelvaZoPhone.topFrame())) {
			press(SOFT2);
			waitShown("Songs");
		}
		choose(title);
		waitShown("Now playing\n" + title + "\n");
	}

	/** Opens the player's Options menu and picks the item. */
	static void menu(String item) {
		press(SOFT1);
		choose(item);
	}

	/** A 20 s silent WAV on the phone, put into the library as the scan does. */
	static Track song(String artist, String album, String title) throws Exception {
		Music.put("c/" + title + ".wav", Music.wav(20));
		return PelvaZoPhone.addTrack(artist, album, title);
	}
}
