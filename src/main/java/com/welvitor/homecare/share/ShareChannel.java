package com.welvitor.homecare.share;

/**
 * 分享渠道
 *
 */
public enum ShareChannel {
    /**
     * 微信的会话页面,即发送给微信的好友
     */
    WeChat,
    /**
     * 微博
     */
    WeiBo,
    /**
     * 微信朋友圈
     */
    WechatMoments,
    /**
     * 链接分享
     */
    LINK_URL,
}
