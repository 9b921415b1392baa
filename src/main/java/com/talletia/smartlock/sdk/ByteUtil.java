/*
 * Static helpers that convert between bytes, integers, binary-digit strings and hex strings for a
 * fixed-width protocol, plus a few checks on text, e-mail and phone input. Byte order differs
 * between otherwise similar methods, for example byte2Int reads big-endian and byte2Int2
 * little-endian, so callers must match each field's order. Hex parsing goes through hexStr, which
 * only knows uppercase digits; hexStringToBytes and its variants uppercase first, hex2bin does
 * not. Several helpers pad short text or hex to a fixed width with 0x20 bytes.
 */
package com.talletia.smartlock.sdk;

import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * byte工具类
 */
public class ByteUtil {

    /**
     * Characters checkInvalidChars rejects, including full-width punctuation such as '？' and '，'
     * alongside ASCII symbols.
     */
    public final static char[] invalidChars = { '<', '>', '\'', '\"', '\\',
            '|', ':', ';', '!', '~', '@', '#', '$', '%', '^', '&', '*', '(',
            ')', '-', '+', '?', '？', '！', '，', '。', '~', '，' };

    public final static String charset = "unicode";

    /**
     * A character's index here is its nibble value; lowercase letters are not present, so
     * hexCharToByte maps 'a' to -1.
     */
    private static final String hexStr = "0123456789ABCDEF";

    public static byte hexCharToByte(char ch) {
        return (byte) hexStr.indexOf(ch);
    }

    /**
     * Unsigned value of one byte via its 8-digit binary string: (byte)0xF0 gives "11110000", i.e.
     * 240.
     */
    public static final int b1toi(byte b) {
        return binaryToInt(bytes2BinaryString(new byte[] { b }));
    }

    /**
     * Big-endian unsigned 16-bit: {0x01, 0x02} gives 258.
     */
    public static final int b2toi(byte b1, byte b2) {
        byte[] b = { b1, b2 };
        return binaryToInt(bytes2BinaryString(b));
    }

    /**
     * Weights each digit by 2^j starting from the rightmost: "101" gives 1 + 0 + 4 = 5. A
     * non-digit character throws NumberFormatException; the compound assignment casts the Math.pow
     * double back to int.
     */
    public static int binaryToInt(String str) {
        int sum = 0;

        int j = 0;
        for (int i = str.length(); i > 0; i--) {
            sum += Integer.parseInt(str.substring(i - 1, i)) * Math.pow(2, j);
            j++;
        }
        return sum;
    }

    /**
     * Same digit weighting with a long accumulator, used by btoi2 and bytes2Int2 for values wider
     * than an int.
     */
    public static long binaryToLong(String str) {
        long sum = 0;
        int j = 0;
        for (int i = str.length(); i > 0; i--) {
            sum += Integer.parseInt(str.substring(i - 1, i)) * Math.pow(2, j);
            j++;
        }
        return sum;
    }

    /**
     * Reads the whole array as one big-endian unsigned number.
     */
    public static final int btoi(byte[] bytes) {
        return binaryToInt(bytes2BinaryString(bytes));
    }

    public static final long btoi2(byte[] bytes) {
        return binaryToLong(bytes2BinaryString(bytes));
    }

    /**
     * Goes through hex to get the unsigned value, then left-pads to 8 digits: (byte)5 becomes
     * "05", then 5, then "101", then "00000101".
     */
    public static String byte2BinaryString(byte b) {
        String hex = bytes2HexString(new byte[] { b });
        int i = Integer.parseInt(hex, 16);
        String bs = Integer.toBinaryString(i);
        StringBuilder sb = new StringBuilder();

        if (bs.length() < 8) {
            for (int j = 1; j <= 8 - bs.length(); j++) {
                sb.append("0");
            }
        }

        return sb.toString() + bs;

    }

    /**
     * Big-endian unsigned 16-bit from buf[offset] and buf[offset+1]; the masks strip sign
     * extension, so {0x12, 0x34} gives 0x1234 and results stay in 0..65535.
     */
    public static int byte2Int(byte[] buf, int offset) {
        return buf[offset] << 8 & 0xff00 | buf[offset + 1] & 0xff;
    }

