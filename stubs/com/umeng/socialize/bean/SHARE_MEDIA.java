// Stand-in for the Umeng social SDK: share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, DOUBAN, RENREN, TENCENT, SMS
}
