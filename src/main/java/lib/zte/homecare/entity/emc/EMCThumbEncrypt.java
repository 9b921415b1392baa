/*
 * Maps a JSON object for thumbnails to fields with Gson: an encryption method number, a media key
 * string and a thumbs string. The method and key use the same image_ key names as EMCImageEncrypt.
 */
package lib.zte.homecare.entity.emc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EMCThumbEncrypt implements Serializable {

    /**
     * Reads 0 when the key is absent, since the implicit no-arg constructor keeps this
     * initializer.
     */
    @SerializedName("image_encryptmethod")
    public int image_encryptmethod = 0;
    @SerializedName("image_mediakey")
    public String image_mediakey;
    @SerializedName("thumbs")
    public String thumbs;

    public int getImage_encryptmethod() {
        return image_encryptmethod;
    }

    public String getImage_mediakey() {
        return image_mediakey;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setImage_encryptmethod(int image_encryptmethod) {
        this.image_encryptmethod = image_encryptmethod;
    }

    public void setImage_mediakey(String image_mediakey) {
        this.image_mediakey = image_mediakey;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }
}
