package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * A video quality the camera offers on a stream channel.
 */
public class VideoQualityCapability implements Serializable {
    public int channel;
    /** Quality code as the camera names it: FD, HD, SD or LD (CameraUtils.getVideoQuality). */
    public String quality;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
