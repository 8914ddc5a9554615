package com.pelvazo.offline;

import static com.pelvazo.PelvaZoPhone.topFrame;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static testkit.Phone.press;
import static testkit.Phone.screen;
import static testkit.Phone.waitFor;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.WithService;

/** Issue 5, job 6: About and Help (scrolled). */
public class AboutHelpTest extends WithService {

	@Test
	public void aboutAndHelpThenBack() throws Exception {
		Music.fileRoots();
		Music.toHome("no music was found");
		Music.choose("About");
		assertEquals("About MIDlet suite Mobile and desktop apps maintainers Version: 1.0.0 [Back|]",
				waitShown("About\n").replace('\n', ' '));
		assertEquals("AboutScreen", topFrame());
		press(ButtonName.SOFT1);
		waitShown(">About\nExit\n[Player|Exit]");
		assertEquals("HomeScreen", topFrame());

		// Help is taller than the screen: DOWN scrolls it, UP scrolls back
		Music.choose("Help");
		waitShown("Help\nSearch for music:");
		int[] top = pixels();
		press(ButtonName.DOWN, ButtonName.DOWN, ButtonName.DOWN);
		waitFor(() -> !Arrays.equals(top, pixels()));
		press(ButtonName.UP, ButtonName.UP, ButtonName.UP);
		waitFor(() -> Arrays.equals(top, pixels()));
		press(ButtonName.SOFT1);
		waitShown(">Help\nAbout\n");
		assertEquals("HomeScreen", topFrame());
	}

	private static int[] pixels() {
		BufferedImage i = screen();
		return i.getRGB(0, 0, i.getWidth(), i.getHeight(), null, 0, i.getWidth());
	}
}
