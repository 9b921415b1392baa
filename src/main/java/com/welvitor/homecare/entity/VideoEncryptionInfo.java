package com.welvitor.homecare.entity;

/** The encryption of the stream being played: whether the camera encrypts, its modes and the session key. */
public class VideoEncryptionInfo {
    private boolean encryptenabled;
    private int[] encryptmode;
    private String sessionkey;

    public boolean isEncryptenabled() {
        return encryptenabled;
    }

    public void setEncryptenabled(boolean encryptenabled) {
        this.encryptenabled = encryptenabled;
    }

    public int[] getEncryptmode() {
        return encryptmode;
    }

    public void setEncryptmode(int[] encryptmode) {
        this.encryptmode = encryptmode;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }
}
