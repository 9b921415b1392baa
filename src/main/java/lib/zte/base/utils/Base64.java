package lib.zte.base.utils;

import java.nio.charset.Charset;

/**
 * Base64 in the commons-codec call style, done with android.util.Base64.
 */
public class Base64 {
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** Decodes standard or URL-safe text; line breaks and spaces are skipped. */
    public static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        String clean = text.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return android.util.Base64.decode(clean, android.util.Base64.DEFAULT);
    }

    public static String encodeBase64String(byte[] data) {
        return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** chunked: break the output into 76-character lines. */
    public static byte[] encodeBase64(byte[] data, boolean chunked) {
        if (data == null) {
            return null;
        }
        String text = android.util.Base64.encodeToString(data,
                chunked ? android.util.Base64.CRLF : android.util.Base64.NO_WRAP);
        return text.getBytes(ASCII);
    }
}
