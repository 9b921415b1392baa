/*
 * Turns bytes into lower-case hex text, two characters per byte with the high nibble first; null
 * gives an empty string.
 */
package lib.zte.homecare.utils;

/** Lower-case hex text of bytes. */
public class Hex {
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift drops sign-extended bits, so byte -1 (0xff) gives 15 and 15,
            // written as "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
