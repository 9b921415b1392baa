// Stand-in for the Umeng update SDK. There is no update server here, so every check reports
// UpdateStatus.No (no update) to the update listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean updateAutoPopup = true;
    private static UmengDialogButtonListener dialogListener;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static boolean isUpdateAutoPopup() {
        return updateAutoPopup;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(UpdateStatus.No, null);
            }
        });
    }
}
