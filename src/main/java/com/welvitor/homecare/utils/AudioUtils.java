/*
 * Thin helpers over the system AudioManager that read, mute or set only STREAM_MUSIC, fetching the
 * manager from the given Context on each call.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getStreamVolume(Context context) {
        AudioManager audioMgr = getAudioManager(context);
        int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

    public static void setStreamMute(Context context, boolean state) {
        AudioManager audioMgr = getAudioManager(context);
        audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, state);
    }

    public static void setStreamVolume(Context context, int flags, int volume) {
        AudioManager audioMgr = getAudioManager(context);
        // This method takes flags before volume, but AudioManager takes volume before flags, so
        // call sites must not swap the two.
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }
}
