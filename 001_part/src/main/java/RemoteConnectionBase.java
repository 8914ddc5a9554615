import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

// One HTTP request and its answer, run by a RemoteHandlerThread; a subclass talks to the connection.
public abstract class RemoteConnectionBase {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    // Results: readResponse's codes, RUNNING until done, FAILED on an exception
    public static final int RUNNING = -2;
    public static final int CANCELLED = -1;
    public static final int OK = 0;
    public static final int RESET = 1;
    public static final int HTTP_ERROR = 2;
    public static final int FAILED = 3;

    public String host = "127.0.0.1";
    public String port = "80";
    public String path = "";
    public String urlSuffix = "";
    public final Object lock = new Object();
    public boolean networkError;
    public InputStream inputStream;
    public OutputStream outputStream;
    public String mimeType = "application/x-www-form-urlencoded";
    public int requestMethod = METHOD_POST;
    public boolean keepAlive;
    public String userAgent = "Profile/MIDP-2.0 Configuration/CLDC-1.1";
    public Vector cookies = new Vector();
    public Vector paramNames = new Vector();
    public Vector paramValues = new Vector();
    public volatile boolean cancelled;
    // Response header (upper case) that asks to drop the sync state
    public String resetMarker = "X-SYNC-RESET";
    public byte[] responseBody;
    public int responseLength = -1;
    public SizeProbe sizeListener = new SizeProbe();
    public int result = RUNNING;
    public String error = "";

    // When active, a request only reads the answer's Content-Length
    public static class SizeProbe {
        public boolean active;
        public Object value;

        public boolean isActive() {
            return active;
        }

        public void deliver(Object value) {
            this.value = value;
        }
    }

    protected abstract void connect() throws ConnectionException;

    protected abstract void disconnect();

    protected abstract void sendRequest() throws ConnectionException;

    // -1 cancelled, 0 ok, 1 reset marker, 2 HTTP error
    protected abstract int readResponse() throws ConnectionException;

    // A new request; cookies are kept
    public final void prepare(String path, int method, String mimeType) {
        this.path = path;
        this.requestMethod = method;
        this.mimeType = mimeType;
        paramNames.removeAllElements();
        paramValues.removeAllElements();
        cancelled = false;
        responseBody = null;
        responseLength = -1;
        error = "";
        result = RUNNING;
    }

    // A String, or a Hashtable (contenttype, filepath, filename) for a file
    public final void addParam(String name, Object value) {
        paramNames.addElement(name);
        paramValues.addElement(value);
    }

    public static void process(RemoteConnectionBase conn, boolean keepAlive) {
        conn.keepAlive = keepAlive;
        int code = FAILED;
        try {
            conn.sendRequest();
            code = conn.cancelled ? CANCELLED : conn.readResponse();
        } catch (ConnectionException e) {
            conn.error = e.getMessage();
            AppConfig.log("process(): " + e.getMessage());
        } finally {
            if (conn.cancelled) {
                code = CANCELLED;
            } else if (code == CANCELLED) {
                code = FAILED;
            }
            if (!keepAlive || code != OK) {
                conn.disconnect();
            }
            conn.finish(code);
        }
    }

    private synchronized void finish(int code) {
        result = code;
        notifyAll();
    }

    public final synchronized int waitFor(long ms) throws InterruptedException {
        if (result == RUNNING) {
            wait(ms);
        }
        return result;
    }

    public final void cancel() {
        cancelled = true;
        disconnect();
    }

    public boolean allowEmptyFields() {
        return false;
    }

    public ByteArrayOutputStream encodeParams() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = Math.min(paramNames.size(), paramValues.size());
        for (int i = 0; i < count; i++) {
            Object value = paramValues.elementAt(i);
            if ((value == null && !allowEmptyFields()) || (value != null && !(value instanceof String))) {
                continue;
            }
            if (out.size() > 0) {
                out.write('&');
            }
            urlEncode((String) paramNames.elementAt(i), out);
            out.write('=');
            urlEncode((String) value, out);
        }
        return out;
    }

    private static void urlEncode(String text, ByteArrayOutputStream out) {
        byte[] bytes = ByteEncoder.encode(text);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                out.write(b);
            } else if (b == ' ') {
                out.write('+');
            } else {
                out.write('%');
                out.write("0123456789ABCDEF".charAt(b >> 4));
                out.write("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }

    public void writeBody(OutputStream os, ByteArrayOutputStream body) throws IOException {
        os.write(body.toByteArray());
        os.flush();
    }

    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Keeps a Set-Cookie's name=value, replacing one of the same name
    public void storeCookie(String header) {
        if (header == null || header.length() == 0) {
            return;
        }
        int end = header.indexOf(';');
        String cookie = (end < 0 ? header : header.substring(0, end)).trim();
        String name = cookie.substring(0, cookie.indexOf('=') + 1);
        for (int i = 0; i < cookies.size(); i++) {
            if (((String) cookies.elementAt(i)).startsWith(name)) {
                cookies.setElementAt(cookie, i);
                return;
            }
        }
        cookies.addElement(cookie);
    }

    // length bytes (all when < 0) into responseBody; -1 when cancelled or cut short
    public int readBody(int length) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while (length < 0 || body.size() < length) {
                if (cancelled) {
                    return -1;
                }
                int n = inputStream.read(buffer, 0, length < 0 ? buffer.length : Math.min(buffer.length, length - body.size()));
                if (n < 0) {
                    break;
                }
                body.write(buffer, 0, n);
            }
        } catch (Exception e) {
            AppConfig.log("readBody(): " + e);
            return -1;
        }
        if (length >= 0 && body.size() < length) {
            return -1;
        }
        responseBody = body.toByteArray();
        return responseBody.length;
    }
}
