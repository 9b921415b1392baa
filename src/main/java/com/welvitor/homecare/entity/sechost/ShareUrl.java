package com.welvitor.homecare.entity.sechost;

/** A shared picture/video link: the uploaded file's URL and its short form. */
public class ShareUrl {
    private String originUrl, shortUrl;

    public String getOriginUrl() { return originUrl; }
    public void setOriginUrl(String originUrl) { this.originUrl = originUrl; }
    public String getShortUrl() { return shortUrl; }
    public void setShortUrl(String shortUrl) { this.shortUrl = shortUrl; }
}
