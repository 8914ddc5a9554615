package com.pelvazo;

import java.net.BindException;

import javax.microedition.midlet.MIDlet;

import org.microemu.device.impl.ButtonName;

import javax.microedition.lcdui.TextBox;

import com.pelvazo.library.Track;
import com.pelvazo.metadata.LibraryScanJob;
import com.pelvazo.startup.Bootstrap;

import gui.core.base.display.StartupListener;
import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import stub.pelvazo.PelvaZoService;
import testkit.Phone;

/** PelvaZo in headless MicroEmulator (through testkit.Phone). */
public final class PelvaZoPhone {

	private PelvaZoPhone() {
	}

	public static MIDlet start() {
		return Phone.start("com.pelvazo.midlet.PelvaZoMIDlet");
	}

	/** The service stand-in, waiting while another test run holds its port. */
	public static PelvaZoService startService() throws Exception {
		for (int i = 0;; i++) {
			try {
				return PelvaZoService.start();
			} catch (BindException e) {
				if (i == 360) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** The text the canvas shows now, then "[left|right]" soft keys; "" before the canvas is up. */
	public static String shown() {
		StartupListener canvas = UiManager.getCanvas();
		if (canvas == null) {
			return "";
		}
		Phone.screen();
		return canvas.toString();
	}

	/** Waits until the canvas shows the text (lines joined or not); answers all it shows. */
	public static String waitShown(final String part) {
		try {
			return Phone.waitFor(() -> {
				String s = shown();
				return s.contains(part) || s.replace('\n', ' ').contains(part) ? s : null;
			});
		} catch (AssertionError e) {
			throw new AssertionError("never shown: " + part + "\nshown:\n" + shown());
		}
	}

	public static String topFrame() {
		Object h = UiManager.getController().getActive();
		return h == null ? null : h.getClass().getSimpleName();
	}

	/** The frame that showed the current view (under any popup). */
	public static String viewOwner() {
		View v = UiManager.current();
		return v == null || v.owner == null ? null : v.owner.getClass().getSimpleName();
	}

	/** After start with the service running: OK on the alerts until the home menu shows. */
	public static void toHome() {
		Phone.waitFor(() -> {
			if (atHome()) {
				Phone.pause(700);
				return atHome();
			}
			String s = shown();
			if (s.endsWith("[OK|]")) {
				Phone.press(ButtonName.SOFT1);
			}
			return false;
		});
	}

	private static boolean atHome() {
		return UiManager.topPopup() == null && "HomeScreen".equals(viewOwner()) && shown().endsWith("[Player|Exit]")
				&& Bootstrap.getConfig().get("lastscan.timestamp") != null && !LibraryScanJob.isScanning();
	}

	/** In the text box a text field opened: the text, then OK. */
	public static void type(final String text) {
		Phone.waitFor(() -> Phone.current() instanceof TextBox);
		((TextBox) Phone.current()).setString(text);
		Phone.press(ButtonName.SOFT2); // OK
		Phone.waitFor(() -> Phone.current() instanceof StartupListener);
	}

	/** Puts a track (no file) into the library as the scan does. */
	public static Track addTrack(String artist, String album, String title) {
		Track t = track(artist, album, title);
		t.url = "file:///c/" + title + ".wav";
		t.path = "/c/" + title + ".wav";
		Bootstrap.getSession().addTrack(t);
		Bootstrap.getSession().sortAndReindex();
		return t;
	}

	public static Track track(String artist, String album, String title) {
		Track t = new Track();
		t.artist = artist;
		t.album = album;
		t.title = title;
		return t;
	}

	/** Moves the focus to the row holding the label, then SELECT. */
	public static void choose(String label) {
		for (int i = 0; i < 60; i++) {
			for (String line : shown().split("\n")) {
				if (line.startsWith(">") && line.contains(label)) {
					Phone.press(ButtonName.SELECT);
					return;
				}
			}
			Phone.press(i < 30 ? ButtonName.DOWN : ButtonName.UP);
		}
		throw new AssertionError("no row " + label + " in\n" + shown());
	}
}
