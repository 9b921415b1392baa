/*
 * Plain holder passed to ShareApi.share, with public fields, matching getters and setters, and no
 * validation or defaults. The channels read type to pick a message layout. The bitmap is scaled
 * into a thumbnail for WeChat IMAGE and VIDEO and for Weibo VIDEO, so it must be non-null there.
 * webUrl feeds VIDEO and the WeChat LINK_URL text.
 */
package com.welvitor.homecare.share;

import android.graphics.Bitmap;

/**
 * 分享实体类,包含分享类型,分享图片和分享内容
 */
public class ShareEntity {

    /**
     * 分享图片
     */
    public Bitmap bitmap;

    /**
     * 分享的类型
     */
    public ShareType type;

    /**
     * 分享时的标题
     */
    public String title;

    /**
     * 分享的网页地址，适用于类型是 VIDEO，LINK_URL
     */
    public String webUrl;

    /**
     * 分享时的描述
     */
    public String description;

    public ShareEntity() {

    }

    public ShareEntity(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ShareType getType() {
        return type;
    }

    public void setType(ShareType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
