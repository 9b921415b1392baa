/*
 * Shows the app update dialog for the upgrade state captured at construction. It is valid only
 * while AppUpdateManager still reports that same state.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;

import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.updataAPK.AppUpdateManager;

public class UpgradeDialogOperator implements Operator {
    public Context context;
    public int upgradeState;

    public UpgradeDialogOperator(Context context, int upgradeState) {
        // The application context is kept, so the operator holds no Activity.
        this.context = context.getApplicationContext();
        this.upgradeState = upgradeState;
    }

    @Override
    public boolean isValid() {
        return upgradeState == AppUpdateManager.getInstance().getUpgradeState(context);
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {
        AppUpdateManager.getInstance().showUpdateDialog(context, upgradeState);
    }
}
