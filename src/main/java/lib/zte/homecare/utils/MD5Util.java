package lib.zte.homecare.utils;

import java.security.MessageDigest;

/**
 * MD5 digests: the raw 16 bytes of a UTF-8 string, or their lower-case hex form (32 characters).
 */
public class MD5Util {

    public static byte[] getMD5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[16];
        }
    }

    public static String transformMD5String(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : getMD5Bytes(text)) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
