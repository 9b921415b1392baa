package com.welvitor.homecare.share;

/**
 * 相关常量
 */
public class ShareConstant {

    /**
     * 在微信公众平台注册的应用ID
     */
    public static final String WEI_XIN_APP_ID              = "";
    /**
     * 在新浪微博注册的应用Key
     */
    public static final String WEI_BO_APP_KEY              = "";
    /**
     * 回调页
     */
    public static final String REDIRECT_URL                = "";
    /**
     * 微博 Scope
     */
    public static final String SCOPE                       = "";

    /**
     * 分享过程中，缩略图大小
     */
    public static final int THUMB_SIZE                     = 150;
}
