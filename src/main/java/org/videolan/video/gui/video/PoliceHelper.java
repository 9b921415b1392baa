package org.videolan.video.gui.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chooses how to reach a camera's live stream. It walks the camera's stream policies in order;
 * for each it asks the UrlResolver for a play url and reports it through
 * PoliceControlListener.onPlay, or moves on. When no policy is left it reports onCannotPlay.
 * The default resolver plays the camera's remote address when that is a url, and nothing else.
 */
public class PoliceHelper {

    public static final int DEFAULT_HEIGHT = 720;
    public static final int DEFAULT_WIDTH = 1280;

    public interface PoliceControlListener {
        void onPlay(int mediaPlayMode, String url, int h, int w);

        void onCannotPlay();
    }

    /** Gives the play url for one stream policy of a camera, or null when it has none. */
    public interface UrlResolver {
        String resolve(VirtualCamera camera, int policy, Object[] stunResults);
    }

    private static final UrlResolver DEFAULT_RESOLVER = new UrlResolver() {
        @Override
        public String resolve(VirtualCamera camera, int policy, Object[] stunResults) {
            String addr = camera.rmtAddr;
            return addr != null && addr.contains("://") ? addr : null;
        }
    };

    private static UrlResolver resolver = DEFAULT_RESOLVER;

    public final Activity activity;
    public final VirtualCamera camera;
    public final PoliceControlListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Integer> policies = new ArrayList<Integer>();
    private int index;
    private volatile boolean busy;
    private int generation;

    public PoliceHelper(Activity activity, VirtualCamera camera, PoliceControlListener listener) {
        this.activity = activity;
        this.camera = camera;
        this.listener = listener;
    }

    public static void setUrlResolver(UrlResolver urlResolver) {
        resolver = urlResolver == null ? DEFAULT_RESOLVER : urlResolver;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Starts over from the first stream policy. */
    public void getUrlAndPlay() {
        generation++;
        busy = false;
        policies = parsePolicies(camera.streamPolicies);
        index = 0;
        playCurrent(null);
    }

    public void tryNextPolicy() {
        if (busy) {
            return;
        }
        index++;
        playCurrent(null);
    }

    /** STUN found no usable mapping: the current policy cannot be used. */
    public void stunNoMatch() {
        tryNextPolicy();
    }

    /** STUN mapped both local ports; the current policy is resolved with those results. */
    public void p2pX(String sourceId, String targetId, Object[] stunResults) {
        playCurrent(stunResults);
    }

    public int getCurrentPolicy() {
        return index < policies.size() ? policies.get(index) : -1;
    }

    private void playCurrent(final Object[] stunResults) {
        if (busy) {
            return;
        }
        if (index >= policies.size()) {
            listener.onCannotPlay();
            return;
        }
        busy = true;
        final int policy = policies.get(index);
        final UrlResolver r = resolver;
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = r.resolve(camera, policy, stunResults);
                } catch (RuntimeException e) {
                    url = null;
                }
                final String found = url;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        busy = false;
                        if (found != null) {
                            listener.onPlay(policy, found, DEFAULT_HEIGHT, DEFAULT_WIDTH);
                        } else {
                            tryNextPolicy();
                        }
                    }
                });
            }
        }, "PoliceHelper").start();
    }

    /** Reads policies from a collection, an array, or a string such as "1,2,5". */
    static List<Integer> parsePolicies(Object value) {
        List<Integer> out = new ArrayList<Integer>();
        if (value == null) {
            return out;
        }
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                addPolicy(out, o);
            }
        } else if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                addPolicy(out, Array.get(value, i));
            }
        } else {
            for (String part : value.toString().split("[,;\\s\\[\\]]+")) {
                addPolicy(out, part);
            }
        }
        return out;
    }

    private static void addPolicy(List<Integer> out, Object o) {
        if (o instanceof Number) {
            out.add(((Number) o).intValue());
        } else if (o != null) {
            try {
                out.add(Integer.parseInt(o.toString().trim()));
            } catch (NumberFormatException ignored) {
                // not a policy number
            }
        }
    }
}
