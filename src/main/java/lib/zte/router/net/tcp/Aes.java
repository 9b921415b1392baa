/*
 * Holds cipher settings read once from CylaRo when the class loads, and offers static helpers
 * built on them. encrypt and decrypt run the configured cipher over a whole byte array with one
 * fixed key and IV, while generateKey draws 20 random bytes and renders them with toHex. toHex
 * uses aesTV as its digit table, but parseByte2HexStr and parseHexStr2Byte use standard hex
 * digits, so their outputs agree only when aesTV begins with those digits in that order.
 */
package lib.zte.router.net.tcp;

import com.peltelin.LogSwitch;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lib.zte.homecare.znative.CylaRo;

/**
 * Aes加解密相关的函数封装
 */
public class Aes {
	/**
	 * Each constant is fetched once during static initialization, so an exception thrown by CylaRo
	 * here makes the whole class fail to load.
	 */
	public static final String aesShare=CylaRo.getInstence().getAesShare();
	public static final String aesTV=CylaRo.getInstence().getAesTV();
	public static final String aesTag=CylaRo.getInstence().getAesTag();
	public static final String ciphermode=CylaRo.getInstence().getCiphermode();
	public static final String password=CylaRo.getInstence().getPassword();
	
	// 以aesTV作为字符表，追加一个字节对应的两个字符
	public static void appendByteHex(StringBuffer sb, byte b) {
		// An arithmetic shift keeps the sign bits, so the 0x0F mask is needed: for b = -1, b >> 4
		// is -1 and the mask yields 15, which means aesTV needs at least 16 characters.
		sb.append(aesTV.charAt((b >> 4) & 0x0F)).append(aesTV.charAt(b & 0x0F));
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		// Key bytes come from password in the platform default charset, and each call builds a
		// fresh Cipher, so calls share no cipher state.
		SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), aesTag);
		Cipher cipher = Cipher.getInstance(ciphermode);
		cipher.init(Cipher.DECRYPT_MODE, keySpec,
				new IvParameterSpec(aesTV.getBytes()));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data) throws Exception {
		// Uses the same key, IV and mode as decrypt, so decrypt(encrypt(x)) returns x.
		SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), aesTag);
		Cipher cipher = Cipher.getInstance(ciphermode);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec,
				new IvParameterSpec(aesTV.getBytes()));
		return cipher.doFinal(data);
	}

	/**
	 * 生成随机密钥
	 * @return 密钥字符串，失败时返回null
	 */
	public static String generateKey() {
		SecureRandom secureRandom = null;
		try {
			secureRandom = SecureRandom.getInstance(aesShare);
			// The 20 random bytes become a 40-character string through toHex.
			byte[] key = new byte[20];
			secureRandom.nextBytes(key);
			return toHex(key);
		} catch (NoSuchAlgorithmException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将byte转换为字符串
	 * @param buf 需要转换的字节数组
	 * @return 转换成功的字符串
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			// The 0xFF mask makes the byte unsigned: -1 gives ff and 5 gives 5, which is padded to
			// 05, so every byte becomes two uppercase digits.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 将字符串转换为byte
	 * @param hexStr 需要转换的str
	 * @return 转换后的byte字节
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		// Empty input returns null rather than an empty array, a trailing odd character is
		// ignored, and a non-hex digit throws NumberFormatException.
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; ++i) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);

			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);

			// Example: F then F gives 15*16+15 = 255, which the cast stores as -1.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	/**
	 * 将key转换为字符串
	 * @param key 字节
	 * @return 转换后的字符串
	 */
	public static String toHex(byte[] key) {
		// Unlike generateKey, a null input gives an empty string rather than null.
		if (key == null)
			return "";

		StringBuffer sb = new StringBuffer(key.length * 2); // 每个byte转换2个字符，长度是原byte数组的2倍

		for (int i = 0; i < key.length; i++) {
			appendByteHex(sb, key[i]);
		}

		return sb.toString();
	}
}
