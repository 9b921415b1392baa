/*
 * Holds the fields of one download as private fields with a plain getter and setter for each, and
 * implements Serializable so the whole object can be written out and read back.
 */
package org.videolan.libijk;

import java.io.Serializable;

/**
 * One video download: where it comes from, where the video and its picture go, and whose it is.
 */
public class VideoDownloadBean implements Serializable {

    /**
     * Fixed at 1 so data written earlier still reads back after compatible field changes; without
     * it Java derives the id from the class shape and any change breaks reading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Until a setter runs, the numeric fields read 0 and the text fields null; no method checks or
     * converts any value.
     */
    private int id;
    private int type;
    private String oid;
    private String userName;
    private String downloadUrl;
    private String stream;
    private String startTime;
    /**
     * A double, so a fractional duration is kept as given; the class names no unit.
     */
    private double duration;
    private int fps;
    private String picUrl;
    private String picFilePath;
    private String downloadFilePath;
    /**
     * Stored and returned unchanged; the class does nothing with the text itself.
     */
    private String encryJsonImageAndVedio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicFilePath() {
        return picFilePath;
    }

    public void setPicFilePath(String picFilePath) {
        this.picFilePath = picFilePath;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public String getEncryJsonImageAndVedio() {
        return encryJsonImageAndVedio;
    }

    public void setEncryJsonImageAndVedio(String encryJsonImageAndVedio) {
        this.encryJsonImageAndVedio = encryJsonImageAndVedio;
    }
}
