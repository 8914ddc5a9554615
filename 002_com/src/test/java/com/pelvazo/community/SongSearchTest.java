package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7, job 2: search by artist and title, then a song's lyrics. */
public class SongSearchTest extends AtHome {

	@Test
	public void artistAlbumsThenAlbumSongsThenLyricsAndSongsByTitle() {
		choose("Community");
		choose("Artist");
		type("the lanterns");
		choose("[Search]");
		String albums = waitShown("Albums: the lanterns");
		assertTrue(albums, albums.contains(">Harbour Lights\nPaper Weather\n"));

		choose("Harbour Lights");
		String songs = waitShown("Lighthouse Keeper");
		assertTrue(songs, songs.startsWith("Harbour Lights\n>Paper Boats\nLighthouse Keeper\n"));
		choose("Lighthouse Keeper");
		String lyrics = waitShown("Lighthouse Keeper\nThe Lanterns\n");
		assertTrue(lyrics, lyrics.split("\n").length > 4);

		// a title alone: the songs of that title
		back();
		waitShown("Harbour Lights\n");
		back();
		waitShown("Albums");
		back();
		waitShown("Community");
		choose("Artist");
		type("");
		choose("Title");
		type("Quiet");
		choose("[Search]");
		String byTitle = waitShown("Songs: Quiet");
		assertTrue(byTitle, flat(byTitle).contains(">Quiet Machines - Mara Quill"));
	}
}
