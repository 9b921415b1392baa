/*
 * Defines the event names used for usage reporting and two onEvent entry points that take a
 * context, one of these names and, in one of them, a map of string attributes.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;

import java.util.Map;

public class EventReporter {

    public final static String EVENT_Router_ADD = "RouterAdd";
    public final static String EVENT_CAMERA_ADD = "CameraAdd";
    public final static String EVENT_CAMERA_RESET = "CameraReset";
    public final static String EVENT_CAMERA_RESTART = "CameraRestart";
    /**
     * Unlike the other keys, these two event names are Chinese text rather than English
     * identifiers.
     */
    public final static String EVENT_LOGIN = "登录";
    public final static String EVENT_REQUEST_PLAY_TYPE = "播放请求方式";
    public final static String EVENT_NETWORK_PLAY_SET = "NetworkPlaySet";
    public final static String EVENT_VIDEO_PLAY = "VideoPlay";
    public final static String EVENT_INSTA_PIC = "InstaPicRequest";
    public final static String EVENT_CHECK_UPDATE_TIMEOUT = "check_update_timeout";

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
    }

}
