/*
 * Immutable message holding the local path of the video file to delete.
 */
package com.welvitor.homecare.utils.eventbus;

// 从本地删除视频文件
public class DelVideoMessage {
    public final String videoPath;

    public DelVideoMessage(String videoPath) {
        this.videoPath = videoPath;
    }
}
