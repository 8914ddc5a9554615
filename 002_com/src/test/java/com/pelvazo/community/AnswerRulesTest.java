package com.pelvazo.community;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.*;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.Track;
import com.pelvazo.metadata.*;
import com.sun.net.httpserver.HttpServer;

import app.error.AppException;
import app.job.AbstractJobHandler;
import stub.pelvazo.PelvaZoService;

/** Issue 7's rules: each parser on an empty, malformed or row-less answer (a server of one fixed body). */
public class AnswerRulesTest {

	private static volatile String answer;
	private static HttpServer server;

	@BeforeClass
	public static void startThenAnswerFixedBodies() throws Exception {
		PelvaZoService service = PelvaZoPhone.startService();
		PelvaZoPhone.start();
		PelvaZoPhone.toHome();
		service.stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8790), 0);
		server.createContext("/", x -> {
			byte[] b = answer.getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Rows found by each job (a posting: 1), -1 where it failed. */
	private static String rows() {
		Track t = PelvaZoPhone.track("The Lanterns", null, "Paper Boats");
		AbstractJobHandler[] jobs = {new LyricsSearchTask("boats"), new SongSearch(1, "The Lanterns", null, null),
				new MusicChartsFetcher("songs", 30, null, null),
				new CountryListTask(), new RegionListTask(), new ShoutwallPoster(t, "hi")};
		StringBuilder b = new StringBuilder();
		for (AbstractJobHandler job : jobs) {
			int n;
			try {
				job.attach(null);
				n = job instanceof LyricsSearchTask ? ((LyricsSearchTask) job).getResults().length
						: job instanceof SongSearch ? ((SongSearch) job).getResults().length
						: job instanceof MusicChartsFetcher ? ((MusicChartsFetcher) job).getCharts().length
						: job instanceof CountryListTask ? ((CountryListTask) job).getCountries().length
						: job instanceof RegionListTask ? ((RegionListTask) job).getRegions().length
						: ((ShoutwallPoster) job).hasMessage() ? 1 : 0;
			} catch (AppException e) {
				n = -1;
			}
			b.append(n).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void emptyAndMalformedAnswersAreErrors() {
		answer = "";
		assertEquals("-1 -1 -1 -1 -1 -1", rows());
		answer = "<results><result><artist>A</title></result></results>";
		assertEquals("-1 -1 -1 -1 -1 -1", rows());
	}

	@Test
	public void answersWithoutRowsAreEmptyResults() {
		answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response/>";
		assertEquals("0 0 0 0 0 0", rows());
	}

	@Test
	public void incompleteRowsAndFieldsOutsideRows() {
		// a lyrics result lacking artist, title or full line is left out
		String blank = "<result><artist>A</artist><title>T</title><full_line> </full_line></result>";
		String full = "<result><artist>A</artist><title>T</title><full_line>L</full_line></result>";
		answer = "<x>" + blank + full + "<song/><country/><region/><messageId>7</messageId></x>";
		assertEquals("1 2 1 1 1 1", rows());
		// a field outside any row: the searches and the country and region lists fail
		answer = "<x><artist>A</artist><title>T</title><code>US</code><name>N</name></x>";
		assertEquals("-1 -1 0 -1 -1 0", rows());
	}
}
