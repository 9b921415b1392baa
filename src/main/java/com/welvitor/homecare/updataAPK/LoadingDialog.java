/*
 * A loading spinner built on an inner Dialog with the tipDialog style and the tip_dialog layout.
 * show and dismiss act on that inner dialog, not on the AlertDialog superclass. The message
 * constructor hides the tip text when it is empty and blocks touches outside and every key. show
 * and dismiss check the Activity state when the context is an Activity, and any exception is only
 * logged when LogSwitch.isLogOn is set.
 */
package com.welvitor.homecare.updataAPK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

public class LoadingDialog extends AlertDialog {

    public interface CancelListener {
        void cancel();
    }

    public Dialog dialog;
    public Context context;
    public boolean cancelable = true;
    public CancelListener cancelListener;

    public LoadingDialog(Context context, String msg) {
        super(context);

        // This inner dialog is what is actually shown and dismissed.
        dialog = new Dialog(context, R.style.tipDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.tip_dialog, null);

        TextView msgTextView = (TextView) v.findViewById(R.id.tips);
        // A null or empty message hides the text line, leaving only the spinner.
        if (!TextUtils.isEmpty(msg)) {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(msg);
        } else {
            msgTextView.setVisibility(View.GONE);
        }

        dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A touch outside cannot close it.
        dialog.setCanceledOnTouchOutside(false);
        this.context = context;
        // Returning true consumes every key, including Back, so only dismiss closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截所有按键
                return true;
            }
        });
    }

    //在dialog显示的时候改变内容
    //当消息为空时将提示设为gone
    public void changeTipWhenShowing(String msg) {
        // Both constructors inflate tip_dialog, so R.id.tips is found either way.
        TextView msgTextView = (TextView) dialog.findViewById(R.id.tips);

        if (TextUtils.isEmpty(msg)) {
            msgTextView.setVisibility(View.GONE);
        } else {
            msgTextView.setText(msg);
            msgTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This constructor leaves context null and adds no key listener, so show and dismiss take the
     * non-Activity branch.
     */
    public LoadingDialog(Context context) {
        super(context);
        dialog = new Dialog(context, R.style.tipDialog);
        dialog.setContentView(R.layout.tip_dialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismiss() {
        try {
            // Also dismisses while the Activity is finishing. Any exception is only logged.
            if (context instanceof Activity) {
                // With an Activity context, dismiss runs only while the dialog is showing;
                // otherwise it is called unconditionally.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    public void setCanCancel(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }


    public void show() {
        try {
            // Showing a window for a finishing Activity can throw, so the show is skipped then.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }
}
