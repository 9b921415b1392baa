/*
 * Describes how a camera encrypts each media type, using a protocol version number plus one
 * EncryType of method and mode codes for each of jpeg, mp4, rtmp and rtp. Gson fills the fields
 * from JSON, and the accessors only read and write them.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraEncryptSetting implements Serializable {
    /**
     * This field has no SerializedName, so Gson matches it by its Java name, and renaming the
     * field changes the JSON key it expects.
     */
    public int encryptprotocolver;

    @SerializedName("jpeg")
    public EncryType jpeg;

    @SerializedName("mp4")
    public EncryType mp4;

    @SerializedName("rtmp")
    public EncryType rtmp;

    @SerializedName("rtp")
    public EncryType rtp;

    public int getEncryptprotocolver() {
        return encryptprotocolver;
    }

    public EncryType getJpeg() {
        return jpeg;
    }

    public EncryType getMp4() {
        return mp4;
    }

    public EncryType getRtmp() {
        return rtmp;
    }

    public EncryType getRtp() {
        return rtp;
    }

    public void setEncryptprotocolver(int encryptprotocolver) {
        this.encryptprotocolver = encryptprotocolver;
    }

    public void setJpeg(EncryType jpeg) {
        this.jpeg = jpeg;
    }

    public void setMp4(EncryType mp4) {
        this.mp4 = mp4;
    }

    public void setRtmp(EncryType rtmp) {
        this.rtmp = rtmp;
    }

    public void setRtp(EncryType rtp) {
        this.rtp = rtp;
    }
}
