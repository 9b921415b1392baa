package com.welvitor.homecare.entity;

import java.io.Serializable;

/**
 * Encryption of the camera stream being played: on/off, the modes the camera offers and the session key.
 */
public class VideoEncryptionInfo implements Serializable {
    public boolean encryptenabled;
    public int[] encryptmode;
    public String sessionkey;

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
