/*
 * Shows the permission_dialog layout until the user acknowledges it once. A SharedPreferences file
 * named after the class holds a hasShow flag, and isValid stays true only until that flag is
 * written. Both the ensure button and the back key go through dismissDialog, which closes the
 * dialog, saves the flag and posts DialogDismissEvent, so either path marks the notice as seen.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.DialogUtil;

import de.greenrobot.event.EventBus;

public class PrivacyPermissionOperator implements Operator {

    public Context context;
    public SharedPreferences preferences;

    public PrivacyPermissionOperator(Context context) {
        this.context = context;
        // The hasShow key defaults to false, so a fresh install counts as not yet shown.
        preferences = context.getSharedPreferences("PrivacyPermissionOperator", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isValid() {
        return !preferences.getBoolean("hasShow", false);
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {
        final AlertDialog dialog = DialogUtil.createDialog(context);
        View view = View.inflate(context, R.layout.permission_dialog, null);
        view.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(PrivacyPermissionOperator.this, dialog);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Unlike DialogOperator, a back press here acknowledges the dialog instead of
                // being ignored. Returning true stops the default cancel handling.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0) {
                    dismissDialog(PrivacyPermissionOperator.this, dialog);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        // Content is set after show() so that the AlertDialog's own layout, installed on first
        // show, does not replace it. Width is 5/6 of the screen, for example 900 pixels on a
        // 1080-pixel screen.
        dialog.setContentView(view, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Static entry point used by both listeners; it only forwards to the instance method.
     */
    public static void dismissDialog(PrivacyPermissionOperator permissionOperator, AlertDialog dialog) {
        permissionOperator.markShownAndDismiss(dialog);
    }

    private void markShownAndDismiss(AlertDialog dialog) {
        // commit() writes synchronously, so the flag is stored before the event is posted, and a
        // later isValid call returns false.
        dialog.dismiss();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasShow", true);
        editor.commit();
        EventBus.getDefault().post(new DialogDismissEvent());
    }
}
