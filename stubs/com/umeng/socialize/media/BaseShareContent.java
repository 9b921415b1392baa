// Stand-in for the Umeng social SDK: share content common to all platforms.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public UMImage getShareImage() {
        return shareImage;
    }
}
