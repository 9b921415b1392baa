/*
 * Builds a channel handler through ShareFactory on each share call and forwards the entity to it.
 */
package com.welvitor.homecare.share;

import android.content.Context;

/**
 * 分享功能管理类
 *
 */
public class ShareManager {

    public Context  context;
    public ShareApi shareApi;

    public ShareManager(Context context) {
        this.context = context;
    }

    /**
     * 触发分享的进程
     */
    public boolean share(ShareEntity shareEntity, ShareChannel channel) {
        // Replaced on every call, so shareApi holds the last channel's handler, or null after an
        // unsupported channel.
        shareApi = ShareFactory.create(context, channel);
        return shareApi != null ? shareApi.share(shareEntity) : false;
    }

}
