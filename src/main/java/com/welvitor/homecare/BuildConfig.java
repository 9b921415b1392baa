package com.welvitor.homecare;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final boolean NET_DEBUG = Boolean.parseBoolean("false");
    public static final boolean HOT_UPGRADE_DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.welvitor.homecare";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "BaiDu";
    public static final int VERSION_CODE = 121;
    public static final String VERSION_NAME = "3.0.22063002.0";

    //国家版切换参数
    public static final boolean IS_INTERNATIONAL_DEMO = false;
    //美国版切换参数
    public static final boolean IS_US_VERSION = false;
    //切换正式站或开发站  true：开发 false：正式
    public static final boolean DEV_SERVER = false;
    /**
     * 是否有智能节点 true：有 false：没有（不显示 我的群组等入口）
     */
    public static final boolean HAS_SEC_HOST = false;
    /**
     * 是否有视频广场 true：有（广播视频等入口显示） false：没有（不显示 广播视频等入口）
     */
    public static final boolean HAS_VIDEO_SQUARE = false;
    public static final boolean HAS_HELLO_VIDEO = false;

    //移动cmcc_login渠道
    public static final boolean CMCC_LOGIN = false;

}
