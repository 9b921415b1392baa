package com.welvitor.homecare.utils.sound;

import android.content.Context;

import org.videolan.libijk.ReverseAudioInfo;
import org.videolan.libvlc.LibVLC;

/**
 * Real-time two-way talk for cameras that take duplex voice: the playback and send threads of
 * AudioSender_RealTime_halfduplex, fed by the IJK player (mIjkMediaPlayer) or by LibVLC
 * (mLibVLC) for the VLC players, which give only the host and the playback rate.
 */
public class AudioSender_RealTime extends AudioSender_RealTime_halfduplex {

    public LibVLC mLibVLC;

    public AudioSender_RealTime(Context context, String host, ReverseAudioInfo info, int frequency) {
        super(context, host, info, frequency);
    }

    /** Without reverse-audio info the send rate follows the playback rate. */
    public AudioSender_RealTime(Context context, String host, int frequency) {
        this(context, host, new ReverseAudioInfo(), frequency);
    }
}
