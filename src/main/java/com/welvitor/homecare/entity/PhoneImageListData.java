/*
 * Carries one album or message entry from the list screens to the viewer. It holds the paths and
 * urls of the picture and video, the display strings for its section header and times, the source
 * ids and streams, and the optional encryption info of image, thumbnail and video. It is a plain
 * holder: the only logic is the String form of setVideoDurationTime, which turns a colon-separated
 * duration into seconds.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;

/**
 * One item of an album or message list (phone, cloud, TF card, LAN sync, alarm): a picture and/or
 * a video with its day section, header and times; passed to ImageViewer as a Serializable list.
 */
public class PhoneImageListData implements Serializable {
    private String imagePath, videoPath, thumbUrl, headTime, detailTime, minute, vedioPlayTime, videoStartTime;
    private String oid, emid, fileList, stream, videoStream;
    /**
     * These stay 0 unless set; the shown code gives them no fixed meaning.
     */
    private int restype, section, fps, action;
    private boolean isCheck;
    private double videoDurationTime;
    /**
     * Boxed, so it stays null until set, unlike the int and double fields.
     */
    private Long streamte;
    /**
     * When this object is serialized, these four values are written with it, so their runtime
     * types must be serializable too; otherwise writing throws NotSerializableException.
     */
    private Camera camera;
    private EMCImageEncrypt emcImageEncrypt;
    private EMCThumbEncrypt emcThumbEncrypt;
    private EMCVideoEncrypt emcVideoEncrypt;

    public PhoneImageListData() {
    }

    /**
     * Builds a list entry from a picture path, its header and detail texts, a minute label and
     * restype; every other field keeps its default of null, 0 or false.
     */
    public PhoneImageListData(String imagePath, String headTime, String detailTime, String minute, int restype) {
        this.imagePath = imagePath;
        this.headTime = headTime;
        this.detailTime = detailTime;
        this.minute = minute;
        this.restype = restype;
    }

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public String getHeadTime() { return headTime; }
    public void setHeadTime(String headTime) { this.headTime = headTime; }
    public String getDetailTime() { return detailTime; }
    public void setDetailTime(String detailTime) { this.detailTime = detailTime; }
    public String getMinute() { return minute; }
    public void setMinute(String minute) { this.minute = minute; }
    public String getVedioPlayTime() { return vedioPlayTime; }
    public void setVedioPlayTime(String vedioPlayTime) { this.vedioPlayTime = vedioPlayTime; }
    public String getVideoStartTime() { return videoStartTime; }
    public void setVideoStartTime(String videoStartTime) { this.videoStartTime = videoStartTime; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getEmid() { return emid; }
    public void setEmid(String emid) { this.emid = emid; }
    public String getFileList() { return fileList; }
    public void setFileList(String fileList) { this.fileList = fileList; }
    public String getStream() { return stream; }
    public void setStream(String stream) { this.stream = stream; }
    public String getVideoStream() { return videoStream; }
    public void setVideoStream(String videoStream) { this.videoStream = videoStream; }
    public int getRestype() { return restype; }
    public void setRestype(int restype) { this.restype = restype; }
    public int getSection() { return section; }
    public void setSection(int section) { this.section = section; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public boolean isCheck() { return isCheck; }
    public void setIsCheck(boolean isCheck) { this.isCheck = isCheck; }
    public double getVideoDurationTime() { return videoDurationTime; }
    public void setVideoDurationTime(double videoDurationTime) { this.videoDurationTime = videoDurationTime; }

    /** A duration given as seconds or as "mm:ss". */
    public void setVideoDurationTime(String time) {
        // Each colon-separated part shifts the total one base-60 place. For example, "01:30" gives
        // 0*60+1=1, then 1*60+30=90 seconds; "45" gives 45; and "1:02:03" gives 62, then 3723.
        double s = 0;
        // time must not be null, and each part must parse as a number; otherwise split or
        // Double.parseDouble throws before the assignment and the old duration is kept.
        for (String part : time.split(":")) {
            s = s * 60 + Double.parseDouble(part);
        }
        videoDurationTime = s;
    }
    public Long getStreamte() { return streamte; }
    public void setStreamte(Long streamte) { this.streamte = streamte; }
    public Camera getCamera() { return camera; }
    public void setCamera(Camera camera) { this.camera = camera; }
    public EMCImageEncrypt getEmcImageEncrypt() { return emcImageEncrypt; }
    public void setEmcImageEncrypt(EMCImageEncrypt e) { this.emcImageEncrypt = e; }
    public EMCThumbEncrypt getEmcThumbEncrypt() { return emcThumbEncrypt; }
    public void setEmcThumbEncrypt(EMCThumbEncrypt e) { this.emcThumbEncrypt = e; }
    public EMCVideoEncrypt getEmcVideoEncrypt() { return emcVideoEncrypt; }
    public void setEmcVideoEncrypt(EMCVideoEncrypt e) { this.emcVideoEncrypt = e; }
}
