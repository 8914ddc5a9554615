package com.pelvazo.online;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

/** Stands in for a sound card (Java Sound): clips play silently in real time, STOP at the end. */
public final class ClockSound extends MixerProvider {

	/** Registers the provider for the threads started from now on. */
	public static void install() throws Exception {
		File dir = Files.createTempDirectory("sound").toFile();
		File services = new File(dir, "META-INF/services/" + MixerProvider.class.getName());
		services.getParentFile().mkdirs();
		Files.write(services.toPath(), ClockSound.class.getName().getBytes());
		Thread.currentThread().setContextClassLoader(
				new URLClassLoader(new URL[] {dir.toURI().toURL()}, ClockSound.class.getClassLoader()));
		System.setProperty(Clip.class.getName(), ClockSound.class.getName());
	}

	private static final Mixer.Info INFO = new Mixer.Info("clock", "test", "silent real-time clips", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	/** A mixer of clock clips; other calls answer false, none or nothing. */
	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, (mixer, m, args) -> {
			boolean clip = args != null && args[0] instanceof Line.Info && ((Line.Info) args[0]).getLineClass().isAssignableFrom(Clip.class);
			switch (m.getName()) {
			case "getMixerInfo": return INFO;
			case "getLine": return new ClockClip();
			case "isLineSupported": return clip;
			case "getSourceLineInfo":
				return args == null || clip ? new Line.Info[] {new DataLine.Info(Clip.class, (AudioFormat) null)} : new Line.Info[0];
			case "getLineInfo": return new Line.Info(Mixer.class);
			case "isOpen": return true;
			case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
			case "hashCode": return System.identityHashCode(mixer);
			case "equals": return mixer == args[0];
			case "toString": return "clock mixer";
			case "getControl": throw new IllegalArgumentException();
			}
			Class<?> type = m.getReturnType();
			return type == boolean.class ? false : type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
		});
	}

	/** A clip that plays nothing, in real time. */
	static final class ClockClip implements Clip {
		private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
		private AudioFormat format;
		private long frames;
		private long base;
		private long startedAt;
		private volatile boolean running;
		private boolean open;

		public void open(AudioInputStream in) throws java.io.IOException {
			format = in.getFormat();
			long size = 0;
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				size += n;
			}
			frames = size / Math.max(1, format.getFrameSize());
			open = true;
			fire(LineEvent.Type.OPEN);
		}

		public void open(AudioFormat f, byte[] data, int offset, int size) {
			format = f;
			frames = size / Math.max(1, f.getFrameSize());
			open = true;
		}

		public void open() { open = true; }

		public synchronized long getLongFramePosition() {
			long p = running ? base + (long) ((System.nanoTime() - startedAt) / 1e9 * format.getFrameRate()) : base;
			return Math.min(p, frames);
		}

		public synchronized void start() {
			if (running) {
				return;
			}
			startedAt = System.nanoTime();
			running = true;
			fire(LineEvent.Type.START);
			new Thread() {
				public void run() {
					while (running && getLongFramePosition() < frames) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							return;
						}
					}
					if (running) {
						ClockClip.this.stop();
					}
				}
			}.start();
		}

		public void stop() {
			synchronized (this) {
				if (!running) {
					return;
				}
				base = getLongFramePosition();
				running = false;
			}
			fire(LineEvent.Type.STOP);
		}

		public synchronized void setLongFramePosition(long pos) {
			base = Math.max(0, Math.min(pos, frames));
			startedAt = System.nanoTime();
		}

		private void fire(LineEvent.Type type) {
			for (LineListener l : listeners) {
				l.update(new LineEvent(this, type, getLongFramePosition()));
			}
		}

		public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
		public void setMicrosecondPosition(long us) { setLongFramePosition((long) (us / 1e6 * format.getFrameRate())); }
		public void setFramePosition(int pos) { setLongFramePosition(pos); }
		public int getFramePosition() { return (int) getLongFramePosition(); }
		public int getFrameLength() { return (int) frames; }
		public long getMicrosecondLength() { return (long) (frames * 1e6 / format.getFrameRate()); }
		public void setLoopPoints(int start, int end) { }
		public void loop(int count) { }
		public void drain() { }
		public void flush() { }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return (int) frames * format.getFrameSize(); }
		public int available() { return 0; }
		public float getLevel() { return 0; }
		public Line.Info getLineInfo() { return new DataLine.Info(Clip.class, format); }
		public void close() { stop(); open = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener l) { listeners.add(l); }
		public void removeLineListener(LineListener l) { listeners.remove(l); }
	}
}
