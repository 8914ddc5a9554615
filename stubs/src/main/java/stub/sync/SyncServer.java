/*
 * Stand-in for the PIM sync client's server (001_part), which can't be had: plain HTTP on 127.0.0.1:8791,
 * POST /sync, POST and GET /upload, each number's items and files kept in memory.
 */
package stub.sync;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SyncServer {

	public static final int PORT = 8791;

	private static ServerSocket server;
	private static Thread listener;
	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();

	/** Kind line, list label on the phone that sent it, field lines. */
	static final class Rec {
		final String kind;
		final String label;
		String text;

		Rec(String kind, String label, String text) {
			this.kind = kind;
			this.label = label;
			this.text = text;
		}
	}

	static final class Account {
		final String password;
		final Map<String, Rec> records = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		int nextId = 1;

		Account(String password) {
			this.password = password;
		}
	}

	/** An item as the phone sent it. */
	static final class Item {
		String kind, action = "", id = "", ui = "";
		final StringBuilder text = new StringBuilder();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Sync server on 127.0.0.1:" + port);
	}

	public static synchronized void start() throws IOException {
		start(PORT);
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		final ServerSocket s = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server = s;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket c = s.accept();
					Thread h = new Thread(() -> handle(c), "sync-request");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
				}
			}
		}, "sync-server");
		t.start();
		listener = t;
	}

	/** Stops listening, once the port is free, and forgets every number. */
	public static synchronized void stop() {
		try {
			if (server != null) {
				server.close();
				listener.join();
			}
		} catch (IOException | InterruptedException e) {
		}
		server = null;
		synchronized (accounts) {
			accounts.clear();
			sessions.clear();
		}
	}

	private static void handle(Socket c) {
		try (Socket socket = c) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String head = readHead(in);
			if (head == null) {
				return;
			}
			String[] lines = head.split("\r\n");
			String[] request = lines[0].split(" ");
			Map<String, String> headers = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
				}
			}
			String target = request.length > 1 ? request[1] : "/";
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Map<String, Object> form = new HashMap<>();
			if (target.contains("?")) {
				parseUrlEncoded(target.substring(target.indexOf('?') + 1), form);
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			if ("POST".equals(request[0]) && length > 0) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				byte[] body = new byte[length];
				new DataInputStream(in).readFully(body);
				String type = headers.getOrDefault("content-type", "");
				if (type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
				} else {
					parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);
				}
			}
			answer(out, request[0], path, headers, form);
		} catch (Exception e) {
		}
	}

	private static void answer(OutputStream out, String method, String path, Map<String, String> headers,
			Map<String, Object> form) throws IOException {
		String mobile = text(form.get("mobile"));
		String password = text(form.get("password"));
		String cookie = headers.getOrDefault("cookie", "");
		if (!path.equals("/sync") && !path.equals("/upload")) {
			respond(out, 404, "", "No such page");
			return;
		}
		if (mobile.isEmpty()) {
			respond(out, 400, "", "No mobile number");
			return;
		}
		Account account;
		boolean fresh = false;
		String session;
		synchronized (accounts) {
			account = accounts.get(mobile);
			boolean signedIn = false;
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				signedIn |= kv.length == 2 && kv[0].equals("SID") && mobile.equals(sessions.get(kv[1]));
			}
			if (account == null) {
				account = new Account(password);
				accounts.put(mobile, account);
				fresh = true;
			} else if (!account.password.equals(password) && !(password.isEmpty() && signedIn)) {
				respond(out, 403, "", "Wrong password");
				return;
			}
			session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, mobile);
		}
		String setCookie = "Set-Cookie: SID=" + session + "; Path=/\r\n";
		synchronized (account) {
			if (path.equals("/upload")) {
				String name = text(form.get("name"));
				if ("POST".equals(method) && form.get("file") instanceof Object[]) {
					Object[] file = (Object[]) form.get("file");
					account.files.put((String) file[0], (byte[]) file[1]);
					respond(out, 200, setCookie, "OK");
				} else if (account.files.containsKey(name)) {
					respond(out, 200, setCookie, account.files.get(name));
				} else {
					respond(out, 404, setCookie, "No file " + name);
				}
				return;
			}
			List<Item> items = parseItems(text(form.get("items")));
			boolean knownIds = false;
			for (Item item : items) {
				knownIds |= !item.id.isEmpty();
			}
			if (fresh && knownIds) {
				respond(out, 200, setCookie + "X-Sync-Reset: 1\r\n", "");
				return;
			}
			respond(out, 200, setCookie, sync(account, items));
		}
	}

	/** What the phone must insert ($A=1), modify ($A=2, also the echo of its new and changed items) or delete ($A=3). */
	static String sync(Account account, List<Item> items) {
		StringBuilder answer = new StringBuilder();
		Set<String> claimed = new HashSet<>();
		for (Item item : items) {
			if (!item.id.isEmpty()) {
				Rec rec = account.records.get(item.id);
				if (item.action.equals("3")) {
					account.records.remove(item.id);
				} else if (rec == null) {
					append(answer, item.kind, "3", item.id, item.ui, "");
				} else {
					claimed.add(item.id);
					if (item.action.equals("2")) {
						rec.text = item.text.toString();
						append(answer, rec.kind, "2", item.id, item.ui, rec.text);
					} else if (!rec.text.equals(item.text.toString())) {
						append(answer, rec.kind, "2", item.id, item.ui, rec.text);
					}
				}
				continue;
			}
			String id = null;
			for (Map.Entry<String, Rec> e : account.records.entrySet()) {
				if (!claimed.contains(e.getKey()) && e.getValue().kind.equals(item.kind)
						&& e.getValue().text.equals(item.text.toString())) {
					id = e.getKey();
					break;
				}
			}
			if (id == null) {
				id = String.valueOf(account.nextId++);
				String label = item.ui.contains("|") ? item.ui.substring(0, item.ui.indexOf('|')) : "";
				account.records.put(id, new Rec(item.kind, label, item.text.toString()));
			}
			claimed.add(id);
			append(answer, item.kind, "2", id, item.ui, item.text.toString());
		}
		for (Map.Entry<String, Rec> e : account.records.entrySet()) {
			if (!claimed.contains(e.getKey())) {
				Rec rec = e.getValue();
				append(answer, rec.kind, "1", e.getKey(), rec.label + "|", rec.text);
			}
		}
		return answer.toString();
	}

	private static void append(StringBuilder sb, String kind, String action, String id, String ui, String text) {
		sb.append(kind).append("\r\n$A=").append(action).append("\r\nID=").append(id).append("\r\nUI=").append(ui)
				.append("\r\n").append(text);
	}

	static List<Item> parseItems(String text) {
		List<Item> items = new ArrayList<>();
		Item item = null;
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("#=")) {
				item = new Item();
				item.kind = line;
				items.add(item);
			} else if (item != null && line.indexOf('=') > 0) {
				if (line.startsWith("$A=")) {
					item.action = line.substring(3);
				} else if (line.startsWith("ID=")) {
					item.id = line.substring(3);
				} else if (line.startsWith("UI=")) {
					item.ui = line.substring(3);
				} else {
					item.text.append(line).append("\r\n");
				}
			}
		}
		return items;
	}

	private static String text(Object value) {
		return value instanceof String ? (String) value : "";
	}

	private static void respond(OutputStream out, int code, String extraHeaders, Object body)
			throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		String reason = code == 200 ? "OK" : code == 403 ? "Forbidden" : code == 404 ? "Not Found" : "Bad Request";
		String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\n" + extraHeaders + "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			head.write(b);
			byte[] h = head.toByteArray();
			int n = h.length;
			if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
				return new String(h, 0, n - 4, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static void parseUrlEncoded(String text, Map<String, Object> form) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts become Strings; a file part becomes {file name, bytes}. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, Object> form) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = all.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + delimiter, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = all.substring(start, headEnd);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (name != null) {
				form.put(name, fileName != null ? new Object[] { new String(fileName.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8), content } : new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf("; " + name + "=\"");
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 4;
		return head.substring(start, head.indexOf('"', start));
	}

	/** The items kept for a number, in the sync text. */
	public static String items(String mobile) {
		synchronized (accounts) {
			Account account = accounts.get(mobile);
			if (account == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Rec> e : account.records.entrySet()) {
				append(sb, e.getValue().kind, "0", e.getKey(), e.getValue().label + "|", e.getValue().text);
			}
			return sb.toString();
		}
	}

	/** The size of a file kept for a number, or -1. */
	public static int fileSize(String mobile, String name) {
		synchronized (accounts) {
			Account account = accounts.get(mobile);
			byte[] file = account == null ? null : account.files.get(name);
			return file == null ? -1 : file.length;
		}
	}
}
