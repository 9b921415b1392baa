package lib.zte.router.resContainer;

import android.content.Context;

/** Looks up the library's resources by name in the app's package (drawable, raw, string). */
public class ResContainer {
    private static ResContainer instence;

    public static synchronized ResContainer getInstence() {
        if (instence == null) {
            instence = new ResContainer();
        }
        return instence;
    }

    public int getDrawableID(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getRawID(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
