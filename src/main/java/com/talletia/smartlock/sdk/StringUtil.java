package com.talletia.smartlock.sdk;

/** Byte/hex/string helpers of the lock protocol and of the media keys. */
public class StringUtil {

    /** Two bytes at offset i as an unsigned big-endian number. */
    public static int byte2Int2(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    public static String bytes2HexString(byte[] b) {
        return b == null ? null : bytesToHexString(b, 0, b.length);
    }

    /** len bytes from offset as lower-case hex; null when out of range. */
    public static String bytesToHexString(byte[] b, int offset, int len) {
        if (b == null || offset < 0 || len < 0 || offset + len > b.length) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            s.append(String.format("%02x", b[i] & 0xff));
        }
        return s.toString();
    }

    /** len bytes from offset as text. */
    public static String bytesToString(byte[] b, int len, int offset) {
        return new String(b, offset, len);
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
