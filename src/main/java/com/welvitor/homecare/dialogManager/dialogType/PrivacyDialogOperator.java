/*
 * Shows the privacy dialog on first use. Otherwise it starts the push SDK and posts
 * DialogDismissEvent at once, so nothing is displayed.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;

import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.privacy.PrivacyDialog;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.utils.AliPushHelper;

import de.greenrobot.event.EventBus;

public class PrivacyDialogOperator implements Operator {
    public Context context;

    public PrivacyDialogOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {

        // On the first-use path, no DialogDismissEvent is posted from this class.
        if (PrivacyManager.getInstance().isFirstUse()) {
            PrivacyDialog.showDialog(context, 0);
        } else {
            // The push SDK gets the application context rather than the stored one.
            AliPushHelper.initOneSDK(context.getApplicationContext());
            EventBus.getDefault().post(new DialogDismissEvent());
        }

    }
}
