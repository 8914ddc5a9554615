import java.io.UnsupportedEncodingException;

// Text to UTF-8 bytes for request bodies; null gives no bytes.
public class ByteEncoder {
    public static byte[] encode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
