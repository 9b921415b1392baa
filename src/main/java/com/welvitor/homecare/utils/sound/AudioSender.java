/*
 * Records microphone audio to a raw PCM cache file on an AsyncTask, then downsamples it, encodes
 * it with the native VoiceEncode into a .g726 file and uploads that. Separately, it plays live
 * audio pulled from an IjkMediaPlayer through an AudioTrack on its own thread. startRecord creates
 * the AudioRecord, runs RecordTask and starts the sound-level ticker; stopRecord or cancelRecord
 * clear AudioRecordTimerRun to end the read loop, and only the non-cancelled path encodes and
 * uploads. The volatile flags are shared between the UI thread, the record task and the play
 * thread, and playback stops its AudioTrack while recording runs. Progress and results reach the
 * caller through AudioStateListener.
 */
package com.welvitor.homecare.utils.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.UploadFileUtils;

import ijk.media.player.IjkMediaPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.SSRC;

/**
 * @类描述：语音录制<br/>
 */
public class AudioSender {
    public static final int SAMPLE_SIZE_BITS = 16;
    public static final int CHANNEL_COUNT = 2;
    public static final int FRAME_SAMPLES = 480;

    static {
        // Loads the native library behind VoiceEncode and VoiceDecode once, when the class is
        // initialised.
        System.loadLibrary("G726EnDe");
    }
    /**
     * Sample rate for the AudioTrack and OpRealTime; the recorder and the resampler use 44100 Hz
     * regardless of this value.
     */
    public int frequency=44100;//采样频率默认 44100
    /**
     * Set by createAudioRecord to the recorder's minimum buffer size and used to size the read
     * buffer; stays -2 until then.
     */
    public int bufferSize = -2;
    public FileOutputStream outputStream;
    /**
     * The raw 44100 Hz recording and its 8000 Hz copy use fixed names in the cache dir, so each
     * recording overwrites the previous one.
     */
    public final String downsampledPcmPath = AppApplication.fileIO.getCacheDir() + "VoiceshareDownsampled.pcm";
    public final String rawRecordPath = AppApplication.fileIO.getCacheDir() + "VoiceshareRAWRecord.pcm";
    public String receiverId; // 接收者id

    public RecordTask audioRecordTask;
    public IjkMediaPlayer mIjkMediaPlayer;
    public org.videolan.libvlc.LibVLC mLibVLC;
    public AudioStateListener stateListener; // 录音状态监听

    /**
     * Both handlers bind to the looper of the thread that constructs this object, so their
     * runnables run there even when posted from the record task.
     */
    public final Handler soundLevelHandler = new Handler();
    public final Handler timeHandler = new Handler();

    /**
     * AudioRecordTimerRun keeps the record loop alive and pauses playback; it is cleared by
     * stopRecord, cancelRecord and the end of the play thread.
     */
    public volatile boolean AudioRecordTimerRun;
    public volatile boolean IsMute;
    public volatile boolean cancelRecord;

    /**
     * 已录音时长(单位：s ）
     */
    public int elapsedSeconds;
    /**
     * Peak sample value seen since the last soundLevelRunnable tick; written by the record loop
     * and reset every 200 ms.
     */
    public int maxSoundLevel;

    /**
     * Set true by the upload's finish callback and reset to false when a record loop starts.
     */
    public boolean sendComplete;

    /**
     * 压缩后待上传的g726文件路径
     */
    public String compressedFilePath;

    public AudioRecord audioRecord;

    public int trackBufferSize;
    public AudioTrack mAudioTrack;

    public volatile boolean PlayVlcAudioRun;
    public Thread playThread;

    /**
     * Once set it stays true, so the loop's fallback call to createAudioRecord happens at most
     * once per AudioSender.
     */
    public boolean permissCreateRecod=false;

    /**
     * VoiceEncode turns one 960-byte PCM frame into one 240-byte encoded block, as used by
     * encodeAndUploadRecording.
     */
    public native int VoiceEncode(byte[] aPCMData, byte[] aG726Data);
    public native int VoiceDecode( byte[] aG726Data,byte[] aPCMData);

