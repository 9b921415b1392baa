/*
 * Serializable row for an image grid: a display name, a file URL and a selection flag that callers
 * toggle through its setter.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class PhoneImageGridData implements Serializable {
    public String name;
    private boolean bselect;
    private String fileUrl;

    /**
     * Starts unselected; the three-argument constructor lets a caller restore an earlier selection
     * state instead.
     */
    public PhoneImageGridData(String name, String fileUrl) {
        this.name = name;
        this.setBselect(false);
        this.setFileUrl(fileUrl);
    }

    public PhoneImageGridData(String name, String fileUrl, boolean bselect) {
        this.name = name;
        this.setBselect(bselect);
        this.setFileUrl(fileUrl);
    }

    public boolean isBselect() {
        return bselect;
    }

    public void setBselect(boolean bselect) {
        this.bselect = bselect;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
