/*
 * Two int fields with plain accessors; nothing here clamps volume or links it to enable, as each
 * setter writes only its own field.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Camera microphone: volume 0-100 (0 off).
 */
public class AudioSetting implements Serializable {
    public int volume;
    public int enable;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
