/*
 * Reacts to a watched settings change by reading the current music-stream volume and handing it to
 * the listener; the handler given to the constructor decides the thread that onChange runs on.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

    //设备音量变化时调用
    public class SettingsContentObserver extends ContentObserver {
        public final SystemVolumeChangeListener volumeListener;
        public final Context context;
        public SettingsContentObserver(Context context,Handler handler,SystemVolumeChangeListener volumeListener) {
            super(handler);
            this.context = context;
            this.volumeListener = volumeListener;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The level read is always STREAM_MUSIC, whatever setting changed, so a change to
            // another stream still reports the music level.
            if (volumeListener != null) {
                AudioManager audio = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeListener.onVolumeChange(currentVolume);
            }
        }

        public interface SystemVolumeChangeListener {
            void onVolumeChange(int volume);
        }
}