    /**
     * Little-endian counterpart: {0x34, 0x12} gives 0x1234.
     */
    public static int byte2Int2(byte[] buf, int offset) {
        return buf[offset + 1] << 8 & 0xff00 | buf[offset] & 0xff;
    }

    /**
     * Signed little-endian 16-bit. A byte promoted to int is sign-extended, so the 0x8000 test is
     * true only when the high byte is negative, and that branch keeps the sign bits: {0xFE, 0xFF}
     * gives -2 and {0x00, 0x80} gives -32768.
     */
    public static int byte2IntS(byte[] buf, int offset) {
        int value;
        if ((buf[offset + 1] & 0x8000) == 0)
            value = buf[offset + 1] << 8 & 0xff00
                    | buf[offset] & 0xff;
        else
            value = buf[offset + 1] << 8 & 0xffffff00
                    | buf[offset] & 0xffff00ff;
        return value;
    }

    /**
     * Unsigned little-endian 32-bit in a long: {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295.
     */
    public static long byte42Long2(byte[] buf, int offset) {

        return (buf[offset + 3] & 0xffL) << 24 | (buf[offset + 2] & 0xffL) << 16
                | (buf[offset + 1] & 0xffL) << 8 | buf[offset + 0] & 0xffL;
    }

    /**
     * Same computation as byte42Long2, so it also yields 0..4294967295 rather than a signed value.
     */
    public static long byte42LongS(byte[] buf, int offset) {

        return (buf[offset + 3] & 0xffL) << 24 | (buf[offset + 2] & 0xffL) << 16
                | (buf[offset + 1] & 0xffL) << 8 | buf[offset + 0] & 0xffL;
    }

    /**
     * Concatenates one 8-digit group per byte; an empty array gives an empty string.
     */
    public static String bytes2BinaryString(byte b[]) {
        StringBuilder builder = new StringBuilder();
        for (byte i : b) {
            builder.append(byte2BinaryString(i));
        }
        return builder.toString();
    }

    /**
     * Two uppercase hex digits per byte, {0x0A, (byte)0xFF} giving "0AFF"; null yields "" where
     * bytesToHexString yields null.
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xff);
                if (hex.length() == 1) {
                    ret.append('0');
                }
                ret.append(hex.toUpperCase());
            }
        }
        return ret.toString();
    }
    /**
     * Copies length bytes starting at off and reads them big-endian unsigned; off + length past
     * the end of b throws ArrayIndexOutOfBoundsException.
     */
    public static long bytes2Int2(byte[] b, int off, int length) {
        byte[] tmp = new byte[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = b[off];
            off++;
        }
        return btoi2(tmp);
    }

    /**
     * Big-endian signed 32-bit from b[off] through b[off + 3].
     */
    public static int bytes42Int(byte[] b, int off) {

        return b[off] << 24 & 0xff000000 | b[off + 1] << 16 & 0xff0000 | b[off + 2] << 8 & 0xff00 | b[off + 3] & 0xff;
    }

    /**
     * Little-endian signed 32-bit, b[off] being the lowest byte.
     */
    public static int bytes42Int2(byte[] b, int off) {
        return b[off + 3] << 24 & 0xff000000 | b[off + 2] << 16 & 0xff0000 | b[off + 1] << 8 & 0xff00 | b[off] & 0xff;
    }

    /**
     * Big-endian like bytes42Int, but the final 0xffffffffL mask drops sign extension: {0xFF, 0,
     * 0, 0} gives 4278190080 instead of a negative int.
     */
    public static long bytes42Long(byte[] b, int off) {
        return (b[off] << 24 & 0xff000000 | b[off + 1] << 16 & 0xff0000 | b[off + 2] << 8 & 0xff00 | b[off + 3] & 0xff) & 0xffffffffL;
    }

