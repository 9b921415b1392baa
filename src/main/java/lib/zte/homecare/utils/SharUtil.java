/*
 * Produces values tied to the running app and to given strings: short hex hashes of the app's
 * signing certificates read through the SDK context, HMAC-SHA1 in lowercase hex, and raw SHA-256
 * digests. getAppSignature and hmac_sha1 catch every exception and return an empty array or empty
 * string, while sha256 returns null only when SHA-256 is unavailable.
 */
package lib.zte.homecare.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.peltelin.LogSwitch;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lib.zte.homecare.ZTEHomecareSDK;

/**
 * 此类描述的是：校验工具
 */
public class SharUtil {

	public static String[] getAppSignature() {
		// A null SDK context fails inside the try and leads to an empty array.
		Context appContext = ZTEHomecareSDK.getContext();
		ArrayList<String> appSignatures = new ArrayList<String>();
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;

			if (signatures != null && signatures.length > 0) {
				for (Signature signature : signatures) {
					// Each entry is the hex of the String hashCode of the certificate's hex text,
					// so it has at most eight characters and a negative hash prints in
					// two's-complement form, such as -1 as ffffffff.
					appSignatures.add(Integer.toHexString(signature.toCharsString().hashCode()));
				}
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return appSignatures.toArray(new String[appSignatures.size()]);
	}

	/**
	 * 作用：HmacSHA1签名，返回小写十六进制字符串
	 * 
	 * @param encryptKey
	 * @param value
	 * @return
	 *
	 */
	public static String hmac_sha1(String encryptKey, String value) {
		String base64 = "";
		try {
			byte[] keyBytes = encryptKey.getBytes("UTF-8");
			SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);

			// Hex.toHexString formats the raw MAC bytes; the toLowerCase below yields lowercase
			// hex whatever case it returns.
			base64 = Hex.toHexString(mac.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return base64.toLowerCase();
	}

	public static byte[] sha256(String str) {
		byte[] byteArray = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] strData = str.getBytes();
			md.update(strData);
			byteArray = md.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return byteArray;
	}

}
