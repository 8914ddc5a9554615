package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.shown;
import static testkit.Phone.press;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.device.impl.ButtonName;

import com.pelvazo.PelvaZoPhone;
import com.pelvazo.WithService;

/** PelvaZo started up to its home menu, the service running. */
public abstract class AtHome extends WithService {

	protected MIDlet midlet;

	@Before
	public void startAtHome() throws Exception {
		midlet = PelvaZoPhone.start();
		PelvaZoPhone.toHome();
	}

	/** The lines joined by spaces. */
	static String flat(String shown) {
		return shown.replace('\n', ' ');
	}

	/** Presses the soft key labelled Back. */
	static void back() {
		press(shown().endsWith("|Back]") ? ButtonName.SOFT2 : ButtonName.SOFT1);
	}

	/** Puts Paper Boats into the library and plays it. */
	static void play() {
		PelvaZoPhone.addTrack("The Lanterns", "Harbour Lights", "Paper Boats");
		choose("Songs");
		choose("Paper Boats");
		PelvaZoPhone.waitShown("Now playing\nPaper Boats");
	}
}
