package com.welvitor.homecare.utils.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.QueueByCustom;

import ijk.media.player.IjkMediaPlayer;

import org.videolan.libijk.ReverseAudioInfo;

//android实时通话，双线程架构, 单工
public class AudioSender_RealTime_halfduplex {
    /**
     * recording object
     */
    public AudioRecord audioRecord;
    /**
     * play thread
     */
    public Thread playThread;
    /**
     * whether to stop to play thread
     */
    public volatile boolean PlayVlcAudioRun;
    /**
     * playback track
     */
    public AudioTrack mAudioTrack;
    /**
     * recorded audio waiting to be sent
     */
    public QueueByCustom AudioQueue = new QueueByCustom();
    /**
     * echo cancellation queue
     */
    public QueueByCustom EfQueue = new QueueByCustom();
    /**
     * ijkplayer object
     */
    public IjkMediaPlayer mIjkMediaPlayer;

    public final ReverseAudioInfo audioInfo;
    /**
     * recording channel
     */
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * recording pcm format
     */
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    public int frequency_play               = 44100;//playback sample rate
    public int frequency_send;                        //send frequency，aslo as the frequency of recording
    public int playChunkSize                = 1280;//read/play chunk size, replaced by the recorder's min buffer size
    public int chunkSize;                             //send buffer size
    public int bufferRemainder;//remainder
    public int recordBufferSize             = -2;//recorder buffer size
    public byte[] tempResult;                      //silent reference chunk for echo cancellation
    /**
     * whether the recorder is in the complete signal recording state
     */
    public volatile boolean AudioRecordTimerRun;
    /**
     * whether the thread is waiting
     */
    public volatile boolean isWait          = true;
    public volatile boolean IsMute;
    /**
     * set up the reverse audio channel in the send thread when a sample rate was given
     */
    public boolean bDynamicswitchEC = true;

    public boolean audioRecordFailed        = false;
    public boolean bForceOffVlc;
    /**
     * whether complete signal is sent
     */
    public boolean sendComplete;
    /**
     * stop recording
     */
    public volatile boolean cancelRecord;

    public AudioSender_RealTime_halfduplex(Context context, String host, ReverseAudioInfo info, int frequency) {
        audioInfo = info;
        frequency_play = frequency;
        // The reverse channel is set up in the send thread unless the sample rate is exactly -1. A
        // rate of 0 or -1 is replaced by the playback rate, which also becomes the send and record
        // rate.
        bDynamicswitchEC = (info.getiSampleRate() != -1);
        if (info.getiSampleRate() <= 0) {
            info.setiSampleRate(frequency_play);
        }
        frequency_send = info.getiSampleRate();

        AudioRecordTimerRun = false;
        PlayVlcAudioRun = true;
        bForceOffVlc = false;
        sendComplete = false;
        cancelRecord = false;
    }

    public void startPlayVlcAudio() {
        PlayVlcAudioRun = true;
        // A new thread is started only if none is alive. Fresh queues drop data left from an
        // earlier session.
        if (playThread == null || !playThread.isAlive()) {
            AudioQueue = new QueueByCustom();
            EfQueue = new QueueByCustom();

            playThread = new Thread(playRunnable);
            playThread.start();
        }
    }

    public void stopPlayVlcAudio() {
        PlayVlcAudioRun = false;
    }

    public void startRecord() {
        AudioRecordTimerRun = true;
        isWait = false;
        // Each call starts a new send thread. It runs until AudioRecordTimerRun is cleared.
        new Thread(sendRunnable).start();
    }

    public void stopRecord() {
        AudioRecordTimerRun = false;
        // Wakes a send thread waiting for data so that it ends.
        synchronized (this) {
            notify();
        }
    }

    public void cancelRecord() {
        // Like stopRecord, but also sets cancelRecord.
        AudioRecordTimerRun = false;
        cancelRecord = true;
        synchronized (this) {
            notify();
        }
    }

    /**
     * switch on microphone
     */
    public void cancelMute() {
        IsMute = false;
    }

    /**
     * mute microphone
     */
    public void setMute() {
        IsMute = true;
    }

