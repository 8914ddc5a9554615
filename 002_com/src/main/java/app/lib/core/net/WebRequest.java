package app.lib.core.net;

import java.util.Hashtable;

import app.net.HttpProtocol;

/** Fire-and-forget GET (or POST of a form) on its own thread; the answer and any error are ignored */
public final class WebRequest extends Thread {

	private final String url;
	private final Hashtable form;

	private WebRequest(String url, Hashtable form) {
		this.url = url;
		this.form = form;
	}

	public static void send(String url) {
		send(url, null);
	}

	/** The form goes in the request body, out of the URL */
	public static void send(String url, Hashtable form) {
		new WebRequest(url, form).start();
	}

	public final void run() {
		try {
			if (form != null) {
				new HttpProtocol().post(url, form);
				return;
			}
			new HttpProtocol().downloadBytes(url, null);
		} catch (Throwable t) {
			// ignored
		}
	}
}
