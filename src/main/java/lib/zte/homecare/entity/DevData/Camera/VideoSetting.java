/*
 * Holds three int picture settings whose accessors store and return the values unchanged.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Picture settings: brightness, mirror bits (bit 0 flipped), night mode.
 */
public class VideoSetting implements Serializable {
    public int brightness;
    /**
     * Test the flip with (mirror & 1) != 0: mirror 3 has bit 0 set and is flipped, while mirror 2
     * is not.
     */
    public int mirror;
    public int nightmode;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getMirror() {
        return mirror;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public int getNightmode() {
        return nightmode;
    }

    public void setNightmode(int nightmode) {
        this.nightmode = nightmode;
    }
}
