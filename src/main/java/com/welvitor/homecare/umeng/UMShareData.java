/*
 * Wraps a ShareEntity, setting it up for video, link or image sharing through one of three
 * constructors, and forwards shares to a ShareManager. The entity passed in is kept and mutated in
 * place.
 */
package com.welvitor.homecare.umeng;

import android.app.Activity;
import android.text.TextUtils;

import com.welvitor.homecare.share.ShareChannel;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.share.ShareManager;
import com.welvitor.homecare.share.ShareType;

public class UMShareData {

	public ShareEntity shareEntity;
    public UMShareData(ShareEntity shareEntity, String title, String description, String url, String copyUrl) {
    	this.shareEntity = shareEntity;
    	this.shareEntity.setType(ShareType.VIDEO);
    	this.shareEntity.setTitle(title);
    	this.shareEntity.setDescription(description);
        // For video, a non-empty copyUrl wins as the web URL; e.g. copyUrl null and url "u" gives
        // "u".
        if (TextUtils.isEmpty(copyUrl)) {
        	this.shareEntity.setWebUrl(url);
        } else {
        	this.shareEntity.setWebUrl(copyUrl);
        }
    }

    public UMShareData(ShareEntity shareEntity, String title, String description, String imageUrl) {
    	this.shareEntity = shareEntity;
        this.shareEntity.setTitle(title);
        this.shareEntity.setDescription(description);
        // For link sharing the imageUrl argument becomes the web URL, so getCopyUrl returns it.
        this.shareEntity.setWebUrl(imageUrl);
        this.shareEntity.setType(ShareType.LINK_URL);
    }

    public UMShareData(ShareEntity shareEntity, String title) {
    	this.shareEntity = shareEntity;
        this.shareEntity.setTitle(title);
        this.shareEntity.setType(ShareType.IMAGE);
    }

    /**
     * Returns whatever web URL the entity holds; the image constructor sets none, so this yields
     * whatever the entity already carried.
     */
    public String getCopyUrl() {
    	return this.shareEntity.getWebUrl();
    }

    public ShareType getShareType() {
    	return this.shareEntity.getType();
    }

    public boolean shareAction(Activity activity, ShareChannel channel) {
    	// Builds a fresh ShareManager on each call and returns its result.
    	return new ShareManager(activity).share(this.shareEntity, channel);
    }


}
