package com.pelvazo.online;

import static com.pelvazo.PelvaZoPhone.track;
import static org.junit.Assert.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.*;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.metadata.*;
import com.pelvazo.model.ListCursor;
import com.pelvazo.model.TrackInfo;
import com.pelvazo.player.LanguageItem;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;
import com.sun.net.httpserver.HttpServer;

import app.error.AppException;
import app.error.ResourceException;
import app.net.HttpProtocol;
import config.Config;
import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/** Issue 6's rules: lyrics timing encoding, URL signing, the parsers (a canned server), the error paths. */
public class OnlineRulesTest {

	static PelvaZoService service;
	static HttpServer canned;
	static final Map<String, String> answers = new HashMap<String, String>();
	static final Map<String, String> asked = new HashMap<String, String>();
	static byte[] png;

	@BeforeClass
	public static void start() throws Exception {
		PelvaZoPhone.start();
		Phone.waitFor(() -> Bootstrap.getConfig() != null);
		service = PelvaZoPhone.startService();
		png = read(OnlineRulesTest.class.getResourceAsStream("/stub/pelvazo/art.png"));
		canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		canned.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath().substring(1);
			asked.put(path, ex.getRequestURI().getRawQuery());
			byte[] body = path.equals("img") ? png : answers.get(path).getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		canned.start();
	}

	@AfterClass
	public static void stop() {
		canned.stop(0);
		service.stop();
	}

	@Test
	public void timingsDecodeWhatTheServiceEncodesAndBadLinesDoNotSpoilTheRest() throws Throwable {
		String[][] songs = {{"The Lanterns", "Lighthouse Keeper", "2000 6000 10000 14000"},
				{"The Lanterns", "Rain on the Radio", "-1 -1 -1"}};
		for (String[] song : songs) {
			ListCursor lyrics = fetch(new LyricsFetcher(track(song[0], "unknown", song[1])));
			StringBuilder ms = new StringBuilder();
			for (Object[] row : lyrics.rows) {
				ms.append(ms.length() == 0 ? "" : " ").append(row[0]);
			}
			assertEquals(song[1], song[2], ms.toString());
		}
		// a translation: the original in origText; version, groupId
		ListCursor es = fetch(new LyricsFetcher(track("Mara Quill", "Glass Orchard", "Orchard of Glass"), "es"));
		assertEquals("Camina conmigo por el huerto de cristal", es.rows[0][1]);
		assertEquals("Walk with me through the orchard of glass", es.rows[0][2]);
		assertEquals(1, es.page);
		assertEquals(4, es.selected);

		// a malformed timing gives 0 for its line only; right-to-left words reversed
		ListCursor odd = LyricsFetcher.parseLyrics(("<lyrics><line timing=\"9ab\">bad</line><line timing=\"2690xx42\">ok</line>"
				+ "<line>שלום עולם</line><line>I </line></lyrics>").getBytes("UTF-8"));
		assertEquals(0L, odd.rows[0][0]);
		assertEquals(12345L, odd.rows[1][0]);
		assertEquals("עולם שלום", odd.rows[2][1]);
		assertEquals("I ", odd.rows[3][1]);
	}