    /**
     * @param context
     * @param receiverId    接收者id
     * @param stateListener 语音发送回调
     */
    public AudioSender(Context context, String receiverId, AudioStateListener stateListener, int bufferSize, int frequency) {
        this.receiverId = receiverId;
        this.stateListener = stateListener;
        this.frequency=frequency;
        this.sendComplete = false;
        this.cancelRecord = false;
        this.elapsedSeconds = 0;
        // The name comes from the construction time, so every recording made by this instance
        // reuses one .g726 file.
        compressedFilePath =AppApplication.fileIO.getCacheDir() + System.currentTimeMillis() + ".g726";
        // A task exists from construction so isAudioRecordTaskRun has something to query;
        // startRecord replaces it, because an AsyncTask can execute only once.
        audioRecordTask = new RecordTask();
    }

    /**
     * Builds a signed 16-bit sample from a byte pair, high byte first: (0x12, 0x34) gives 0x1234,
     * and (0xFF, 0xFE) gives -2, because the high byte's sign carries into the result.
     */
    public static short makeshort(byte buf1,byte buf0){
        short ret=0;
        ret|=buf1<<8;ret|=(buf0&0x00ff);
        return ret;
    };

    // 创建可以播放的AudioTrack(播放)
    private void createAudioTrack() {
        try{
            // Playback is mono 16-bit at frequency with the minimum buffer size, and the play loop
            // moves exactly this many bytes per pass.
            trackBufferSize = AudioTrack.getMinBufferSize(frequency, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, // STREAM_ALARM   流的类型 分为：STREAM_MUSIC（播放音乐的流）, STREAM_ALARM（警报声）, STREAM_RING(电话铃声流 ), SYSTEM(系统声音), Voice call(电话声音)
                    frequency,// 播放的采样频率
                    AudioFormat.CHANNEL_OUT_MONO,// 通道数目  CHANNEL_OUT_MONO 单通道、CHANNEL_OUT_STEREO 双通道
                    AudioFormat.ENCODING_PCM_16BIT,// 返回音频数据的格式（16位）  ENCODING_PCM_8BIT (8位)   ENCODING_DEFAULT 默认格式
                    trackBufferSize,// 通道配置的最小缓冲区大小
                    AudioTrack.MODE_STREAM);// 设置模式，定义播放的方式 ，分为MODE_STATIC :静态，MODE_STREAM，流
        }catch (Exception e){
            // A null track makes playRunnable return at once instead of playing.
            mAudioTrack = null;
            ExceptionHandler.handleError(AppApplication.getAppContext(),e);
        }
    }

    public void cancelMute() {
        this.IsMute = false;
    }

    /**
     * Ends the read loop and marks the recording as cancelled, so neither encoding nor upload
     * runs; stopRecord ends the loop without the mark.
     */
    public void cancelRecord() {
        AudioRecordTimerRun = false;
        cancelRecord = true;
    }

