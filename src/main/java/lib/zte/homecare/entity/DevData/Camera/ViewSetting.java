/*
 * Holds one saved view angle with its picture address, its encryption method and key, and a flag
 * for the screen's selection.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * A saved view angle: picture url (maybe encrypted with mediakey), its sequence number; select is UI state.
 */
public class ViewSetting implements Serializable {
    /**
     * An int sequence number; nothing here checks for duplicates between views.
     */
    public int seq;
    public String viewurl;
    /**
     * encryptmethod and mediakey belong with viewurl; this class does no decryption, so whoever
     * reads viewurl must apply them.
     */
    public int encryptmethod;
    public String mediakey;
    public boolean select;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }

    public int getEncryptmethod() {
        return encryptmethod;
    }

    public void setEncryptmethod(int encryptmethod) {
        this.encryptmethod = encryptmethod;
    }

    public String getMediakey() {
        return mediakey;
    }

    public void setMediakey(String mediakey) {
        this.mediakey = mediakey;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
