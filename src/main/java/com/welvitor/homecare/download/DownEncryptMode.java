/*
 * Holds the encryption method and hex-string key for video and for image downloads, mapped from
 * JSON keys through the SerializedName annotations and serializable as a whole. The byte-array key
 * getters turn the hex strings into bytes with StringUtil.hexStringToBytes. They return null both
 * for a null or empty key and for a failed conversion. getVedioMediakey instead hands back the raw
 * string. The setters store whatever they are given, with no check.
 */
package com.welvitor.homecare.download;

import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.google.gson.annotations.SerializedName;
import com.talletia.smartlock.sdk.StringUtil;

import java.io.Serializable;

/**
 * 文件 下载加密模型
 * 
 */
public class DownEncryptMode implements Serializable {

	/** * 录像加密方式 */
	@SerializedName("vedio_encryptmethod")
	public int vedioEncryptMethod;
	/** * 录像密钥，十六进制字符串 */
	@SerializedName("vedio_mediakey")
	public String vedioMediaKey;
	/** * 图片加密方式 */
	@SerializedName("image_encryptmethod")
	public int imageEncryptMethod=0;
	/** * 图片密钥，十六进制字符串 */
	@SerializedName("image_mediakey")
	public String imageMediaKey;

	public int getImage_encryptmethod() {
		return imageEncryptMethod;
	}

	/**
	 * Callers cannot tell a missing image key from a malformed one, because either case ends in
	 * null.
	 */
	public byte[] getImage_mediakey() {
		if (!TextUtils.isEmpty(imageMediaKey)) {
			try {
				return StringUtil.hexStringToBytes(imageMediaKey);
			} catch (Exception e) {
				// The stack trace prints only while the global log switch is on; otherwise the
				// exception is silently dropped and null follows.
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			return null;
		}
		return null;
	}
	/**
	 * Unlike getVedio_mediakey, this never returns null: a null or empty key comes back as an
	 * empty string, and any other value is returned unconverted.
	 */
	public String getVedioMediakey(){
		if (TextUtils.isEmpty(vedioMediaKey)) {
			return "";
		}
		return vedioMediaKey;
	}

	public int getVedio_encryptmethod() {
		return vedioEncryptMethod;
	}

	public byte[] getVedio_mediakey() {
		if (!TextUtils.isEmpty(vedioMediaKey)) {
			try {
				return StringUtil.hexStringToBytes(vedioMediaKey);
			} catch (Exception e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	public void setImage_encryptmethod(int imageEncryptMethod) {
		this.imageEncryptMethod = imageEncryptMethod;
	}

	public void setImage_mediakey(String imageMediaKey) {
		this.imageMediaKey = imageMediaKey;
	}

	public void setVedio_encryptmethod(int vedioEncryptMethod) {
		this.vedioEncryptMethod = vedioEncryptMethod;
	}

	public void setVedio_mediakey(String vedioMediaKey) {
		this.vedioMediaKey = vedioMediaKey;
	}
}
