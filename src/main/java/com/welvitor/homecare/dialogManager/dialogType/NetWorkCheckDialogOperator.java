/*
 * Prompts while the device has no network connection, with buttons to open system settings or exit
 * the app. isValid is true only while Connectivity reports no connection. showDialog builds the
 * AlertDialog once and reuses it. showAgain either shows it again while still offline, or
 * dismisses it and posts DialogDismissEvent once the connection is back. showAgain reads the
 * dialog field, so showDialog must have run first.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.Connectivity;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.utils.Utils;

public class NetWorkCheckDialogOperator implements Operator {
    public Context context;
    /**
     * Created lazily by showDialog and kept, so showAgain works on the same instance.
     */
    public AlertDialog dialog;

    public NetWorkCheckDialogOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid() {
        return !Connectivity.isConnected(context);
    }

    @Override
    public void showAgain() {
        // The connection is rechecked on each call. Offline keeps the same dialog up; online
        // closes it and posts the event here, because this dialog has no dismiss listener of its
        // own.
        if (isValid()) {
            dialog.show();
        } else {
            dialog.dismiss();
            EventBus.getDefault().post(new DialogDismissEvent());
        }

    }

    @Override
    public void showDialog() {
        if (dialog == null) {
            // ContextThemeWrapper applies the AlertDialogCustom style. setCancelable(false) stops
            // back presses and outside touches from closing the dialog, leaving only the two
            // buttons, which close it by default AlertDialog behavior.
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                    .setTitle(R.string.splash_not_connect)
                    .setMessage(R.string.splash_please_connect_network)
                    .setPositiveButton(R.string.splash_go_to_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            Utils.startActivity(context, intent);
                        }
                    })
                    .setNegativeButton(R.string.splash_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppApplication.getInstance().exitApp();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        dialog.show();
    }
}
