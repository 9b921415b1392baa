/*
 * Base for components that send device commands through the native library and process replies as
 * Android messages. send, sendQgCmd and sendClCmd each start a thread that calls one Native method
 * and retries once after 50 ms on a nonzero code, returning 0 at once, so callers never see the
 * outcome. Messages reaching handler are unpacked into a map and a what code and passed to the
 * subclass's handleMsg on a new thread per message.
 */
package com.talletia.smartlock.sdk;

import android.os.Handler;
import android.os.Message;

import cc.miterio.wioi.sdk.Native;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.Map;

public abstract class BaseAction {


    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so subclasses must
     * be created on a thread that has one. msg.obj must be a Map or the cast fails.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            // Copied into locals before the thread starts because the Looper recycles the Message
            // after handleMessage returns.
            final Map<String, Object> map = (Map<String, Object>) msg.obj;
            final int what = msg.what;
            new Thread() {
                @Override
                public void run() {
                    handleMsg(map, what);
                }
            }.start();
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * 发指令
     */
    public int send(final String info, final String did, final int type) {
        new Thread() {
            @Override
            public void run() {
                Native nativeLib = new Native();
                int code = nativeLib.wioiSendPayload(did, info, type);
                NewLog.debug("Log", "MinaService 发了一次");
                if (code != 0) {
                    NewLog.debug("Log", "MinaService 又发了一次");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                    // Final attempt with a fresh Native instance; its result is ignored.
                    new Native().wioiSendPayload(did, info, type);
                }
            }
        }.start();
        return 0;
    }

    public int sendQgCmd(final String did) {
        new Thread() {
            @Override
            public void run() {
                Native nativeLib = new Native();
                int code = nativeLib.wioiQueryDeice(did);
                NewLog.debug("Log", "MinaService 发了一次");
                if (code != 0) {
                    NewLog.debug("Log", "MinaService 又发了一次");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                    new Native().wioiQueryDeice(did);
                }
            }
        }.start();
        return 0;
    }

    public int sendClCmd(final String did, final String psd) {
        new Thread() {
            @Override
            public void run() {
                Native native_obj = new Native();
                int code = native_obj.wioiLoginDevice(did, psd);
                NewLog.debug("Log", "MinaService 发了一次");
                if (code != 0) {
                    NewLog.debug("Log", "MinaService 又发了一次");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                    new Native().wioiLoginDevice(did, psd);
                }
            }
        }.start();
        return 0;
    }

    public void sendMsg(Map<String, Object> map, String what) {
        Msg.send(handler, what, map);
    }

    public void removeMsg(String what) {
        Msg.remove(handler, what);
    }

    public boolean hasWhat(String what) {
        return Msg.hasWhat(handler, what);
    }

    /**
     * A null token clears every pending message and Runnable on this handler.
     */
    public void removeAllMsg() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on a background thread, so any state it shares with other threads needs
     * synchronization.
     */
    public abstract void handleMsg(Map<String, Object> map, int what);

    public abstract void mFinish();
}
