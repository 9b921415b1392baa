/*
 * Computes SHA-1 and HMAC-SHA1 digests and turns them into lowercase hexadecimal text through
 * bytesToHexString. Exceptions, including those from null input, are caught, so both digest
 * methods return an empty string instead of throwing.
 */
package lib.zte.homecare.utils;

import com.peltelin.LogSwitch;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 此类描述的是：使用sha加密
 */
public class DecriptUtil {

	public static final String MAC_NAME = "HmacSHA1";
	public static final String ENCODING = "UTF-8";

	public static String hmac_sha1(String encryptKey, String value) {
		String base64 = "";
		try {
			byte[] keyBytes = encryptKey.getBytes(ENCODING);
			SecretKeySpec key = new SecretKeySpec(keyBytes, MAC_NAME);
			Mac mac = Mac.getInstance(MAC_NAME);
			mac.init(key);
			byte[] rawHmac = mac.doFinal(value.getBytes(ENCODING));
			base64 = bytesToHexString(rawHmac);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		// bytesToHexString yields null only for empty input, which becomes an empty string here;
		// on failure the initial empty string is returned.
		return null != base64 ? base64.toLowerCase() : "";
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input gives null, not an empty string.
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into 0 to 255, so the byte -1 prints as ff
			// rather than ffffffff.
			final int value = bytes[i] & 0xFF;
			String hexStringTemp = Integer.toHexString(value);
			// Single-digit values get a leading zero, so 10 becomes 0a and every byte takes
			// exactly two characters.
			if (hexStringTemp.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hexStringTemp);
		}
		return stringBuilder.toString();
	}

	/**
	 * 作用：String to SHA1 加密
	 * 
	 * @param str
	 * @return
	 *
	 */
	public static String sha1(String str) {
		String result = "";
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			// getBytes without a charset encodes with the platform default, so non-ASCII text is
			// digested in that encoding.
			sha.update(str.getBytes());
			result = bytesToHexString(sha.digest());
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
