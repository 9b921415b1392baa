/*
 * Starts the TirenDialog activity instead of drawing a dialog itself; isValid always returns true
 * and showAgain does nothing.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;
import android.content.Intent;

import com.welvitor.homecare.TirenDialog;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.listener.Operator;

public class ReloginDialogOperator implements Operator {
    public Context context;
    public DialogManager.TaskQueueListener taskQueueListener;

    public ReloginDialogOperator(Context context, DialogManager.TaskQueueListener taskQueueListener) {
        // Only the application context is kept, so no Activity is held. That is why showDialog
        // sets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-Activity context.
        this.context = context.getApplicationContext();
        this.taskQueueListener = taskQueueListener;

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
        Intent intent = new Intent(context, TirenDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
