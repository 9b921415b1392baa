/*
 * Converts between raw bytes and Base64 text, for in-memory streams through the two static methods
 * and for files on disk through the instance methods reached via the shared instance. Except in
 * toInputStrean, exceptions are caught and printed only when logging is on, so callers get null or
 * an unwritten file instead of an exception.
 */
package lib.zte.homecare.utils;

import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import lib.zte.base.utils.Base64;

/**
 * 此类描述的是：对文理等文件进行base64编码解码
 */
public class Base64Utils {

	/**
	 * 作用：单例
	 */
	public volatile static Base64Utils instance;

	/**
	 * The instance is created under a lock on the class, so concurrent first calls produce only
	 * one object; every later call still takes the lock.
	 */
	public static Base64Utils getInstance() {
		try {
			synchronized (Base64Utils.class) {
				if (instance == null) {
					instance = new Base64Utils();
				}
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return instance != null ? instance : null;
	}

	/**
	 * 作用：将输入流转换成字符串
	 * 
	 * @param inStrean
	 * @return
	 */
	public static String toByteArray(InputStream inStrean) {
		// A null stream gives null without reading; the stream is read to its end but never closed
		// here, so the caller still owns it.
		if (inStrean != null) {
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 4];
			try {
				int num = 0;
				// read returns -1 at end of stream, and only the num bytes filled on each pass are
				// copied, so a short last read adds no stale bytes from the buffer.
				while (-1 != (num = inStrean.read(buf))) {
					byteArrayOut.write(buf, 0, num);
				}
				byteArrayOut.close();
				String encode = Base64.encodeBase64String(byteArrayOut.toByteArray());
				return encode;
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a null stream or any failure while reading or encoding.
		return null;
	}

	/**
	 * 作用：将字符串转换成输入流
	 * 
	 * @param base64
	 * @return
	 */
	public static InputStream toInputStrean(String base64) {
		InputStream inputStream = null;
		// Null or empty text gives null rather than an empty stream.
		if (!TextUtils.isEmpty(base64)) {
			inputStream = new ByteArrayInputStream(Base64.decodeBase64(base64));
			return inputStream;
		}
		return inputStream;
	}

	/**
	 * 作用：将base64解码成文件
	 * 
	 * @param base64
	 * @param destFile
	 */
	public void decodeBase64File(String base64, String destFile) {
		// Does nothing if either argument is null or empty; an existing file at destFile is
		// overwritten, since FileOutputStream opens it without append.
		if (!TextUtils.isEmpty(base64) && !TextUtils.isEmpty(destFile)) {
			try {
				byte[] encodeBase64 = Base64.decodeBase64(base64);
				FileOutputStream outputStream = new FileOutputStream(destFile);
				try {
					outputStream.write(encodeBase64);
				} finally {
					// Closing in finally releases the file even when the write throws.
					outputStream.close();
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 作用：将文件编码成base64字符串
	 * 
	 * @param destFile
	 * @return
	 *
	 */
	public String encodeBase64File(String destFile) {
		if (destFile == null) {
			return null;
		}
		try {
			File file = new File(destFile);
			FileInputStream inputStream = new FileInputStream(file);
			byte[] byteS;
			try {
				// The array is sized from file.length(), cast to int, and filled by a single read
				// call; a missing or unreadable file ends in the catch and null.
				byteS = new byte[(int) file.length()];
				inputStream.read(byteS);
			} finally {
				inputStream.close();
			}
			return Base64.encodeBase64String(byteS);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
