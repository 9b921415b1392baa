package com.welvitor.homecare.entity;

import java.io.Serializable;

/** A camera's stream quality for one app type (Camera.getStreamSettings()). */
public class StreamSetting implements Serializable {
    private int apptype;
    private int quality;

    public int getApptype() {
        return apptype;
    }

    public int getQuality() {
        return quality;
    }
}