    /**
     * Returns null for null or empty input, unlike bytes2HexString.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Copies the slice first, so a length of 0 reaches the empty check and returns null.
     */
    public static String bytesToHexString(byte[] bs, int offset, int length) {
        byte[] values = new byte[length];
        System.arraycopy(bs, offset, values, 0, length);
        return bytesToHexString(values);
    }

    // 按GBK解码，失败时用默认编码
    public static String bytesToString(byte[] bs, int length, int offset) {
        // Note that length precedes offset in the parameters; trim() later drops NUL padding as
        // well as spaces, since it strips every character up to U+0020.
        byte[] values = new byte[length];
        for (int i = 0; i < length; i++) {
            values[i] = bs[offset + i];
        }
        String result;
        try {
            result = new String(values, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            result = new String(values).trim();
        }
        return result;
    }

    public static boolean checkEmailOK(String email) {
        if (email == null || email.isEmpty())
            return false;

        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|\\d{1,3})(\\]?)$";
        return Pattern.matches(str, email);
    }

    public static int checkInvalidChars(String value) {
        try {
            // Re-decodes the default-charset bytes as UTF-8; a null value throws
            // NullPointerException here.
            value = new String(value.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e3) {
            if (LogSwitch.isLogOn)
                e3.printStackTrace();
        }
        int flag = 0;
        for (int i = 0; i < invalidChars.length; i++) {
            char c = invalidChars[i];
            if (LogSwitch.isLogOn)
                System.out.print(c + ",");
            if (value.contains(c + "")) {
                // Returns 1 on the first listed character found, otherwise the method returns 0.
                flag = 1;
                break;
            }
        }
        if (LogSwitch.isLogOn)
            System.out.println();
        return flag;
    }

    /**
     * 校验手机和座机号码
     */
    public static boolean checkPhoneOK(String phone) {
        // A null phone throws NullPointerException here rather than returning false.
        if (phone.isEmpty())
            return false;

        // Pattern.matches needs a full match: 11 digits, or a 7 to 8 digit number optionally with
        // a 3 or 4 digit area prefix and/or a 1 to 4 digit extension, each joined by '-';
        // "010-12345678-123" matches.
        String str = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        return Pattern.matches(str, phone);
    }

    public static int cint(String value) {
        int cint = 0;
        try {
            // Any parse failure, including null, yields 0, so "0" and "abc" give the same result.
            cint = Integer.valueOf(value);
        } catch (Exception e) {
            return cint;
        }
        return cint;
    }

    public static byte[] clearArr(byte[] b) {
        int len = b.length;
        byte[] c = new byte[len];
        for (int i = 0; i < len; i++) {
            // Zeroes the caller's array in place and also returns a separate zeroed array of the
            // same length.
            b[i] = c[i];
        }
        return c;
    }

    /**
     * False for null or empty; otherwise true as soon as isChinese accepts a character.
     */
    public static boolean containsChinese(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        char[] ch = str.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 统计第一个0字节之前的字节数
     *
     * @param in byte[]
     * @return int 有效的byte个数
     */
    public static int getBytesRealCount(byte[] in) {
        // An array with no zero returns its full length; {0x41, 0x42, 0, 0x43} gives 2.
        int length = in.length;
        int t = 0;
        for (int i = 0; i < length; i++) {
            if (in[i] == 0) {
                break;
            } else
                t++;
        }

        return t;
    }

    public static byte[] getData(String str, int i) {
        byte data[] = new byte[i];
        // Uses the default charset; more bytes than i makes arraycopy throw
        // IndexOutOfBoundsException. Padding fills from the end with 0x20, so "ab" and 4 give
        // {'a', 'b', 0x20, 0x20}.
        int strlen = str.getBytes().length;
        System.arraycopy(str.getBytes(), 0, data, 0, strlen);
        if (strlen < i)
            for (int j = 0; j < i - strlen; j++)
                data[i - 1 - j] = 0x20;

        return data;
    }

    public static String hex2bin(String hex) {
        // Pairs of uppercase hex digits become bytes decoded with the default charset, "4142"
        // giving "AB"; an odd final digit is ignored.
        char[] hexs = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = hexStr.indexOf(hexs[2 * i]) * 16;
            n += hexStr.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * 解析十六进制字符串，只保留低2字节，返回值 0~0xffff
     */
    public static short hexString2int(String value) {
        // Values past Integer.MAX_VALUE, such as "FFFFFFFF", throw NumberFormatException.
        Integer inttmp = Integer.valueOf(value, 16);
        // The short cast turns 0x8000 to 0xFFFF negative: "FFFF" returns -1.
        return (short) (inttmp & 0x0000FFFF);
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        // Uppercasing first lets lowercase digits through hexCharToByte; an odd final digit is
        // dropped, "0aFF" giving {0x0A, (byte)0xFF}.
        hexString = hexString.toUpperCase();

        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 字符串转16进制，不足位数时在后面加20，补齐到固定位数
     *
     * @param hexStringOld 原字符串，按bytes算，非16进制长度
     * @param length       到多少位
     */
    public static byte[] hexStringToBytesForIp(String hexStringOld, int length) {
        if (TextUtils.isEmpty(hexStringOld)) {
            return null;
        }


        String hexString = hexStringOld;
        // len counts bytes of the input text, not hex digits, and one "20" is appended per missing
        // byte: "ab" with length 4 adds "2020", giving {0xAB, 0x20, 0x20}.
        int len = hexStringOld.getBytes().length;

        if (len < length) {  // 不足位数
            StringBuilder zeroBuilder = new StringBuilder();
            for (int i = len; i < length; i++) {
                zeroBuilder.append("20");
            }
            hexString += zeroBuilder.toString();
        }
        hexString = hexString.toUpperCase();

        length = hexString.length() / 2;

        if (length == 0) {// 只有一个字符时直接按十六进制解析
            // Reached by ipToHex for octets 0 to 15, whose hex form is one digit: 10 gives "A" and
            // byte 0x0A.
            int test = Integer.valueOf(hexString, 16);
            byte[] test2 = new byte[1];
            test2[0] = (byte) test;
            return test2;
        }
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static boolean isChinese(char c) {
        // Any character at or above U+4E00 counts, including full-width punctuation such as '！'
        // (U+FF01).
        if (c >= 0x4e00) {
            return true;
        }
        return false;
    }

    /**
     * Low 16 bits, little-endian: 0x1234 gives "3412".
     */
    public static String int2HexString(int value) {
        byte[] a = intTo2byteR(value);
        return bytes2HexString(a);

    }

    /**
     * Writes the low byte at offset; intTobyte writes the same two bytes high byte first.
     */
    public static void int2byteReverse(byte b[], int i, int offset) {
        b[offset] = (byte) i;
        b[offset + 1] = (byte) (i >> 8);
    }

    public static void intTobyte(byte[] b, int i, int offset) {
        b[offset] = (byte) (i >> 8);
        b[offset + 1] = (byte) i;
    }

    /**
     * Bits above the low 16 are dropped.
     */
    public static byte[] intTo2byteR(int i) {
        byte[] b = new byte[2];
        b[0] = (byte) i;
        b[1] = (byte) (i >> 8);
        return b;
    }

    /**
     * Big-endian: 0x01020304 gives {1, 2, 3, 4}, while intTo4byteR gives {4, 3, 2, 1}.
     */
    public static byte[] intTo4byte(int i) {
        byte[] b = new byte[4];// int 4 bytes
        b[3] = (byte) i;
        b[2] = (byte) (i >> 8);
        b[1] = (byte) (i >> 16);
        b[0] = (byte) (i >> 24);
        return b;
    }

    public static String intToBinaryString(int value) {
        String binStr1 = Integer.toBinaryString(value);
        int len = binStr1.length();
        StringBuilder builder = new StringBuilder();
        builder.append(binStr1);
        // Left-pads to at least 16 digits, 5 giving "0000000000000101"; a negative value already
        // has 32 digits and gets no padding.
        for (int i = 0; i < 16 - len; i++) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    public static byte[] intTo4byteR(int i) {
        byte[] b = new byte[4];// int 4 bytes
        b[0] = (byte) i;
        b[1] = (byte) (i >> 8);
        b[2] = (byte) (i >> 16);
        b[3] = (byte) (i >> 24);
        return b;
    }

    /**
     * ip转换为16进制
     */
    public static byte[] ipToHex(String ip) {
        byte[] tmp = new byte[4];
        String[] split = ip.split("\\.");
        int len = split.length;
        // Prints regardless of LogSwitch.
        System.out.println("len=" + len + ",ip=" + ip + ",arr.length=" + tmp.length);
        try {
            byte[] tmp0 = hexStringToBytesForIp(Integer.toHexString(Integer.valueOf(split[0])), 1);
            if (tmp0 != null)
                tmp[0] = tmp0[0];
            byte[] tmp1 = hexStringToBytesForIp(Integer.toHexString(Integer.valueOf(split[1])), 1);
            if (tmp1 != null)
                tmp[1] = tmp1[0];
            byte[] tmp2 = hexStringToBytesForIp(Integer.toHexString(Integer.valueOf(split[2])), 1);
            if (tmp2 != null)
                tmp[2] = tmp2[0];
            byte[] tmp3 = hexStringToBytesForIp(Integer.toHexString(Integer.valueOf(split[3])), 1);
            if (tmp3 != null)
                tmp[3] = tmp3[0];
        } catch (Exception e) {
            // A non-numeric octet or fewer than four parts stops conversion here; bytes already
            // set are kept and the rest stay 0.
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }

        return tmp;
    }

    public static boolean isCnOrEn(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, num = chars.length; i < num; i++) {
            // Encodes with the default charset, so the result depends on it: only a character
            // taking exactly 2 bytes, lead 0x81 to 0xFE and trail 0x40 to 0xFE, returns true.
            byte[] bytes = (chars[i] + "").getBytes();
            if (bytes.length == 2) {

                int[] ints = new int[2];
                ints[0] = bytes[0] & 0xff;
                ints[1] = bytes[1] & 0xff;
                if (ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40 && ints[1] <= 0xFE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void longTobyte(byte[] b, long l, int size, int offset) {

        byte[] tmp = new byte[size];
        for (int i = 0; i < size; i++) {
            // b[offset + i] gets byte i counted from the low end, so this writes little-endian:
            // 0x0102 with size 2 gives {0x02, 0x01}.
            tmp[size - i - 1] = (byte) (l >> i * 8);
            b[offset + i] = tmp[size - i - 1];
        }
    }

    public static void main(String[] args) {

    }

    public static void printByteArr(byte b[]) {
        for (int i = 0; i < b.length; i++) {
            // Prints signed decimal values with no separator, and only while logging is on.
            if (LogSwitch.isLogOn)
                System.out.print(b[i]);
        }
    }

    public static byte[] spaceByteArr(int len) {
        byte b[] = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = 0x20;
        }
        return b;
    }

    public static int byte1ToIntS(byte buf) {
        int value;
        // Non-negative bytes give 0; a negative byte gives itself shifted into the second byte
        // with sign bits kept, (byte)0xFF giving -256.
        if ((buf & 0x80) == 0)
            value = 0x00;
        else
            value = buf << 8 & 0xffffff00;
        return value;
    }

    /**
     * 字符串转16进制，但不足位数需要在后加20 补齐后面固定位数
     *
     * @param hexStringOld 原字符串，按bytes算，非16进制长度
     * @param length       到多少位
     */
    public static byte[] hexStringToBytes(String hexStringOld, int length) {
        // Same padding as hexStringToBytesForIp without its one-character branch, so "a" with
        // length 1 gives an empty array.
        if (TextUtils.isEmpty(hexStringOld)) {
            return null;
        }


        String hexString = hexStringOld;
        int len = hexStringOld.getBytes().length;

        if (len < length) {  // 不足位数
            StringBuilder zeroBuilder = new StringBuilder();
            for (int i = len; i < length; i++) {
                zeroBuilder.append("20");
            }
            hexString += zeroBuilder.toString();
        }
        hexString = hexString.toUpperCase();

        length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
