package com.talletia.smartlock.sdk;

/**
 * String and hex helpers over ByteUtil for the lock protocol, media keys and camera keys.
 */
public class StringUtil {

    /** Upper-case hex, two digits a byte; null gives "". */
    public static String bytes2HexString(byte[] b) {
        return ByteUtil.bytes2HexString(b);
    }

    /** Upper-case hex of length bytes from off. */
    public static String bytesToHexString(byte[] b, int off, int length) {
        byte[] part = new byte[length];
        System.arraycopy(b, off, part, 0, length);
        return ByteUtil.bytes2HexString(part);
    }

    /** Hex text (either case, spaces allowed) to bytes; null or empty gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        hex = hex.replace(" ", "").toUpperCase();
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (ByteUtil.hexCharToByte(hex.charAt(2 * i)) << 4 | ByteUtil.hexCharToByte(hex.charAt(2 * i + 1)));
        }
        return out;
    }

    /** Little-endian 16 bits at offset. */
    public static int byte2Int2(byte[] buf, int offset) {
        return ByteUtil.byte2Int2(buf, offset);
    }

    /** Text of length bytes from off (to the end when length is 0 or less), trailing zeros dropped. */
    public static String bytesToString(byte[] b, int off, int length) {
        int end = length <= 0 ? b.length : Math.min(b.length, off + length);
        while (end > off && b[end - 1] == 0) {
            end--;
        }
        return new String(b, off, Math.max(0, end - off));
    }

    /** Null-safe trim: null gives "". */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
