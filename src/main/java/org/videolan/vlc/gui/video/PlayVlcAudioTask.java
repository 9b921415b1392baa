/*
 * Starts forwarding the player's decoded audio once LibVLC reports state 3 (playing) and a nonzero
 * sample rate. Until then it reposts itself on the player's hPlayVlcAudioHandler every 100 ms.
 * When Utils.isCameraC320 accepts the chosen camera's id it uses an AudioSender_RealTime,
 * otherwise an AudioSender. Either sender is stored on the player, built on the first successful
 * run and reused on later runs. All state it touches lives on the VlcPlayer, which also schedules
 * and cancels this task.
 */
package org.videolan.vlc.gui.video;

import android.util.Log;

import com.welvitor.homecare.AppApplication;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.sound.AudioSender;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;

class PlayVlcAudioTask implements Runnable {
    /**
     * Owning activity. The sample rate, both sender fields and the retry handler are read and
     * written through it.
     */
    final VlcPlayer p;

    PlayVlcAudioTask(VlcPlayer player) {
        this.p = player;
    }

    @Override
    public void run() {
        Log.d("send_usetime","PlayVlcAudioRunnable");

        // Re-read on every run. A rate of 0 means LibVLC does not know it yet and sends control to
        // the retry branch below.
        p.AudioSampleRate = p.mLibVLC.GetAudioSampleRate();
        Log.d("AudioSampleRate","AudioSampleRate:" + p.AudioSampleRate);

        // player state 3: playing
        if(p.mLibVLC.getPlayerState() == 3 && p.AudioSampleRate != 0){
                // The chosen camera is read without a null check, so it must be set before
                // playback reaches this point.
                final Camera camera = AppApplication.ChosedCamera;
                if (Utils.isCameraC320(camera.getCid())) {
                    if(p.audioSender_Realtime == null){
                        try {
                            Log.d("send_usetime","audioSender_RealTime");
                            // If construction or start throws, the field is reset to null and the
                            // task does not repost itself. Audio stays off until the runnable is
                            // posted again, as onResume does.
                            p.audioSender_Realtime = new AudioSender_RealTime(p, camera.getCid(),p.AudioSampleRate);
                            p.audioSender_Realtime.mLibVLC = p.mLibVLC;
                            p.audioSender_Realtime.IsMute = false;
                            p.audioSender_Realtime.startPlayVlcAudio();
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.audioSender_Realtime = null;
                        }
                    }
                    else{
                        Log.d("send_usetime","audioSender_RealTime2");
                        // Reuse path: the existing sender is rebound to the current LibVLC
                        // instance, unmuted and restarted. Its sample rate is kept from
                        // construction.
                        p.audioSender_Realtime.mLibVLC = p.mLibVLC;
                        p.audioSender_Realtime.IsMute = false;
                        p.audioSender_Realtime.startPlayVlcAudio();
                    }
                }
                else {
                    if(p.audioSender == null){
                        Log.d("send_usetime","audioSender startPlayVlcAudio");
                        try {
                            p.audioSender = new AudioSender(p, camera.getCid(), null, 2,p.AudioSampleRate);
                            p.audioSender.mLibVLC = p.mLibVLC;
                            p.audioSender.IsMute = false;
                            p.audioSender.startPlayVlcAudio();
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.audioSender = null;
                        }
                    }
                    else{
                        Log.d("send_usetime","audioSender startPlayVlcAudio2");
                        p.audioSender.mLibVLC = p.mLibVLC;
                        p.audioSender.IsMute = false;
                        // Unlike the real-time branch, the reused AudioSender also takes the
                        // freshly read sample rate before restarting.
                        p.audioSender.frequency = p.AudioSampleRate;
                        p.audioSender.startPlayVlcAudio();
                    }
                }
        }
        else{
            // retry until playback runs with a known sample rate
            p.hPlayVlcAudioHandler.postDelayed(this,100L);
        }

    }
}
