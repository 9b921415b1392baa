/*
 * Opens WelcomeActivity when SpashUtils.hasWelcom returns true. Otherwise it posts
 * DialogDismissEvent at once, so nothing waits on a screen that never opens.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;
import android.content.Intent;

import com.welvitor.homecare.activity.WelcomeActivity;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.SpashUtils;

import de.greenrobot.event.EventBus;

public class WelcomDialogOperator implements Operator {
    public Context context;

    public WelcomDialogOperator(Context context) {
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
        if(SpashUtils.hasWelcom()) {
            // No FLAG_ACTIVITY_NEW_TASK is set, so the stored context is expected to be an
            // Activity.
            Intent intent = new Intent(context, WelcomeActivity.class);
            context.startActivity(intent);
        }else{
            EventBus.getDefault().post(new DialogDismissEvent());
        }
    }
}
