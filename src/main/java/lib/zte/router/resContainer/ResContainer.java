package lib.zte.router.resContainer;

import android.content.Context;

/**
 * Looks up the router SDK's resources by name in the app's package (drawables, raw files,
 * strings).
 */
public class ResContainer {
    private static ResContainer instance;

    public static synchronized ResContainer getInstence() {
        if (instance == null) {
            instance = new ResContainer();
        }
        return instance;
    }

    private static int id(Context context, String name, String type) {
        return context == null || name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 0 when there is no such drawable. */
    public int getDrawableID(Context context, String name) {
        return id(context, name, "drawable");
    }

    /** 0 when there is no such raw resource. */
    public int getRawID(Context context, String name) {
        return id(context, name, "raw");
    }

    /** "" when there is no such string. */
    public String getString(Context context, String name) {
        int id = id(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
