/*
 * Serializable, read-only holder for a video message's video URL, image URL and oid, with no
 * setters.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class HelloVideoParams implements Serializable {
    private String videourl;
    private String imageurl;
    private String oid;

    public String getVideoUrl() {
        return this.videourl;
    }

    public String getImageUrl() {
        return this.imageurl;
    }

    public String getOid() {
        return this.oid;
    }
}
