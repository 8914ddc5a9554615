package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.error.ResourceException;
import app.lib.core.net.UrlEncoder;

/**
 * The HTTP helper, on MIDP {@link HttpConnection}. A GET answers the body
 * bytes; a network or IO failure or a status other than 200 becomes a
 * {@link ResourceException}; a SecurityException (permission refused) is
 * passed on.
 */
public class HttpProtocol {

	/** Connections in progress, closed by {@link #closeAll()} */
	private static final Vector open = new Vector();

	public HttpProtocol() {
	}

	public byte[] downloadBytes(String url, Hashtable headers)
			throws ResourceException {
		return request(url, headers, null);
	}

	public byte[] get(String url, Hashtable headers) throws ResourceException {
		return request(url, headers, null);
	}

	public byte[] download(String url, Hashtable headers)
			throws ResourceException {
		return request(url, headers, null);
	}

	/**
	 * @return the body of a GET decoded as UTF-8.
	 */
	public String downloadString(String url, Hashtable headers)
			throws ResourceException {
		byte[] body = request(url, headers, null);
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}

	/**
	 * Sends the fields as an application/x-www-form-urlencoded POST.
	 */
	public void post(String url, Hashtable formFields) throws ResourceException {
		StringBuffer form = new StringBuffer();
		for (Enumeration keys = formFields.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(UrlEncoder.encode(key)).append('=')
					.append(UrlEncoder.encode((String) formFields.get(key)));
		}
		request(url, null, form.toString().getBytes());
	}

	/**
	 * Closes every connection in progress; their requests fail.
	 */
	public static void closeAll() {
		Vector copy;
		synchronized (open) {
			copy = new Vector();
			for (int i = 0; i < open.size(); i++) {
				copy.addElement(open.elementAt(i));
			}
			open.removeAllElements();
		}
		for (int i = 0; i < copy.size(); i++) {
			try {
				((HttpConnection) copy.elementAt(i)).close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] request(String url, Hashtable headers, byte[] form)
			throws ResourceException {
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			open.addElement(c);
			if (headers != null) {
				for (Enumeration keys = headers.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					c.setRequestProperty(key, (String) headers.get(key));
				}
			}
			if (form != null) {
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				c.setRequestProperty("Content-Length", "" + form.length);
				OutputStream out = c.openOutputStream();
				out.write(form);
				out.close();
			}
			int code = c.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new ResourceException("HTTP " + code + " from " + url);
			}
			in = c.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			return body.toByteArray();
		} catch (IOException e) {
			throw new ResourceException("Network error: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new ResourceException("Bad URL: " + url, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (c != null) {
				open.removeElement(c);
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
