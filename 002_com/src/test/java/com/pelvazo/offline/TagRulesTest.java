package com.pelvazo.offline;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.pelvazo.library.Track;
import com.pelvazo.metadata.Id3Reader;
import com.pelvazo.metadata.MetadataParser;
import com.pelvazo.offline.Music.Bytes;

/** The tag rules the scan rests on: ID3 v1.1, v2.3, v2.4 and the ASF header. */
public class TagRulesTest {

	static String id3(byte[] file) throws Throwable {
		return tags(new Id3Reader().read(new ByteArrayInputStream(file), file.length, new Track()));
	}

	static String tags(Track t) {
		return t.title + "/" + t.artist + "/" + t.album + "/" + t.trackNo;
	}

	@Test
	public void id3v1AtTheEndOfTheFileAndNoTagAtAll() throws Throwable {
		assertEquals("Quiet Machines/Mara Quill/Glass Orchard/2", id3(Music.mp3v1("Quiet Machines", "Mara Quill", "Glass Orchard", 2)));
		assertEquals("null/null/null/-1", id3(new byte[400]));
	}

	/** Padding between frames: the frames after it are read. */
	@Test
	public void id3v23ReadsEveryFrameAfterPaddingBetweenFrames() throws Throwable {
		Bytes tag = new Bytes().add(Music.frame(3, "TIT2", Music.text("Paper Boats"))).add(new byte[20])
				.add(Music.frame(3, "TPE1", Music.text("The Lanterns"))).add(Music.frame(3, "TALB", Music.text("Harbour Lights")))
				.add(Music.frame(3, "TRCK", Music.text("1/12")));
		byte[] file = new Bytes().add("ID3").add(3, 0, 0).add(Music.syncsafe(tag.size())).add(tag.bytes()).add(new byte[64]).bytes();
		assertEquals("Paper Boats/The Lanterns/Harbour Lights/1", id3(file));
	}

	/** v2.4: syncsafe frame sizes, UTF-16BE text (no byte order mark); a tag of 16 KB or more ends where its size says. */
	@Test
	public void id3v24SyncsafeFrameSizesUtf16BeAndALargeTag() throws Throwable {
		byte[] utf16be = new Bytes().add(2).add("Glass Orchard".getBytes(StandardCharsets.UTF_16BE)).bytes();
		Bytes tag = new Bytes().add(Music.frame(4, "COMM", new byte[200])).add(Music.frame(4, "TIT2", Music.text("Orchard of Glass")))
				.add(Music.frame(4, "TPE1", Music.text("Mara Quill"))).add(Music.frame(4, "TALB", utf16be))
				.add(new byte[17000]);
		byte[] file = new Bytes().add("ID3").add(4, 0, 0).add(Music.syncsafe(tag.size())).add(tag.bytes())
				.add(Music.frame(4, "TIT2", Music.text("not a tag"))).add(new byte[64]).bytes();
		assertEquals("Orchard of Glass/Mara Quill/Glass Orchard/-1", id3(file));
	}

	/** Objects before the content description skipped by size; a DWORD track number. */
	@Test
	public void asfHeaderTitleAuthorAlbumTrackNumberAndANonAsfFile() throws Throwable {
		byte[] wma = Music.wma("Nordlys over Havet", "Nordlys", "Vinterhavn", 7);
		assertEquals("Nordlys over Havet/Nordlys/Vinterhavn/7",
				tags(new MetadataParser().read(new ByteArrayInputStream(wma), wma.length, new Track())));
		// a buffered stream skips no further than its buffer at a time
		assertEquals("Nordlys over Havet/Nordlys/Vinterhavn/7",
				tags(new MetadataParser().read(new BufferedInputStream(new ByteArrayInputStream(wma), 64), wma.length, new Track())));
		Track sample = new Track();
		assertSame(sample, new MetadataParser().read(new ByteArrayInputStream(new byte[100]), 100, sample));
		assertNull(sample.title);
	}
}
