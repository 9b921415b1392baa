// Stand-in for the LibVLC 1.x LibVLC singleton: keeps a media list and a player state, opens the media's
// location (a file or a URL) and reports playing, or the error event when it can't be opened, then
// paused/stopped to EventHandler's handlers; it decodes and draws nothing.
package org.videolan.libvlc;

import android.os.Bundle;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LibVLC {

    public static final int HW_ACCELERATION_AUTOMATIC = -1;
    public static final int HW_ACCELERATION_DISABLED = 0;
    public static final int HW_ACCELERATION_DECODING = 1;
    public static final int HW_ACCELERATION_FULL = 2;

    // Player states as numbered by libvlc_state_t.
    public static final int STATE_NOTHING = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_ENDED = 6;
    public static final int STATE_ERROR = 7;

    private static LibVLC instance;

    private MediaList mediaList = new MediaList();
    private volatile int state = STATE_NOTHING;
    private int openings;
    private int hardwareAcceleration = HW_ACCELERATION_AUTOMATIC;
    private int currentIndex = -1;
    private Surface surface;
    private IVideoPlayer videoPlayer;
    private boolean activityCreated;
    private int audioSampleRate = 8000;

    static synchronized LibVLC getInstance() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void setMediaList() {
        mediaList = new MediaList();
    }

    public void playIndex(int index) {
        if (index < 0 || index >= mediaList.size()) {
            state = STATE_ERROR;
            post(EventHandler.MediaPlayerEncounteredError);
            return;
        }
        currentIndex = index;
        state = STATE_OPENING;
        play();
    }

    /** Resumes a paused media; otherwise opens the media's location on its own thread, as libvlc does. */
    public void play() {
        if (currentIndex < 0) {
            return;
        }
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            post(EventHandler.MediaPlayerPlaying);
            return;
        }
        final String location = mediaList.getMedia(currentIndex).getLocation();
        final int attempt;
        synchronized (this) {
            attempt = ++openings;
            state = STATE_OPENING;
        }
        new Thread("libvlc-open") {
            public void run() {
                boolean opened = opens(location);
                synchronized (LibVLC.this) {
                    if (attempt != openings || state != STATE_OPENING) {
                        return;   // stopped, or another media asked for, meanwhile
                    }
                    state = opened ? STATE_PLAYING : STATE_ERROR;
                }
                post(opened ? EventHandler.MediaPlayerPlaying : EventHandler.MediaPlayerEncounteredError);
            }
        }.start();
    }

    /** Whether location (a URL, file: included, or a file path) opens and holds at least one byte. */
    static boolean opens(String location) {
        try {
            InputStream in;
            if (location.contains("://")) {
                URLConnection c = new URL(location).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                in = c.getInputStream();
            } else {
                in = new FileInputStream(location);
            }
            try {
                return in.read() >= 0;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
            post(EventHandler.MediaPlayerPaused);
        }
    }

    public void stop() {
        if (state != STATE_NOTHING && state != STATE_STOPPED) {
            state = STATE_STOPPED;
            post(EventHandler.MediaPlayerStopped);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getPlayerState() {
        return state;
    }

    /** Nothing is decoded, so the length is unknown (0). */
    public long getLength() {
        return 0;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
    }

    public void detachSurface() {
        surface = null;
        videoPlayer = null;
    }

    public boolean hasSurface() {
        return surface != null;
    }

    public void destroy() {
        stop();
        detachSurface();
        mediaList = new MediaList();
        currentIndex = -1;
        state = STATE_NOTHING;
        synchronized (LibVLC.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
        activityCreated = created;
    }

    public boolean isVideoPlayerActivityCreated() {
        return activityCreated;
    }

    public int getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    /** Cropping applies to decoded frames; there are none. */
    public void setCrop(int scale, int height, int width) {
    }

    public int GetAudioSampleRate() {
        return currentIndex < 0 ? 0 : audioSampleRate;
    }

    /** Thumbnails need decoded frames; there are none, so the answer is always null. */
    public byte[] getThumbnail(String mrl, int width, int height) {
        return null;
    }

    private void post(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }
}
