/*
 * Maps a JSON object describing an image to fields with Gson: an encryption method number, a media
 * key string and the image URL. Each SerializedName matches its field name, so the JSON keys are
 * the field names exactly.
 */
package lib.zte.homecare.entity.emc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EMCImageEncrypt implements Serializable {
    /**
     * Reads 0 when the JSON has no such key, since the implicit no-arg constructor keeps this
     * initializer.
     */
    @SerializedName("image_encryptmethod")
    public int image_encryptmethod = 0;

    @SerializedName("image_mediakey")
    public String image_mediakey;

    @SerializedName("imageurl")
    public String imageurl;

    public int getImage_encryptmethod() {
        return image_encryptmethod;
    }

    public String getImage_mediakey() {
        return image_mediakey;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImage_encryptmethod(int image_encryptmethod) {
        this.image_encryptmethod = image_encryptmethod;
    }

    public void setImage_mediakey(String image_mediakey) {
        this.image_mediakey = image_mediakey;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
