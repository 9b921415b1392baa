/*
 * Saves a float array to SharedPreferences as a JSON array string under a key, and parses that
 * string back into floats.
 */
package org.videolan.video.util;

import android.content.SharedPreferences;

import com.peltelin.LogSwitch;

import org.json.JSONArray;
import org.json.JSONException;

public class Preferences {

    public static final String TAG = "VLC/Util/Preferences";

    public static float[] getFloatArray(SharedPreferences preferences,
                                        String tag) {
        // Returns null when the key is absent or the string is not a JSON array; if one element
        // fails to read as a number, the array already allocated is returned with the remaining
        // slots left at 0.
        String values = preferences.getString(tag, null);
        float[] result = null;

        if (values != null) {
            try {
                JSONArray array = new JSONArray(values);
                int length = array.length();
                result = new float[length];
                for (int i = 0; i < length; i++)
                    result[i] = (float) array.getDouble(i);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
            }
        }

        return result;
    }

    public static void putFloatArray(SharedPreferences.Editor editor, String tag, float[] values) {
        try {
            JSONArray array = new JSONArray();
            for (float f : values)
                array.put(f);
            // Only stages the value on the editor, so the caller must commit or apply it; a NaN or
            // infinite value makes put throw, and then nothing is staged.
            editor.putString(tag, array.toString());
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
        }
    }
}
