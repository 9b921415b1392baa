package lib.zte.homecare.resource;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app's package (raw files, strings).
 */
public class ResourceLookup {
    private static ResourceLookup instance;

    public static synchronized ResourceLookup getInstance() {
        if (instance == null) {
            instance = new ResourceLookup();
        }
        return instance;
    }

    /** 0 when there is no such raw resource. */
    public int getRawId(Context context, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /** "" when there is no such string. */
    public String getString(Context context, String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
