/*
 * Maps a ShareChannel to a new ShareApi instance on each call. LINK_URL and null match no branch
 * and give null, which ShareManager reports as false.
 */
package com.welvitor.homecare.share;

import android.content.Context;

/**
 * 绑定分享方法
 *
 */
public class ShareFactory {
    public static ShareApi create(Context context, ShareChannel channel) {
        if (channel == ShareChannel.WeChat) {
            return new ShareWechat(context);
        } else if (channel == ShareChannel.WechatMoments) {
            return new ShareWechatMoments(context);
        } else if (channel == ShareChannel.WeiBo) {
            return new ShareWeiBo(context);
        }
        return null;
    }
}
