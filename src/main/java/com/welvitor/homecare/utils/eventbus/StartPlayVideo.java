/*
 * Immutable message carrying the oid whose video should start playing.
 */
package com.welvitor.homecare.utils.eventbus;

// 开始播放视频
public class StartPlayVideo {
    public final String oid;

    public StartPlayVideo(String oid) {
        this.oid = oid;
    }
}
