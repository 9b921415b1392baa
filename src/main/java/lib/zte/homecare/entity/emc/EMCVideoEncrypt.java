/*
 * Maps a JSON object for a video to fields with Gson: an encryption method number, a media key
 * string and the video string. The JSON keys match the field names exactly.
 */
package lib.zte.homecare.entity.emc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EMCVideoEncrypt implements Serializable {
    /**
     * Reads 0 when the key is absent, since the implicit no-arg constructor keeps this
     * initializer.
     */
    @SerializedName("video_encryptmethod")
    public int video_encryptmethod = 0;

    @SerializedName("video_mediakey")
    public String video_mediakey;

    @SerializedName("video")
    public String video;

    public String getVideo() {
        return video;
    }

    public int getVideo_encryptmethod() {
        return video_encryptmethod;
    }

    public String getVideo_mediakey() {
        return video_mediakey;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo_encryptmethod(int video_encryptmethod) {
        this.video_encryptmethod = video_encryptmethod;
    }

    public void setVideo_mediakey(String video_mediakey) {
        this.video_mediakey = video_mediakey;
    }
}
