package com.welvitor.homecare.glideForEncryptPicture;

/**
 * Model for an encrypted image. The URL doubles as Glide's cache key, and the media key is passed
 * to CylaRo's deOperator for decryption.
 */
public class Picture {
  public String picUrl;
  public int encryptMethod;
  public byte[] mediaKey;

  /**
   * The key array is stored as given, not copied, so later changes to it affect decryption.
   */
  public Picture(String picUrl, int encryptMethod, byte[] mediaKey) {
    this.picUrl = picUrl;
    this.encryptMethod = encryptMethod;
    this.mediaKey = mediaKey;
  }

  public int getEncryptMethod() {
    return encryptMethod;
  }

  public byte[] getMediaKey() {
    return mediaKey;
  }

  public String getPicUrl() {
    return picUrl;
  }

  public void setEncryptMethod(int encryptMethod) {
    this.encryptMethod = encryptMethod;
  }

  public void setMediaKey(byte[] mediaKey) {
    this.mediaKey = mediaKey;
  }

  public void setPicUrl(String picUrl) {
    this.picUrl = picUrl;
  }
}
