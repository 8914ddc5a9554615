package com.pelvazo;

import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.device.impl.ButtonName;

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
}
