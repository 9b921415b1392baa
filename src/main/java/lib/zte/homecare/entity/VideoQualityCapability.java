package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * A video quality the camera offers on a stream channel.
 */
public class VideoQualityCapability implements Serializable {
    public int channel;
    public int quality;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