	@Test
	public void signedUrlsAreAcceptedAndABadSignatureRefused() throws Throwable {
		UrlBuilder b = new UrlBuilder("http://127.0.0.1:8790/search_lyrics");
		b.addParam("q", "mañana en barcos");
		b.addParam("lang", "es");
		String url = b.buildSignedUrl("pelvazo-local", "s3cr3t-local");
		String q = url.substring(url.indexOf('?') + 1, url.indexOf("&api_sig="));
		assertEquals("q=ma%C3%B1ana%20en%20barcos&lang=es&api_key=pelvazo-local", q);
		StringBuilder md5 = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(("s3cr3t-local" + q).getBytes("UTF-8"))) {
			md5.append(String.format("%02x", x));
		}
		assertTrue(url, url.endsWith("&api_sig=" + md5));
		assertTrue(new String(new HttpProtocol().downloadBytes(url, null), "UTF-8").contains("Dobla la mañana"));
		try {
			new HttpProtocol().downloadBytes(url.replace("barcos", "barco"), null);
			fail("a changed query is refused");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 403"));
		}
		// the wrong secret: the network message
		set("api.secret", "wrong");
		failsWith(Bootstrap.getMessage("network.outage"), new LyricsFetcher(track("Nordlys", null, "Nordlys over Havet")));
	}

	@Test
	public void responseParsers() throws Throwable {
		String base = "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
		// ads: the first <ad>, its image fetched; an unknown album not sent
		answers.put("ad", "<ads><ad ad_provider=\"one\"><url>http://a/1</url><image>" + base + "img</image><text>First</text>"
				+ "<tracking_pixel>http://a/p</tracking_pixel></ad><ad ad_provider=\"two\"><url>http://a/2</url><text>Second</text></ad></ads>");
		set("service.url.ad_fetch", base + "ad");
		AdFetchTask ads = new AdFetchTask(track("Nordlys", "unknown", "Nordlys over Havet"));
		ads.attach(null);
		TrackInfo ad = ads.getAd();
		assertEquals("one|http://a/1|First|[http://a/p]", ad.album + "|" + ad.title + "|" + ad.artist + "|" + ad.tracks);
		assertEquals(32, ad.artwork.getWidth());
		assertTrue(asked.get("ad"), asked.get("ad").startsWith("num=1&artist=Nordlys&title=Nordlys%20over%20Havet&"));
		answers.put("ad", "<ads><ad ad_provider=\"x\"><text>no url</text></ad></ads>");
		failsWith("Failed to parse valid ad from xml", new AdFetchTask(track("Nordlys", null, "x")));

		// album art: the escaped ampersand undone, fetched and cached; none when empty
		answers.put("art", "<albumart><mediumImageUrl>" + base + "img?a=1&amp;#38;b=2</mediumImageUrl></albumart>");
		set("service.url.get_albumart", base + "art");
		AlbumArtFetcher art = new AlbumArtFetcher(track("Nordlys", "Vinterhavn", "x"));
		art.attach(null);
		assertEquals("a=1&b=2", asked.get("img"));
		assertArrayEquals(png, art.getAlbumArt());
		assertArrayEquals(png, Bootstrap.getCachedAlbumArt("Nordlys", "Vinterhavn"));
		answers.put("art", "<albumart><mediumImageUrl></mediumImageUrl></albumart>");
		art = new AlbumArtFetcher(track("Nordlys", "Vinterhavn", "x"));
		art.attach(null);
		assertNull(art.getAlbumArt());

		// languages: "default" first
		answers.put("lang", "<languages><language code=\"es\">Spanish</language><language code=\"fr\">French</language></languages>");
		set("service.url.languages", base + "lang");
		LanguageListTask langs = new LanguageListTask();
		langs.attach(null);
		StringBuilder codes = new StringBuilder();
		for (LanguageItem l : langs.getLanguages()) {
			codes.append(l.getValue("language.code")).append('=').append(l.getValue("language.name")).append(' ');
		}
		assertEquals("default=default es=Spanish fr=French ", codes.toString());

		// registration: the anonymous id trimmed
		answers.put("tmp", "0f1e-77\r\n");
		set("service.url.register_tmp", base + "tmp");
		new RegisterAccountTask().attach(null);
		assertEquals("0f1e-77", Bootstrap.getOwnerId());
		// an account: the password in the request body, not in the URL nor in RMS
		answers.put("user", "<response success=\"true\" uuid=\"5a-01\"/>");
		set("service.url.register_user", base + "user");
		new RegisterAccountTask("lantern3", "l3@example.com", "secret9").attach(null);
		assertEquals("5a-01", Bootstrap.getOwnerId());
		assertFalse(asked.get("user"), asked.get("user").contains("secret9"));
		assertNull(new Config("/app.properties").get("password"));
	}

	@Test
	public void withoutServiceOrPermissionTheJobsGiveTheNetworkMessages() throws Throwable {
		set("service.url.get_lyrics", "http://127.0.0.1:9/get_lyrics");
		set("service.url.get_albumart", "http://127.0.0.1:9/get_albumart");
		set("service.url.register_tmp", "http://127.0.0.1:9/register_tmp");
		String outage = Bootstrap.getMessage("network.outage");
		failsWith(outage, new LyricsFetcher(track("Nordlys", null, "Nordlys over Havet")));
		failsWith(outage, new AlbumArtFetcher(track("Nordlys", null, "Nordlys over Havet")));
		failsWith(outage, new RegisterAccountTask());

		// the phone refuses the network to the MIDlet
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkConnect(String host, int port) {
				if (port == 9) {
					throw new SecurityException("network refused");
				}
			}
		});
		try {
			String refused = Bootstrap.getMessage("network.permissions");
			failsWith(refused, new LyricsFetcher(track("Nordlys", null, "Nordlys over Havet")));
			failsWith(refused, new AlbumArtFetcher(track("Nordlys", null, "Nordlys over Havet")));
			failsWith(refused, new RegisterAccountTask());
		} finally {
			System.setSecurityManager(null);
		}
	}

	static final Map<String, String> changed = new HashMap<String, String>();

	/** A setting for this test only (not persisted). */
	static void set(String key, String value) {
		if (!changed.containsKey(key)) {
			changed.put(key, Bootstrap.getConfig().get(key));
		}
		Bootstrap.getConfig().put(key, value, false);
	}

	@After
	public void restoreSettings() {
		for (Map.Entry<String, String> e : changed.entrySet()) {
			Bootstrap.getConfig().put(e.getKey(), e.getValue(), false);
		}
		changed.clear();
	}

	static ListCursor fetch(LyricsFetcher f) throws Throwable {
		f.attach(null);
		return f.getLyrics();
	}

	static void failsWith(String message, app.job.JobHandler job) {
		try {
			job.attach(null);
			fail("no error: " + message);
		} catch (AppException e) {
			assertEquals(message, e.getMessage());
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}
}
