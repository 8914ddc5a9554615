package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.shown;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.microemu.cldc.file.FileSystem;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.screens.HomeScreen;
import com.pelvazo.startup.Bootstrap;

import kit.ui.core.display.UiManager;

/** File roots c/ and e/ with small audio files written here; the way home. */
public final class Music {

	static File fsRoot;

	private Music() {
	}

	public static void fileRoots() throws IOException {
		fsRoot = Files.createTempDirectory("fsroot").toFile();
		new File(fsRoot, "c/music").mkdirs();
		new File(fsRoot, "e").mkdirs();
		new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", fsRoot.getPath()));
	}

	public static void put(String path, byte[] data) throws IOException {
		File f = new File(fsRoot, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** Starts PelvaZo (service running), OK up to the home menu, the scan result shown. */
	static void toHome(String scanResult) {
		PelvaZoPhone.start();
		waitShown("Your operator may charge");
		press(SOFT1);
		waitShown("will now search");
		press(SOFT1);
		waitShown(scanResult);
		press(SOFT1);
		waitShown("[Player|Exit]");
	}

	/** Moves the focus to the row that starts with the label, then selects it. */
	static void choose(String label) {
		focus(label);
		press(SELECT);
	}

	/** Moves the focus to the row that starts with the label. */
	static void focus(String label) {
		for (int i = 0; i < 40; i++) {
			String s = shown();
			if (s.startsWith(">" + label) || s.contains("\n>" + label)) {
				return;
			}
			int focus = s.indexOf("\n>");
			int row = s.indexOf("\n" + label);
			press(row >= 0 && row < focus ? UP : DOWN);
		}
		throw new AssertionError("no row " + label + " in\n" + shown());
	}

	/** The start path again as after a restart: a new empty session, start-up checks to do. */
	static void nextStart() throws Exception {
		Bootstrap.setSession(new LibraryManager());
		Field done = HomeScreen.class.getDeclaredField("startupDone");
		done.setAccessible(true);
		done.setBoolean(null, false);
		UiManager.getController().dispatch("startup.check", null);
	}

	/** An ID3v2 tag (v3 or v4) of text frames {id, text}..., padding, a little MPEG audio. */
	static byte[] mp3(int version, int padding, String... frames) {
		Bytes tag = new Bytes();
		for (int i = 0; i < frames.length; i += 2) {
			tag.add(frame(version, frames[i], text(frames[i + 1])));
		}
		tag.add(new byte[padding]);
		return new Bytes().add("ID3").add(version, 0, 0).add(syncsafe(tag.size())).add(tag.bytes())
				.add(0xFF, 0xFB, 0x90, 0x00).add(new byte[64]).bytes();
	}

	static byte[] frame(int version, String id, byte[] data) {
		int n = data.length;
		byte[] size = version > 3 ? syncsafe(n) : new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
		return new Bytes().add(id).add(size).add(0, 0).add(data).bytes();
	}

	static byte[] text(String s) {
		return new Bytes().add(0).add(s).bytes();
	}

	static byte[] syncsafe(int n) {
		return new byte[] {(byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F), (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)};
	}

	/** Audio, then an ID3v1.1 tag. */
	static byte[] mp3v1(String title, String artist, String album, int trackNo) {
		return new Bytes().add(0xFF, 0xFB, 0x90, 0x00).add(new byte[300]).add("TAG").add(field(title, 30))
				.add(field(artist, 30)).add(field(album, 30)).add("2009").add(new byte[28]).add(0, trackNo, 12).bytes();
	}

	private static byte[] field(String s, int n) {
		byte[] b = new byte[n];
		System.arraycopy(s.getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, s.length());
		return b;
	}

	/** An ASF header: file properties, content description, extended content description. */
	static byte[] wma(String title, String author, String album, int trackNo) {
		Bytes props = new Bytes().add(new byte[80]);
		Bytes cd = new Bytes();
		byte[] t = utf16(title), a = utf16(author), c = utf16("(c) 2009"), d = utf16("a description"), r = utf16("");
		cd.add(le(t.length, 2)).add(le(a.length, 2)).add(le(c.length, 2)).add(le(d.length, 2)).add(le(r.length, 2));
		cd.add(t).add(a).add(c).add(d).add(r);
		byte[] name = utf16("WM/AlbumTitle"), value = utf16(album), tn = utf16("WM/TrackNumber");
		Bytes ext = new Bytes().add(le(2, 2));
		ext.add(le(name.length, 2)).add(name).add(le(0, 2)).add(le(value.length, 2)).add(value);
		ext.add(le(tn.length, 2)).add(tn).add(le(3, 2)).add(le(4, 2)).add(le(trackNo, 4));
		Bytes objects = new Bytes().add(object("8CABDCA1A94711CF8EE400C00C205365", props))
				.add(object("75B22633668E11CFA6D900AA0062CE6C", cd)).add(object("D2D0A440E30711D297F000A0C95EA850", ext));
		return new Bytes().add(guid("75B22630668E11CFA6D900AA0062CE6C")).add(le(30 + objects.size(), 8)).add(le(3, 4))
				.add(1, 2).add(objects.bytes()).add(new byte[100]).bytes();
	}

	private static byte[] object(String guid, Bytes body) {
		return new Bytes().add(guid(guid)).add(le(24 + body.size(), 8)).add(body.bytes()).bytes();
	}

	/** A GUID as ASF stores it: the first three groups little-endian. */
	private static byte[] guid(String hex) {
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new byte[] {b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]};
	}

	private static byte[] utf16(String s) {
		return s.isEmpty() ? new byte[0] : (s + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	private static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	/** A WAV of silence: 16-bit mono PCM at 8 kHz. */
	public static byte[] wav(int seconds) {
		int n = seconds * 16000;
		return new Bytes().add("RIFF").add(le(36 + n, 4)).add("WAVEfmt ").add(le(16, 4)).add(le(1, 2)).add(le(1, 2))
				.add(le(8000, 4)).add(le(16000, 4)).add(le(2, 2)).add(le(16, 2)).add("data").add(le(n, 4))
				.add(new byte[n]).bytes();
	}

	static final class Bytes {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bytes add(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		Bytes add(String s) {
			return add(s.getBytes(StandardCharsets.ISO_8859_1));
		}

		Bytes add(int... b) {
			for (int x : b) {
				out.write(x);
			}
			return this;
		}

		int size() {
			return out.size();
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
