package com.welvitor.homecare.share;

/**
 * 分享内容的种类
 *
 */
public enum ShareType {
    /** 分享图像 */
    IMAGE,
    /** 分享视频 */
    VIDEO,
    /** 分享链接 */
    LINK_URL,
}
