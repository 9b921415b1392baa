/*
 * Wraps a Dialog that shows a message with a setting button and a cancel button. The constructor
 * inflates the layout, wires both buttons and keeps the Dialog; init sets the message, and show
 * and dismiss drive the Dialog. The setting button only notifies the listener and leaves the
 * dialog open. Cancel also closes the optional TipDialog and passes MainActivity to
 * AppApplication.finishToActivity.
 */
package com.talletia.smartrouter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;

public class SystemSettingWiFiDialog {
    public Context context;
    public Dialog dialog;
    public Button settingButton;
    public Button cancelButton;
    public TextView tipsText;
    public final OnListener listener;

    public SystemSettingWiFiDialog(Context context, final OnListener listener) {
        // Delegates with no TipDialog, so cancel then closes only this dialog.
        this(context, listener, null);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void init(String msg) {
        tipsText.setText(msg);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }


    public SystemSettingWiFiDialog(Context context, final OnListener listener, final TipDialog tip) {
        this.dialog = new Dialog(context, R.style.accessdevice_dialog);
        this.listener = listener;
        // Inflated with no parent, so the layout params given to addContentView below set the
        // size: full width, with the height of its content.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.system_setting_wifi_dialog, null);
        tipsText = (TextView) ll.findViewById(R.id.tv_tips);
        this.dialog.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not close the dialog; this call leaves the back key's behaviour
        // unchanged.
        this.dialog.setCanceledOnTouchOutside(false);
        this.context = context;

        // Buttons are looked up on the dialog, which works because the layout was added to it just
        // above.
        cancelButton = (Button) dialog.findViewById(com.lzy.okserver.R.id.cancel);
        settingButton = (Button) dialog.findViewById(R.id.setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing; the dialog stays shown either way,
                // so the listener must dismiss it if needed.
                if (listener != null)
                    listener.onSet();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip dialog is closed first, then this one, and only then is the app sent
                // back toward MainActivity.
                if (tip != null) {
                    tip.dismiss();
                }
                dismiss();
                AppApplication.finishToActivity(MainActivity.class);
            }
        });


    }

    /**
     * Callback for the setting button, the one event the dialog reports.
     */
    public interface OnListener {
        void onSet();
    }
}
