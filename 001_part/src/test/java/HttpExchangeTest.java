import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import stub.sync.SyncServer;
import testkit.Phone;

/** SocketHttpClient run by RemoteHandlerThread: each answer code, cookies, multipart. */
public class HttpExchangeTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		SyncJobsTest.startPhone();
	}

	/** A server answering each connection with the next answer (null: never); the request heads. */
	static List<String> serve(ServerSocket server, String... answers) {
		List<String> heads = new ArrayList<>();
		Thread t = new Thread(() -> {
			for (String answer : answers) {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
						head.write(in.read());
					}
					String h = head.toString("ISO-8859-1");
					heads.add(h);
					int i = h.indexOf("Content-Length: ");
					for (int n = i < 0 ? 0 : Integer.parseInt(h.substring(i + 16, h.indexOf('\r', i))); n > 0; n--) {
						in.read();
					}
					if (answer != null) {
						s.getOutputStream().write(answer.getBytes("ISO-8859-1"));
						s.close();
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return heads;
	}

	static SocketHttpClient client(int port, int method, String type) {
		SocketHttpClient c = new SocketHttpClient();
		c.port = "" + port;
		c.prepare("sync", method, type);
		c.addParam("mobile", "0501234567");
		c.addParam("password", "Ad");
		return c;
	}

	static int run(SocketHttpClient c) throws Exception {
		new RemoteHandlerThread(c, false).start();
		long end = System.currentTimeMillis() + 10000;
		while (c.waitFor(100) == RemoteConnectionBase.RUNNING && System.currentTimeMillis() < end) {
		}
		return c.result;
	}

	@Test
	public void anOkAnswerIsReadAndItsCookieSentBack() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			List<String> heads = serve(server, "HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n"
					+ "Set-Cookie: SID=42; Path=/\r\n\r\n#=Task\r\n$A=1\r\n", "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n");
			SocketHttpClient c = client(server.getLocalPort(), RemoteConnectionBase.METHOD_POST, "application/x-www-form-urlencoded");
			c.addParam("items", "#=Task\r\n107:0=A & B\r\n");
			assertEquals(RemoteConnectionBase.OK, run(c));
			assertEquals("text/plain", c.mimeType);
			assertEquals("#=Task\r\n$A=1\r\n", new String(c.responseBody, "UTF-8"));
			assertTrue(heads.get(0), heads.get(0).startsWith("POST /sync HTTP/1.1\r\n") && !heads.get(0).contains("Cookie:"));
			c.prepare("sync", RemoteConnectionBase.METHOD_GET, "text/html");
			c.addParam("mobile", "0501234567");
			assertEquals(RemoteConnectionBase.OK, run(c));
			assertTrue(heads.get(1), heads.get(1).startsWith("GET /sync?mobile=0501234567 HTTP/1.1\r\n")
					&& heads.get(1).contains("\r\nCookie: SID=42\r\n"));
		}
	}

	@Test
	public void cancelOnTheProgressScreenEndsARequestTheServerLeavesWaiting() throws Exception {
		try (ServerSocket server = new ServerSocket(SyncServer.PORT, 5, InetAddress.getByName("127.0.0.1"))) {
			List<String> heads = serve(server, (String) null);
			SyncJobsTest.startSync("0501234567", "Ad");
			while (heads.isEmpty()) {
				Thread.sleep(20);
			}
			Phone.press(ButtonName.SOFT2);
			assertEquals(RemoteConnectionBase.CANCELLED, SyncWorker.client.waitFor(5000));
			assertTrue(AppState.abort && Phone.current() == SyncJobsTest.menu);
		}
	}

	@Test
	public void aFileGoesUpWholeAfterAFieldWithoutValue() throws Exception {
		SyncServer.start();
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/note.txt");
		java.nio.file.Files.write(file.toPath(), "line one\r\nline two\r\n".getBytes("UTF-8"));
		try {
			SocketHttpClient c = client(SyncServer.PORT, RemoteConnectionBase.METHOD_POST, "multipart/form-data");
			c.path = "upload";
			c.addParam("note", null);
			Hashtable part = new Hashtable();
			part.put("contenttype", "text/plain");
			part.put("filepath", "file:///c/");
			part.put("filename", "note.txt");
			c.addParam("file", part);
			assertEquals(RemoteConnectionBase.OK, run(c));
			assertEquals(20, SyncServer.fileSize("0501234567", "note.txt"));
		} finally {
			file.delete();
			SyncServer.stop();
		}
	}
}
