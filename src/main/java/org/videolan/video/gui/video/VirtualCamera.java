package org.videolan.video.gui.video;

import android.content.Context;

/**
 * The camera being watched on the live-view screen: its identity, network and picture settings,
 * and the control commands the screen sends it (pan/tilt, brightness, turn to a preset view,
 * auto-tracking off, RTMP status). Commands go to the CommandSink set with setCommandSink; with
 * none set they are only kept as the last command.
 */
public class VirtualCamera {

    /** PTZ codes sent by onPtzCtrl: stop, then the four directions. */
    public static final int PTZ_STOP = 0;

    /** Receives the commands a VirtualCamera sends to its device. */
    public interface CommandSink {
        void onPtzCtrl(VirtualCamera camera, int direction);

        void setMedia(VirtualCamera camera, Integer brightness, Integer nightmode, Integer flip,
                Integer mode, Integer volume);

        void onTurnView(VirtualCamera camera, int seq);

        void setAutoTrack(VirtualCamera camera, boolean on);

        void sendRtmpStatus(VirtualCamera camera);
    }

    private static CommandSink commandSink;

    public final Context context;

    public String cid;
    public String ethMac;
    public String gwMac;
    public String rmtAddr;
    public boolean isAutoTrace;
    public boolean isMute;
    public int mQuality;
    public int nightmode;
    public int progress;
    public int volume;
    public int state;
    /** The device's stream policies as its state reports them (a list, an array or "a,b,c"). */
    public Object streamPolicies;
    /** Preset view urls, slot seq - 1 for view seq. */
    public String[] viewSettingList;

    private String lastCommand;

    public VirtualCamera(Context context) {
        this.context = context;
    }

    public static void setCommandSink(CommandSink sink) {
        commandSink = sink;
    }

    public String getLastCommand() {
        return lastCommand;
    }

    public void onPtzCtrl(int direction) {
        lastCommand = "ptz:" + direction;
        if (commandSink != null) {
            commandSink.onPtzCtrl(this, direction);
        }
    }

    /** Sends the picture settings; a null argument leaves that setting unchanged. */
    public void setMedia(Integer brightness, Integer nightmode, Integer flip, Integer mode,
            Integer volume) {
        if (brightness != null) {
            progress = brightness;
        }
        if (nightmode != null) {
            this.nightmode = nightmode;
        }
        if (volume != null) {
            this.volume = volume;
        }
        lastCommand = "media:" + brightness + "," + nightmode + "," + flip + "," + mode + "," + volume;
        if (commandSink != null) {
            commandSink.setMedia(this, brightness, nightmode, flip, mode, volume);
        }
    }

    public void onTurnView(int seq) {
        lastCommand = "view:" + seq;
        if (commandSink != null) {
            commandSink.onTurnView(this, seq);
        }
    }

    public void setAutoTrackOff() {
        isAutoTrace = false;
        lastCommand = "autotrack:off";
        if (commandSink != null) {
            commandSink.setAutoTrack(this, false);
        }
    }

    public void sendRtmpStatus() {
        lastCommand = "rtmp-status";
        if (commandSink != null) {
            commandSink.sendRtmpStatus(this);
        }
    }
}
