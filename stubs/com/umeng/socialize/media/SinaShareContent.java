// Stand-in for the Umeng social SDK: Sina Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
    public SinaShareContent(String content) {
        setShareContent(content);
    }
}
