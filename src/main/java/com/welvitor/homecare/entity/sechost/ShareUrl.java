/*
 * Holds a shared link in two forms, the full url and its short form, as a Serializable bean with
 * plain getters and setters.
 */
package com.welvitor.homecare.entity.sechost;

import java.io.Serializable;

/**
 * A shared link: the original url and its shortened form.
 */
public class ShareUrl implements Serializable {
    public String originUrl;
    public String shortUrl;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }
}
