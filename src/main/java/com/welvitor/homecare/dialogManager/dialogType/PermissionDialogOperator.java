/*
 * Requests read and write external storage permission through RxPermissionUtil and receives the
 * outcome as its RxListener. permissionState starts at PERMISSION_NEED_CHECK and is replaced by
 * each result. An error result exits the app, and success posts DialogDismissEvent; showAgain
 * simply repeats showDialog.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.Manifest;
import android.support.v7.app.AppCompatActivity;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

public class PermissionDialogOperator implements Operator, RxListener {
    public AppCompatActivity activity;

    public PermissionDialogOperator(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void showAgain() {
        showDialog();
    }

    @Override
    public void showDialog() {
        // Permission is requested only while the state is still PERMISSION_NEED_CHECK. Once any
        // other result is stored, further showDialog or showAgain calls do nothing.
        if(permissionState == PERMISSION_STATE.PERMISSION_NEED_CHECK){
            RxPermissionUtil.getPermission(activity, activity.getString(R.string.zhc_write_title), activity.getString(R.string.cancel), activity.getString(R.string.zhc_permission_set), this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public PERMISSION_STATE permissionState = PERMISSION_STATE.PERMISSION_NEED_CHECK;

    @Override
    public void onResult(PERMISSION_STATE result) {
        permissionState = result;

        // Results other than PERMISSION_ERROR and PERMISSION_OK are stored, but they neither exit
        // the app nor post a dismissal.
        if (result == PERMISSION_STATE.PERMISSION_ERROR) {
            AppApplication.getInstance().exitApp();
        } else if (result == PERMISSION_STATE.PERMISSION_OK) {
            EventBus.getDefault().post(new DialogDismissEvent());
        }
    }
}
