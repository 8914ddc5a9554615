package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7, job 3: top 50 songs; top artists by country and by state. */
public class TopChartsTest extends AtHome {

	@Test
	public void topSongsFollowTheLyricsReadAndTopArtistsByCountryAndState() {
		choose("Community");
		choose("Artist");
		type("Mara Quill");
		choose("Title");
		type("Orchard of Glass");
		choose("[Search]");
		waitShown("Walk with me");
		back();
		choose("Top 50 songs");
		String songs = waitShown("Top 50 songs\n");
		assertTrue(songs, songs.startsWith("Top 50 songs\n>Mara Quill - Orchard of Glass\nThe Lanterns - Paper Boats\n"));

		back();
		choose("Top artists by country");
		String countries = waitShown("Top artists by country\n");
		assertTrue(countries, countries.contains(">United States\nNorway\nUnited Kingdom\n"));
		choose("Norway");
		String norway = waitShown("Top artists\n");
		assertTrue(norway, norway.startsWith("Top artists\n>Nordlys\n["));

		back();
		back();
		choose("Top artists by state");
		waitShown("Top artists by state\n");
		choose("New York");
		String newYork = waitShown("Top artists\n");
		assertTrue(newYork, newYork.startsWith("Top artists\n>Mara Quill\n["));
		choose("Mara Quill");
		waitShown("Albums: Mara Quill\n>Glass Orchard");
	}
}
