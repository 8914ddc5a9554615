package app.lib.core.net;

import app.net.HttpProtocol;

/** Fire-and-forget GET on its own thread; the answer and any error are ignored */
public final class WebRequest extends Thread {

	private final String url;

	private WebRequest(String url) {
		this.url = url;
	}

	public static void send(String url) {
		new WebRequest(url).start();
	}

	public final void run() {
		try {
			new HttpProtocol().downloadBytes(url, null);
		} catch (Throwable t) {
			// ignored
		}
	}
}
