package lib.zte.homecare.utils;

import android.widget.Toast;

import com.welvitor.homecare.utils.ToastUtil;

/**
 * The SDK's name for the app's shared toast (one Toast reused, application context).
 */
public class ToastUtils extends ToastUtil {
    /** Shows the text and returns the shared Toast. */
    public static Toast showToast(CharSequence text, int duration) {
        return makeText(text, duration);
    }
}
