package testkit;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;

/** A MIDlet in headless MicroEmulator, recording the URLs given to platformRequest. */
public final class Phone {

	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** What platformRequest answers. */
	public static volatile boolean platformAnswer = false;

	private static final DisplayComponent displayComponent = new NoUiDisplayComponent();

	private Phone() {
	}

	/** Starts the MIDlet by its class name and waits until it runs. */
	public static MIDlet start(final String midletClass) {
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				requests.add(url);
				return platformAnswer;
			}
		};
		Common emulator = new Common(context);
		List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "suite.jad", midletClass));
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		return waitFor(() -> {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			return midlet != null && midlet.getClass().getName().equals(midletClass) ? midlet : null;
		});
	}

	/** Polls until the condition answers non-null (or true), up to 10 s. */
	public static <T> T waitFor(Callable<T> condition) {
		long end = System.currentTimeMillis() + 10000;
		Throwable last = null;
		while (System.currentTimeMillis() < end) {
			try {
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			} catch (Throwable e) {
				last = e;
			}
			pause(50);
		}
		throw new AssertionError("timed out waiting" + (last != null ? ": " + last : ""));
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** True once the MIDlet has ended (the launcher has taken its place). */
	public static boolean ended(MIDlet midlet) {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	public static void press(ButtonName... names) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (ButtonName name : names) {
			J2SEButton button = button(name);
			input.buttonPressed(button, '\0');
			input.buttonReleased(button, '\0');
			pause(100);
		}
	}

	private static J2SEButton button(ButtonName name) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getFunctionalName() == name) {
				return button;
			}
		}
		throw new IllegalArgumentException("no button " + name);
	}

	/** What the screen shows now (repainted first). */
	public static BufferedImage screen() {
		displayComponent.repaintRequest(0, 0, DeviceFactory.getDevice().getDeviceDisplay().getFullWidth(),
				DeviceFactory.getDevice().getDeviceDisplay().getFullHeight());
		return (BufferedImage) ((J2SEMutableImage) displayComponent.getDisplayImage()).getImage();
	}
}
