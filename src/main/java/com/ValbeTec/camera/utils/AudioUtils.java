/*
 * Reads and changes the media (STREAM_MUSIC) volume and mute state through the system
 * AudioManager, fetched anew from the given context on each call.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    public static AudioManager getAudioManager(Context context){
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getStreamVolume(Context context){
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * index should lie between 0 and the stream's maximum volume; flags are AudioManager FLAG_
     * values.
     */
    public static void setStreamVolume(Context context, int index,int flags){
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC,index,flags);
    }

    public static void setStreamMute(Context context,boolean b){
        getAudioManager(context).setStreamMute(AudioManager.STREAM_MUSIC,b);
    }
}
