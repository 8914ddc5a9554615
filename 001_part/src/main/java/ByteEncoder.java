import java.io.UnsupportedEncodingException;

// UTF-8 bytes; null gives none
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
