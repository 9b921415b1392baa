/*
 * Serializable holder for one discovery item: a title, an image address and a target address for
 * Android, an int url type, start and end dates as text, and an int frequency code. The accessors
 * read and write the public fields directly.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * A discovery page banner/notice: texts, image and target url, validity dates and how often to show it.
 */
public class DiscoveryEntity implements Serializable {
    public String title;
    public String android_image;
    public String android_url;
    public int urlType;
    /**
     * Kept as raw text with no parsing or checks. Comparing two date strings only orders them by
     * date when both use the same zero-padded, year-first format.
     */
    public String startDate;
    public String endDate;
    public int freqType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAndroid_image() {
        return android_image;
    }

    public void setAndroid_image(String android_image) {
        this.android_image = android_image;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }
}
