/*
 * Builds a centred notice dialog showing router_no_support_tips, with one tappable text view. A
 * tap on it runs the OnCancleListener or, when there is none, finishes the hosting Activity.
 * getErrorDlgInstance reuses the dialog with a list-error message and finishes the Activity when
 * the dialog is cancelled.
 */
package com.talletia.smartrouter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class JudgeBottomDialog {
    public final Context context;
    public AlertDialog alertDialog;
    public View contentView;
    public TextView messageView;
    public final OnCancleListener cancelListener;

    public JudgeBottomDialog(Context context, OnCancleListener cancelListener) {
        this.context = context;
        this.cancelListener = cancelListener;
        initDialog();
    }

    private void initDialog() {
        alertDialog = new AlertDialog.Builder(context, R.style.Dialog).create();
        contentView = View.inflate(context, R.layout.activity_no_support_dialog, null);
        messageView = (TextView) contentView.findViewById(R.id.message_2);
        messageView.setText(R.string.router_no_support_tips);
        TextView textMessage = (TextView) contentView.findViewById(R.id.text_message);
        textMessage.setText(R.string.Judge_Bottom_I_get_it);
        textMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap never dismisses the dialog itself; closing it is left to the listener or
                // to the Activity finishing.
                if (cancelListener != null) {
                    cancelListener.onCancle();
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);

        Window win = alertDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wmLP = win.getAttributes();
        // Multiplies before dividing, so a 1080-pixel-wide screen gives 1080 * 3 / 5 = 648 pixels
        // without early truncation.
        wmLP.width = (context.getResources().getDisplayMetrics().widthPixels) * 3 / 5;
        win.setAttributes(wmLP);
    }

    /**
     * context must be an Activity, because the cancel handler casts it unconditionally; cancelling
     * by an outside tap is turned off in initDialog.
     */
    public static JudgeBottomDialog getErrorDlgInstance(final Context context, OnCancleListener cancelListener) {
        JudgeBottomDialog judgeBanner = new JudgeBottomDialog(context, cancelListener);
        judgeBanner.setText(R.string.nas_getlist_error);
        judgeBanner.getMyDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();

            }
        });
        return judgeBanner;
    }

    public AlertDialog getMyDialog() {
        return alertDialog;
    }

    public void setText(int resId) {
        messageView.setText(resId);
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
            // The AlertDialog installs its own layout when first shown, so the custom view is set
            // after show() to replace that layout.
            alertDialog.setContentView(contentView);
        }
    }

    public interface OnCancleListener {
        void onCancle();
    }

}
