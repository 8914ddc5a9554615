package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.press;
import static com.pelvazo.PelvaZoPhone.shown;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;

import stub.pelvazo.PelvaZoService;

/** The service in-process, PelvaZo started up to its home menu. */
public abstract class AtHome {

	protected PelvaZoService service;
	protected MIDlet midlet;

	@Before
	public void startAtHome() throws Exception {
		service = PelvaZoPhone.startService();
		midlet = PelvaZoPhone.start();
		PelvaZoPhone.toHome();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	/** The shown text with its wrapped lines joined by spaces. */
	static String flat(String shown) {
		return shown.replace('\n', ' ');
	}

	/** Presses the soft key labelled Back. */
	static void back() {
		press(shown().endsWith("|Back]") ? ButtonName.SOFT2 : ButtonName.SOFT1);
	}

	/** Puts the track into the library, then plays it from the home menu's song list. */
	static void play(String artist, String album, String title) {
		PelvaZoPhone.addTrack(artist, album, title);
		PelvaZoPhone.choose("Songs");
		PelvaZoPhone.choose(title);
		PelvaZoPhone.waitShown("Now playing\n" + title);
	}
}
