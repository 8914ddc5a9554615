import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;

import stub.sync.SyncServer;

/** The media of the selection: the roots that exist on the phone, their files uploaded once. */
public class MediaSyncTest {

	static File fs = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	@BeforeClass
	public static void startPhone() throws Exception {
		SyncServer.start();
		SyncJobsTest.startPhone();
		write("c/Videos/clip.3gp", 5000);
		write("e/Images/photo.jpg", 300);
		write("c/Sounds/ring.mid", 40);
		new File(fs, "e/Music").mkdirs();
	}

	static void write(String path, int size) throws Exception {
		File file = new File(fs, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
	}

	@AfterClass
	public static void clean() {
		for (String path : new String[] { "c/Videos/clip.3gp", "c/Videos", "e/Images/photo.jpg", "e/Images",
				"c/Sounds/ring.mid", "c/Sounds", "e/Music" }) {
			new File(fs, path).delete();
		}
		SyncServer.stop();
	}

	@Test
	public void theRootsThatExistAreListed() {
		MediaRootsList roots = new MediaRootsList("", "");
		assertEquals("[file:///c/Videos/]", roots.listVideoRoots().toString());
		assertEquals("[file:///c/Sounds/, file:///e/Music/]", roots.listSoundRoots().toString());
		assertEquals("[file:///e/Images/]", roots.listImageRoots().toString());
	}

	@Test
	public void theSelectedMediaAreUploadedOnce() throws Exception {
		PackedNibbles.packedValue = PackedNibbles.encodeSelection(0, 1 | 0x40 | 0x100);
		String result = SyncJobsTest.sync("0509990000", "Gh");
		assertTrue(result, result.contains("2 of 2 media files uploaded"));
		assertEquals(5000, SyncServer.fileSize("0509990000", "clip.3gp"));
		assertEquals(300, SyncServer.fileSize("0509990000", "photo.jpg"));
		assertEquals(-1, SyncServer.fileSize("0509990000", "ring.mid"));
		result = SyncJobsTest.sync("0509990000", "Gh");
		assertTrue(result, result.contains("0 of 2 media files uploaded"));
		PackedNibbles.packedValue = 0;
	}

	@Test
	public void theSelectionKeepsWhatItWasGiven() {
		long all = PackedNibbles.defaultPacked();
		assertEquals(1 | 2 | 4 | 0x40 | 0x80 | 0x100, PackedNibbles.decodeFlags(all));
		assertEquals(2 | 0x80, PackedNibbles.decodeFlags(PackedNibbles.encodeSelection(0, 2 | 0x80)));
		Settings.featureMask = 4;
		assertEquals(1 | 4, PackedNibbles.decodeFlags(PackedNibbles.encodeSelection(0, 1 | 4 | 0x100)));
		Settings.featureMask = 2;
		assertEquals(0x40, PackedNibbles.decodeFlags(PackedNibbles.encodeSelection(0, 1 | 0x40)));
		Settings.featureMask = 0;
	}
}
