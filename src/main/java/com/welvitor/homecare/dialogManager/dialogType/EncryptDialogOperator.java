/*
 * Shows a blocking prompt, built through DialogUtil, with two choices: open a market page in a
 * viewer, or exit the app. Before it shows, all of the app's posted notifications are cleared
 * through NotificationManager.cancelAll. This class itself posts no DialogDismissEvent.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.DialogUtil;

import lib.zte.homecare.utils.Utils;

public class EncryptDialogOperator implements Operator {
    public Context context;

    public EncryptDialogOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; in that case clearing is skipped and the prompt is
        // still shown.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // Title, body and both button labels come from string resources, so they follow the device
        // locale.
        DialogUtil.showDialog(context, context.getString(R.string.zhc_camera_encrypt_dialog_title),
                context.getString(R.string.zhc_camera_encrypt_dialog_info),
                new DialogUtil.Button(context.getString(R.string.zhc_camera_encrypt_dialog_go_market), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        // The target URL is looked up by key in AppApplication.requestUrl and
                        // opened with ACTION_VIEW through Utils.startActivity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppApplication.requestUrl.optString("a.app.qq.com/o")));
                        Utils.startActivity(context, intent);
                    }
                }),
                new DialogUtil.Button(context.getString(R.string.zhc_camera_encrypt_dialog_exit_app), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        AppApplication.getInstance().exitApp();
                    }
                }),
                false);
    }
}
