/*
 * A lazily created singleton wraps one private SharedPreferences file, and the UUID is read and
 * written through it.
 */
package lib.zte.router.util;

import android.content.Context;
import android.content.SharedPreferences;

import lib.zte.router.ZTERouterSDK;

/**
 * Router SDK preferences: the UUID this phone presents to routers.
 */
public class ZRouterPreferenceManager {
    private static final String FILE = "zte_router_sdk";
    private static final String KEY_UUID = "router_uuid";
    private static ZRouterPreferenceManager instance;
    private final SharedPreferences prefs;

    private ZRouterPreferenceManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized ZRouterPreferenceManager getInstance() {
        if (instance == null) {
            // The first call needs ZTERouterSDK.getContext() to return a context; only its
            // application context is kept, so no screen is held.
            instance = new ZRouterPreferenceManager(ZTERouterSDK.getContext());
        }
        return instance;
    }

    /** "" until one is stored. */
    public String getRouterUUID() {
        return prefs.getString(KEY_UUID, "");
    }

    public void setRouterUUID(String uuid) {
        // apply() writes to disk in the background, but getRouterUUID sees the new value at once.
        prefs.edit().putString(KEY_UUID, uuid).apply();
    }
}
