/*
 * Serializable record of one recorded stream span for a device, with start and end times, stream
 * name and a frame image URL; instances sort by start time.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class TsGroup implements Serializable ,Comparable{
    private Long streamts;
    private Long streamte;
    private String oid;
    private String stream;
    private String vframeurl;

    public Long getStreamts() {
        return streamts;
    }

    public void setStreamts(Long streamts) {
        this.streamts = streamts;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVframeurl() {
        return vframeurl;
    }

    public void setVframeurl(String vframeurl) {
        this.vframeurl = vframeurl;
    }

    public Long getStreamte() {
        return streamte;
    }

    public void setStreamte(Long streamte) {
        this.streamte = streamte;
    }

    @Override
    public int compareTo(Object another) {
        // Ascending by streamts through Long.compareTo, e.g. 100 sorts before 250; both start
        // times must be non-null and the other object a TsGroup, or this throws.
        return streamts.compareTo(((TsGroup)another).getStreamts());
    }
}
