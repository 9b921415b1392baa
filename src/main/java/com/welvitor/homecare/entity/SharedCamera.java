/*
 * Serializable record of a camera shared with the user, holding every attribute as a string.
 * Several getters use names that differ from their fields: getImageurl returns avatar, getState
 * returns status, getProfile returns memo and rtmpurl returns rtmpliveurl.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class SharedCamera implements Serializable {
    private String oid;
    private String name;
    private String memo;
    private String avatar;
    private String avatarrenewal;
    private String status;
    private String enabled;
    private String odm;
    private String catecode;
    private String hlsliveurl;
    private String rtmpliveurl;
    private String location;
    private String applyts;
    private String approvalts;
    private String expirets;
    private String online;
    private String shareurl;
    private String avatarrefresh;

    public String getImageurl() {
        return this.avatar;
    }

    public String getState() {
        return this.status;
    }

    public String getName() {
        return this.name;
    }

    public String rtmpurl() {
        return this.rtmpliveurl;
    }

    /**
     * Returns the online field as a string, not a boolean, so callers must compare its text.
     */
    public String isOnline() {
        return this.online;
    }

    public String getSharedUrl() {
        return this.shareurl;
    }

    public String getProfile() {
        return this.memo;
    }
}
