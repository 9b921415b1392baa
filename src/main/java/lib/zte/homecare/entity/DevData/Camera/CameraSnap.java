/*
 * Describes one camera snapshot, made up of the url to fetch, an encryptmethod code and a mediakey
 * string, each filled by Gson from the same-named JSON key.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CameraSnap implements Serializable {
    /**
     * The integer code passes through unchanged and no constants for it are defined here, so
     * callers must interpret it, and it is 0 when the key is absent.
     */
    @SerializedName("encryptmethod")
    public int encryptmethod;

    @SerializedName("mediakey")
    public String mediakey;

    @SerializedName("url")
    public String url;

    public int getEncryptmethod() {
        return encryptmethod;
    }


    public String getMediakey() {
        return mediakey;
    }


    public String getUrl() {
        return url;
    }

    public void setEncryptmethod(int encryptmethod) {
        this.encryptmethod = encryptmethod;
    }

    public void setMediakey(String mediakey) {
        this.mediakey = mediakey;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
