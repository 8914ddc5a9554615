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

/** HTTP on MIDP (no caller sends headers): a failure or a status other than 200 becomes a ResourceException */
public class HttpProtocol {

	private static final Vector open = new Vector();

	public byte[] downloadBytes(String url, Hashtable headers)
			throws ResourceException {
		return request(url, null);
	}

	/** The body decoded as UTF-8 */
	public String downloadString(String url, Hashtable headers)
			throws ResourceException {
		byte[] body = request(url, null);
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}

	/** The form in the request body; returns the answer's body */
	public byte[] post(String url, Hashtable formFields) throws ResourceException {
		StringBuffer form = new StringBuffer();
		for (Enumeration keys = formFields.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(UrlEncoder.encode(key)).append('=')
					.append(UrlEncoder.encode((String) formFields.get(key)));
		}
		return request(url, form.toString().getBytes());
	}

	/** Closes every connection in progress; their requests fail */
	public static void closeAll() {
		Object[] copy;
		synchronized (open) {
			copy = new Object[open.size()];
			open.copyInto(copy);
			open.removeAllElements();
		}
		for (int i = 0; i < copy.length; i++) {
			try {
				((HttpConnection) copy[i]).close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] request(String url, byte[] form)
			throws ResourceException {
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			open.addElement(c);
			if (form != null) {
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				c.setRequestProperty("Content-Length", "" + form.length);
				OutputStream out = c.openOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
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
