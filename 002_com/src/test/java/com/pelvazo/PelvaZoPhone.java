package com.pelvazo;

import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.device.impl.ButtonName;

import javax.microedition.lcdui.TextBox;

import com.pelvazo.library.Track;
import com.pelvazo.metadata.LibraryScanJob;
import com.pelvazo.startup.Bootstrap;

import gui.core.base.display.StartupListener;
import gui.core.base.view.View;
import kit.ui.core.display.UiManager;
import testkit.Phone;

/**
 * PelvaZo run in-process in headless MicroEmulator (through testkit.Phone):
 * start it, press keys, read what the toolkit canvas shows, see which frame
 * is on top of the frame stack.
 */
public final class PelvaZoPhone {

	private PelvaZoPhone() {
	}

	public static MIDlet start() {
		return Phone.start("com.pelvazo.midlet.PelvaZoMIDlet");
	}

	/** The text the canvas shows now (title, rows, popup text, then "[left|right]" soft keys); "" before the canvas is up. */
	public static String shown() {
		StartupListener canvas = UiManager.getCanvas();
		if (canvas == null) {
			return "";
		}
		Phone.screen();
		return canvas.toString();
	}

	/** Waits until the canvas shows the text; answers all it shows. */
	public static String waitShown(final String part) {
		try {
			return Phone.waitFor(new Callable<String>() {
				public String call() {
					String s = shown();
					return s.contains(part) ? s : null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("never shown: " + part + "\nshown:\n" + shown());
		}
	}

	/** The simple class name of the frame on top of the frame stack. */
	public static String topFrame() {
		Object h = UiManager.getController().getActive();
		return h == null ? null : h.getClass().getSimpleName();
	}

	/** The simple class name of the frame that showed the current view (the screen under any popup). */
	public static String viewOwner() {
		View v = UiManager.current();
		return v == null || v.owner == null ? null : v.owner.getClass().getSimpleName();
	}

	public static void press(ButtonName... keys) {
		for (ButtonName key : keys) {
			Phone.press(key);
		}
	}
	/**
	 * After start with the service running: answers the first-start alerts with OK (data usage, first
	 * search, no music found) until the first scan is over and the home menu shows with no popup over it.
	 */
	public static void toHome() {
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (atHome()) {
					Phone.pause(700);
					return atHome();
				}
				String s = shown();
				if (s.endsWith("[OK|]")) {
					Phone.press(ButtonName.SOFT1);
				}
				return false;
			}
		});
	}

	private static boolean atHome() {
		return UiManager.topPopup() == null && "HomeScreen".equals(viewOwner()) && shown().endsWith("[Player|Exit]")
				&& Bootstrap.getConfig().get("lastscan.timestamp") != null && !LibraryScanJob.isScanning();
	}

	/** In the text box a text field opened (SELECT on it): replaces the text and presses OK. */
	public static void type(final String text) {
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.current() instanceof TextBox;
			}
		});
		((TextBox) Phone.current()).setString(text);
		Phone.press(ButtonName.SOFT2); // the device puts OK on the right soft key, Cancel on the left
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.current() instanceof StartupListener;
			}
		});
	}

	/** Puts a track into the library as the scan does (its file does not exist: it plays no sound). */
	public static Track addTrack(String artist, String album, String title) {
		Track t = new Track();
		t.artist = artist;
		t.album = album;
		t.title = title;
		t.url = "file:///c/" + title + ".wav";
		t.path = "/c/" + title + ".wav";
		Bootstrap.getSession().addTrack(t);
		Bootstrap.getSession().sortAndReindex();
		return t;
	}
	/** Moves the focus (DOWN, then UP) to the row or button whose text holds the label, then presses SELECT. */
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