    public final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            NewLog.debug("send_usetime", "Playthread start");
            // The recorder is set up first because it replaces playChunkSize, which sizes
            // audioBuffer and efBuf below. If it throws, this thread ends before the track is
            // created.
            setupAudioRecord();
            setupAudioTrack();
            byte[] audioBuffer = new byte[playChunkSize];//buffer for recorded audio
            mAudioTrack.play();
            // Paired with OpRealTime(0, ...) after the loop.
            mIjkMediaPlayer.OpRealTime(1, audioInfo.getiSampleRate());

            boolean bToastFlag = true;
            mIjkMediaPlayer.SetRealTimeTalkFlag(0);
            byte[] efBuf = new byte[playChunkSize];
            while (PlayVlcAudioRun) {
                mIjkMediaPlayer.GetEfData(playChunkSize, efBuf);
                try {
                    // While muted or not playing, the player volume is set to zero instead of
                    // writing the frame.
                    if(!IsMute && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                        mAudioTrack.write(efBuf, 0, playChunkSize);
                    }else{
                        mIjkMediaPlayer.setVolume(0, 0);
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    // A failed write ends the loop. The release code after the loop still runs.
                    mAudioTrack.stop();
                    break;
                }
                if (AudioRecordTimerRun) {//是否需要recored进行采音
                    // The flag is set before the retry, so a missing recorder is retried at most
                    // once per instance.
                    if (audioRecord == null && !audioRecordFailed) {
                        audioRecordFailed = true;
                        setupAudioRecord();
                    }
                    if (audioRecord != null && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.startRecording();
                    }

                    // Half duplex: playback is stopped while recording and resumed in the else
                    // branch once recording ends.
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        NewLog.debug("send_usetime", "mAudioTrack.stop");
                        mAudioTrack.stop();
                    }

                    int recordBufferSize = -1;
                    if (audioRecord != null) {
                        recordBufferSize = audioRecord.read(audioBuffer, 0, playChunkSize);
                    } else {
                        if (bToastFlag) {
                            // toasts must be shown from a looper thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppApplication.getInstance(), R.string.videoplayer_audio_permission_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            bToastFlag = false;
                        }
                    }

                    // without a recorder the buffer is still queued so the sender keeps running
                    if (audioRecord == null || recordBufferSize > 0) {
                        synchronized (AudioSender_RealTime_halfduplex.this) {
                            //skip the chunk when the queue is full
                            if (AudioQueue.queueLeft() >= playChunkSize) {
                                AudioQueue.enQueue(audioBuffer, playChunkSize);
                            }
                            // Wakes the send thread waiting for chunkSize bytes.
                            AudioSender_RealTime_halfduplex.this.notify();
                        }
                    }
                } else {
                    if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        NewLog.debug("send_usetime", "mAudioTrack.play");
                        mAudioTrack.play();
                    }
                }
            }//end while

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            mIjkMediaPlayer.OpRealTime(0, audioInfo.getiSampleRate());

            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
            // Clearing the flag and notifying lets a send thread blocked in wait() leave its loop.
            AudioRecordTimerRun = false;
            synchronized (AudioSender_RealTime_halfduplex.this) {
                AudioSender_RealTime_halfduplex.this.notify();
            }
            NewLog.debug("send_usetime", "Playthread finish");
        }
    };

    public final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            NewLog.debug("send_usetime", "SendAudioThread start");
            if (bDynamicswitchEC) {
                mIjkMediaPlayer.ReverseAudioSetParameter(audioInfo.geteType(), audioInfo.getiSampleRate(), audioInfo.getiChannels(), audioInfo.geteTransport());
                mIjkMediaPlayer.ReverseAudioPlay();
            }

            while (AudioRecordTimerRun) {
                byte[] sendBuffer;
                synchronized (AudioSender_RealTime_halfduplex.this) {
                    // The loop rechecks after each wakeup. It ends when a full chunk is queued or
                    // recording stops; chunkSize is 0 until the play thread has set up the recorder.
                    while ((chunkSize == 0 || chunkSize > AudioQueue.getQueueLength()) && AudioRecordTimerRun) {
                        try {
                            AudioSender_RealTime_halfduplex.this.wait();//wait for recorded data
                        } catch (InterruptedException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Stopped without a full chunk queued: nothing to send.
                    if (chunkSize == 0 || chunkSize > AudioQueue.getQueueLength()) {
                        break;
                    }
                    sendBuffer = AudioQueue.popQueue(chunkSize);
                }
                // Layout is the recorded chunk followed by the silent reference. With chunkSize
                // 1280 this is 2560 bytes in and 1280 bytes out.
                byte[] playBuffer = new byte[chunkSize * 2];                 //recorded chunk followed by the reference chunk
                System.arraycopy(sendBuffer, 0, playBuffer, 0, chunkSize);
                System.arraycopy(tempResult, 0, playBuffer, chunkSize, chunkSize);

                byte[] efbuf = new byte[chunkSize];
                mIjkMediaPlayer.audioEchoCancel(playBuffer, playBuffer.length, efbuf);

                mIjkMediaPlayer.RealTimeTalkRtp(efbuf, efbuf.length, 0); //半双工功能(all half)
            }

            // Stopped only when it was started at the top of this thread.
            if(bDynamicswitchEC) {
                if (mIjkMediaPlayer != null) {
                    mIjkMediaPlayer.ReverseAudioStop();
                }
            }
            NewLog.debug("send_usetime", "SendAudioThread finish");
        }
    };

    private void setupAudioTrack() {
        try {
            int mBufferSizeInBytes = AudioTrack.getMinBufferSize(frequency_play,//playback sampling rate
                    AudioFormat.CHANNEL_OUT_MONO,//single channel
                    AUDIO_FORMAT);// 16-bit audio
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,//music stream
                    frequency_play,//audiotrack's sampling rate
                    AudioFormat.CHANNEL_OUT_MONO,//corresponding to the audiotrack channel
                    AUDIO_FORMAT,//The data format is the same as that of recording，16bit
                    mBufferSizeInBytes,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            ExceptionHandler.handleError(AppApplication.getAppContext(), e);
        }
    }

    //The codec is pcm
    private void setupAudioRecord() {
        try {
            int recBufSize = AudioRecord.getMinBufferSize(
                    frequency_send,//corresponding to the audiorecord sampling rate
                    CHANNEL_CONFIG,//audiorecord channel
                    AUDIO_FORMAT);// 16-bit audio
            recordBufferSize = recBufSize;
            // The play and record loop reads and writes chunks of this size, so this must run
            // before the buffers in playRunnable are allocated.
            playChunkSize = recBufSize;
            // Example: a minimum buffer of 3584 bytes leaves a remainder of 64, so chunkSize is
            // 3520 and is then capped at 1280. A minimum of 1024 gives 960, which stays as is.
            bufferRemainder = recBufSize % 320;
            chunkSize = recBufSize - bufferRemainder;//round down to a multiple of 320 bytes
            if(chunkSize > 1280){//keep the chunk between 640 and 1280 bytes
                chunkSize = 1280;
            } else if (chunkSize < 640) {
                chunkSize = 640;
            }

            // A zero-filled reference chunk of chunkSize bytes, appended after each recorded chunk
            // before echo cancellation.
            tempResult = new byte[chunkSize];
            for (int i = 0; i < chunkSize; i++) {
                tempResult[i] = 0;
            }
            NewLog.debug("recBufSize", "AudioSender_RealTime_halfduplex recBufSize:" + recordBufferSize);
            if (recordBufferSize < 0) {
                throw new IllegalStateException(
                        "getInstance() failed : no suitable audio configurations on this device.");
            } else {
                audioRecord = new AudioRecord(6, frequency_send,
                        CHANNEL_CONFIG, AUDIO_FORMAT, recordBufferSize);//VOICE_RECOGNITION
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    NewLog.debug("send_usetime", "new AudioRecord fail");
                    audioRecord.release();
                    audioRecord = null;
                    return;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            // The IllegalStateException thrown above for a negative buffer size also lands here,
            // so it is reported and then rethrown. A recorder that fails to initialize only leaves
            // audioRecord null and does not throw.
            throw new IllegalStateException(
                    "getInstance() failed : no suitable audio configurations on this device.");
        }
    }

}
