/*
 * Reads a string extra from an activity's intent, never returning null.
 */
package lib.zte.base.utils;

import android.app.Activity;
import android.content.Intent;

public class CamUtils {
    /** String extra of the activity's intent ("" when absent). */
    public static String getValue(String key, Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        String value = intent == null ? null : intent.getStringExtra(key);
        // A null activity, intent or missing extra all give "".
        return value == null ? "" : value;
    }
}
