// Stand-in for the LibVLC 1.x EventHandler: dispatches player events to registered handlers as
// messages whose data bundle holds the event code under "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    // Event codes follow the public libvlc event numbering.
    public static final int MediaParsedChanged = 3;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerTimeChanged = 0x10b;
    public static final int MediaPlayerPositionChanged = 0x10c;
    public static final int MediaPlayerVout = 0x112;
    public static final int HardwareAccelerationError = 0x3000;

    private static EventHandler instance;

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void callback(int event, Bundle b) {
        List<Handler> copy;
        synchronized (this) {
            copy = new ArrayList<Handler>(handlers);
        }
        // LibVLC's EventHandler puts the event into the given bundle and sends that same bundle to
        // every handler; here a null bundle becomes an empty one and each handler gets its own
        // copy.
        Bundle data = b == null ? new Bundle() : b;
        data.putInt("event", event);
        for (Handler h : copy) {
            Message msg = Message.obtain(h);
            msg.setData(new Bundle(data));
            h.sendMessage(msg);
        }
    }
}
