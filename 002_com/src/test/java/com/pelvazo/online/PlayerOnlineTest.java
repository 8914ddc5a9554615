package com.pelvazo.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.Track;
import com.pelvazo.model.ListCursor;
import com.pelvazo.startup.Bootstrap;

import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/**
 * Issue 6, jobs 2 to 5 in the player: lyrics and their translation, manual sync and its upload, album art, ads.
 * The songs are silent WAV files on the phone, put into the library as the scan does, played through MicroEmulator's
 * player on a real-time stand-in sound device (ClockSound).
 */
public class PlayerOnlineTest {

	static PelvaZoService service;
	static File root;
	static Track paperBoats, keeper, rain;

	@BeforeClass
	public static void playerAtHome() throws Exception {
		ClockSound.install();
		root = Files.createTempDirectory("fsroot").toFile();
		new File(root, "c").mkdirs();
		new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", root.getPath()));
		service = service();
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

	/** Job 2: the current line follows the play (StatusTimerTask); translated into the language picked from the list. */
	@Test
	public void lyricsLineFollowsThePlayThenTranslates() {
		play("Paper Boats");
		see("Fold the morning into paper boats");
		see("Send them down the harbour light");
		menu("Translate lyrics");
		PelvaZoPhone.waitShown(Bootstrap.getMessage("translate.notice").substring(0, 20));
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.waitShown("default\n");
		PelvaZoPhone.choose("Spanish");
		see("Cada vela una carta a casa");
		assertEquals("Every sail a letter home", Bootstrap.getMusicStore().getLyrics().rows[2][2]);
	}

	/** Job 3: manual sync (start, one line, resync from the top, all lines), the upload, and the next fetch answers it. */
	@Test
	public void manualSyncIsUploadedAndFetchedBack() {
		play("Rain on the Radio");
		PelvaZoPhone.waitShown("\n[Play/Pause]");
		menu("Sync lyrics");
		PelvaZoPhone.choose("[Next line]");
		see("Rain on the radio, static in the rain");
		Phone.pause(1500);
		menu("Sync again");
		PelvaZoPhone.choose("[Next line]");
		for (String line : new String[] {"Turn the dial slowly", "Every station fading"}) {
			Phone.pause(700);
			PelvaZoPhone.press(ButtonName.SELECT);
			see(line);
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

		// fetched again (the original language): the version went up, the lines have the posted times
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

	/** Job 4: the album art is fetched (album unknown: the service finds it by the song), cached, shown. */
	@Test
	public void albumArtIsFetchedCachedAndShown() throws Exception {
		rain.artwork = keeper.artwork = paperBoats.artwork = null;
		play("Rain on the Radio");
		PelvaZoPhone.waitShown("\n[image 32x32]\n");
		play("Lighthouse Keeper");
		PelvaZoPhone.waitShown("\n[image 32x32]\n");
		byte[] png = read(new URL("http://127.0.0.1:8790/art/1.png"));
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

	/** Job 5: the timer fetches an ad for the track; a click opens its URL and reports the click. */
	@Test
	public void adIsShownAndItsClickOpensTheUrlAndIsReported() {
		play("Rain on the Radio");
		see("Ad: Hear The Lanterns live: tickets at PelvaZo");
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

	// ---- fixture

	/** From the song list or the player: plays the song chosen in the song list. */
	static void play(String title) {
		if ("PlayerScreen".equals(PelvaZoPhone.topFrame())) {
			PelvaZoPhone.press(ButtonName.SOFT2);
			PelvaZoPhone.waitShown("Songs");
		}
		PelvaZoPhone.choose(title);
		PelvaZoPhone.waitShown("Now playing\n" + title + "\n");
	}

	/** Waits until the screen shows the text (its lines joined). */
	static void see(final String text) {
		try {
			Phone.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return PelvaZoPhone.shown().replace('\n', ' ').contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("never shown: " + text + "\nshown:\n" + PelvaZoPhone.shown());
		}
	}

	/** Opens the player's Options menu and picks the item. */
	static void menu(String item) {
		PelvaZoPhone.press(ButtonName.SOFT1);
		PelvaZoPhone.choose(item);
	}

	/** A 20 s silent WAV on the phone, put into the library as the scan does. */
	static Track song(String artist, String album, String title) throws Exception {
		Track t = PelvaZoPhone.addTrack(artist, album, title);
		int n = 20 * 16000;
		ByteArrayOutputStream w = new ByteArrayOutputStream();
		w.write("RIFF".getBytes());
		le(w, 36 + n, 4);
		w.write("WAVEfmt ".getBytes());
		le(w, 16, 4);
		le(w, 1, 2);
		le(w, 1, 2);
		le(w, 8000, 4);
		le(w, 16000, 4);
		le(w, 2, 2);
		le(w, 16, 2);
		w.write("data".getBytes());
		le(w, n, 4);
		w.write(new byte[n]);
		Files.write(new File(root, "c/" + title + ".wav").toPath(), w.toByteArray());
		return t;
	}

	private static void le(ByteArrayOutputStream w, int v, int n) {
		for (int i = 0; i < n; i++) {
			w.write(v >> (8 * i));
		}
	}

	static byte[] read(URL url) throws Exception {
		java.io.InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** The service on its port, waiting while another test run holds it. */
	static PelvaZoService service() throws Exception {
		for (int i = 0;; i++) {
			try {
				return PelvaZoService.start();
			} catch (BindException e) {
				if (i == 240) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}
}