    // 录音任务是否正在运行
    public boolean isAudioRecordTaskRun() {
        // True only while doInBackground is running; a pending or finished task reports false.
        return audioRecordTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void setMute() {
        this.IsMute = true;
    }

    // 创建录音对象，失败时回调onFailCreateAudioRecord
    private void createAudioRecord() {
        try {
            // A negative minimum means the device rejects 44100 Hz mono 16-bit input, and that is
            // handled like any other failure below.
            bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < 0) {
                throw new IllegalStateException("getInstance() failed : no suitable audio configurations on this device.");
            }
            // The recorder's internal buffer is twice the minimum, while the read buffer stays at
            // the minimum.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            // Only a fully initialised recorder is kept; otherwise it is released and nulled, and
            // this case, like any exception above, falls through to onFailCreateAudioRecord.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                return;
            }
            audioRecord.release();
            audioRecord = null;
            }catch (Exception e){
                ExceptionHandler.handleError(AppApplication.getAppContext(),e);
            }
        if (stateListener != null) {
            stateListener.onFailCreateAudioRecord();
        }
    }

    /** 语音录制等属性回调 */
    public interface AudioStateListener {
        void onSoundLevel(int level);

        /**
         * delta is the number of seconds left before the 60-second limit, and 0 when the limit is
         * reached.
         */
        void onTimeOverflow(int delta);

        void onSucSend();

        void onFailSend();

        void onFailCreateAudioRecord();
    }

    /** 语音录制任务 */
    public class RecordTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            NewLog.debug("AudioSender", "audioSender.Start");

            // The path goes through the CommandConstants map, and the task records only if a
            // non-empty value comes back; otherwise it returns "error".
            CommandConstants.putkey(rawRecordPath,rawRecordPath);
            String failture = CommandConstants.getMap().get(rawRecordPath);
            if(failture != null && !TextUtils.isEmpty(failture)) {
                File pcmFileFD = new File(failture);
                try {
                    outputStream = new FileOutputStream(pcmFileFD);
                } catch (FileNotFoundException exception) {
                    if (LogSwitch.isLogOn) {
                        exception.printStackTrace();
                    }
                    ExceptionHandler.handleError(AppApplication.getAppContext(),exception);
                }
                // Closing this buffered stream after the loop also flushes the last frames into
                // the raw file.
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                final byte[] pcm;
                pcm = new byte[bufferSize];

                int readBytes = 0;

                if(audioRecord!=null)
                    audioRecord.startRecording(); // 开始录音

                // Starts the one-second counter; its first run is immediate, so elapsedSeconds
                // becomes 1 at once.
                timeHandler.post(timeRunnable);
                AudioRecordTimerRun = true;
                sendComplete = false;
                boolean permis=true;
                while (AudioRecordTimerRun ) {
                    // If the recorder could not be created before the task started, one more
                    // attempt is made here.
                    if(audioRecord== null&& permissCreateRecod==false){
                        permissCreateRecod=true;
                        createAudioRecord();
                    }

                    if(audioRecord!=null) {
                        // Asks for up to 960 bytes, which is 480 16-bit mono samples, per pass; a
                        // result of zero or an error code skips the pass.
                        readBytes = audioRecord.read(pcm, 0, 960);
                        if (readBytes <= 0) continue;
                    }else{
                        // Without a recorder, a permission toast is posted to the main thread once
                        // per task, guarded by permis.
                        if(permis) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppApplication.getInstance(), R.string.videoplayer_audio_permission_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            permis=false;
                        }
                    }
                    // Scans each byte pair, with pcm[buf+1] as the high byte, for the highest
                    // sample; a full read of 960 bytes gives 480 samples.
                    for (int j = 0; j < readBytes / 2; j++) {
                        int buf = j *2;
                        short v = makeshort(pcm[buf+1],pcm[buf]);
                        if (v > maxSoundLevel) {
                            maxSoundLevel = v;
                        }
                    }
                    byte[] input = new byte[readBytes];

                    System.arraycopy(pcm, 0, input, 0, readBytes);
                    try {
                        bufferedOutputStream.write(input, 0, readBytes);
                    } catch (IOException e) {
                        ExceptionHandler.handleError(AppApplication.getAppContext(),e);
                    }
                }

                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(AppApplication.getAppContext(),e);
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(AppApplication.getAppContext(),e);
                }
                // The recorder is stopped and released after the streams close, even for a
                // cancelled recording.
                if(audioRecord != null){
                    audioRecord.stop();
                    audioRecord.release();
                }

                // Encoding and upload run only when a recorder existed and the recording was not
                // cancelled.
                if (audioRecord != null && !cancelRecord ) {
                    encodeAndUploadRecording();
                }

                NewLog.debug("AudioSender", "audioSender.end");
                return "OK!";
            }else{
                return "error";
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns and stops both periodic
            // callbacks.
            soundLevelHandler.removeCallbacks(soundLevelRunnable);
            timeHandler.removeCallbacks(timeRunnable);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    /** 启动录音任务 */
    public void startRecord() {
        // The flags are reset first so that an earlier cancel does not suppress this recording's
        // upload.
        this.cancelRecord = false;
        this.elapsedSeconds = 0;
        // The recorder is created on the calling thread before the task starts; if that fails,
        // onFailCreateAudioRecord fires here and the task tries once more.
        createAudioRecord();
        audioRecordTask = new RecordTask();
        audioRecordTask.execute("Start");
        // The level ticker starts at once and reposts itself every 200 ms until onPostExecute
        // removes it.
        soundLevelHandler.post(soundLevelRunnable);
    }

    /** 定时回调音量等级 */
    public final Runnable soundLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Levels come from integer division: a peak of 32767 gives 7, a peak of 9000 gives 1,
            // and peaks up to 2 report nothing.
            if (stateListener != null && maxSoundLevel > 2) {
                stateListener.onSoundLevel(maxSoundLevel / 4681);
            }
            // Resetting the peak makes each report cover only the last 200 ms.
            maxSoundLevel = 0;
            soundLevelHandler.postDelayed(this, 200);
        }
    };

    public final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Trace: at 52, 54, 56 and 58 the listener gets 8, 6, 4 and 2; at 60 it gets 0, the
            // counter resets and the runnable stops reposting itself.
            if (elapsedSeconds >= 60) {
                stateListener.onTimeOverflow(0);
                elapsedSeconds = 0;
                return;
            } else if (elapsedSeconds > 50 && elapsedSeconds % 2 == 0) {
                stateListener.onTimeOverflow(60 - elapsedSeconds);
            }
            timeHandler.postDelayed(this, 1000);
        }
    };
    public final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {

            NewLog.debug("send_usetime", "Playthread start");

            // 创建AudioTrack
            createAudioTrack();
            // Without a track the thread ends before touching the player.
            if (mAudioTrack == null) {
                return;
            }

            mAudioTrack.play();

            mIjkMediaPlayer.OpRealTime(1, frequency);
            mIjkMediaPlayer.SetRealTimeTalkFlag(0);

            byte[] audioData = new byte[trackBufferSize];
            while (PlayVlcAudioRun) {


                // Each pass pulls one track buffer of audio from the player into audioData.
                mIjkMediaPlayer.GetEfData(trackBufferSize, audioData);

                try {
                    // When muted, or while the track is stopped, the chunk is discarded and the
                    // player volume is set to 0.
                    if (IsMute == false && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        mAudioTrack.write(audioData, 0, trackBufferSize);

                    } else {
                        mIjkMediaPlayer.setVolume(0, 0);
                    }

                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    // A write failure stops the track and leaves the loop, after which the track
                    // is released.
                    mAudioTrack.stop();
                    break;
                }

                // 判断录音是否进行，进行的话暂停播放，否者正常播放
                if (AudioRecordTimerRun) {
                    if (mAudioTrack.getPlayState() == mAudioTrack.PLAYSTATE_PLAYING) {
                        NewLog.debug("send_usetime", "mAudioTrack.stop");
                        mAudioTrack.stop();// 停止播放
                    }
                } else {
                    if (mAudioTrack.getPlayState() == mAudioTrack.PLAYSTATE_STOPPED) {
                        NewLog.debug("send_usetime", "mAudioTrack.play");
                        mAudioTrack.play();
                    }
                }

            }

// 在这关闭声音流
            mIjkMediaPlayer.OpRealTime(0, frequency);

            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
            // Ending playback also clears AudioRecordTimerRun, which ends any record loop still
            // running.
            AudioRecordTimerRun = false;

            NewLog.debug("send_usetime", "Playthread finish");

        }
    };

    /** 录音转码 压缩编码 */
    private void encodeAndUploadRecording() {
        // Produces the 8000 Hz PCM that is split into frames below.
        resampleRecording(); // 文件持久化
        // Each 960-byte PCM frame becomes a 240-byte encoded block, a 4:1 ratio.
        byte[] pcmData = new byte[960];
        byte[] g726Data = new byte[240];
        CommandConstants.putkey(downsampledPcmPath,downsampledPcmPath);
        String pcmFD = CommandConstants.getMap().get(downsampledPcmPath);
        CommandConstants.putkey(compressedFilePath,compressedFilePath);
        String g726FD =CommandConstants.getMap().get(compressedFilePath);
        if (pcmFD != null && g726FD != null) {
            File pcmFileFD = new File(pcmFD);
            File g726FileFD = new File(g726FD);
            // The old file is deleted first because RandomAccessFile in "rw" mode does not
            // truncate, so a longer earlier file would keep stale bytes at its end.
            if (g726FileFD.exists()) {
                CoverityUtil.checkPermission( new FilePermission(g726FileFD.getName(), "delete") );
                g726FileFD.delete();
            }

            RandomAccessFile rafpcm = null;
            RandomAccessFile rafg726 = null;
            try {
                rafpcm = new RandomAccessFile(pcmFileFD, "rw");
                rafg726 = new RandomAccessFile(g726FileFD, "rw");

                for (int readBytes = rafpcm.read(pcmData, 0, pcmData.length); readBytes > 0; readBytes = rafpcm.read(pcmData, 0,
                        pcmData.length)) {
                    // A short last frame is zero-padded: 2000 PCM bytes read as 960, 960 and 80
                    // bytes become three full frames and 720 encoded bytes.
                    if (readBytes < pcmData.length) {
                        Arrays.fill(pcmData, readBytes, pcmData.length, (byte) 0);
                    }
                    VoiceEncode(pcmData, g726Data);
                    rafg726.write(g726Data, 0, g726Data.length);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(AppApplication.getAppContext(),e);
            } finally {
                try {
                    if (rafpcm != null) {
                        rafpcm.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (rafg726 != null) {
                        rafg726.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

            }
        }

        File file = new File(compressedFilePath);

        // The callbacks map success to onSucSend and failure to onFailSend, and finish sets
        // sendComplete.
        UploadFileUtils fileUtils = new UploadFileUtils(null, file, receiverId, "1", "camera-voice/v2",file.getName() ,new UploadFileUtils.FileUploadResultListener() {
            @Override
            public void success(String key) {
                if (stateListener != null) {
                    stateListener.onSucSend();
                }
            }

            @Override
            public void failure() {
                if (stateListener != null) {
                    stateListener.onFailSend();
                }
            }

            @Override
            public void finish() {
                sendComplete = true;
            }
        });
        // cancelRecord is checked again because it may be called while encoding runs.
        if(!cancelRecord){
            fileUtils.start();
        }

    }

    /** 将原始录音pcm由44100Hz重采样为8000Hz，写入downsampledPcmPath */
    private void resampleRecording() {
        // Reads rawRecordPath and writes downsampledPcmPath; an IOException is passed to
        // ExceptionHandler, and both streams are still closed in finally.
        CommandConstants.putkey(rawRecordPath,rawRecordPath);
        String in =CommandConstants.getMap().get(rawRecordPath);
        CommandConstants.putkey(downsampledPcmPath,downsampledPcmPath);
        String out =CommandConstants.getMap().get(downsampledPcmPath);
        if (in != null && out != null) {
            File inFileFD = new File(in);
            File outFileFD = new File(out);
            FileInputStream fis = null;
            FileOutputStream fos = null;

            try {
                fis = new FileInputStream(inFileFD);
                fos = new FileOutputStream(outFileFD);

                // The conversion from 44100 Hz to 8000 Hz runs inside the constructor call, and
                // the object itself is not kept.
                new SSRC(fis, fos, 44100, 8000, 2, 2, 1, Integer.MAX_VALUE, 0, 0, true);

            } catch (IOException exception) {
                if (LogSwitch.isLogOn) {
                    exception.printStackTrace();
                }
                ExceptionHandler.handleError(AppApplication.getAppContext(),exception);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

    /** 播放语音 */
    public void startPlayVlcAudio() {
        // The flag is set before the alive check, so a thread that is still running, even one told
        // to stop, keeps going and no second thread starts.
        PlayVlcAudioRun = true;

        if (playThread != null) {
            if (playThread.isAlive()) {
                return;
            }

        }
        playThread = new Thread(playRunnable);
        playThread.start();

    }
    /**
     * Only clears the flag; the play thread finishes its current pass, then releases the track.
     */
    public void stopPlayVlcAudio() {
        PlayVlcAudioRun = false;
    }

    /**
     * Ends the read loop without cancelling, so the recording is still encoded and uploaded if a
     * recorder existed.
     */
    public void stopRecord() {
        AudioRecordTimerRun = false;
    }

}
