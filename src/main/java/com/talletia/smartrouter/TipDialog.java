/*
 * Wraps a separate Dialog styled as a loading tip and routes show and dismiss to it, so the
 * AlertDialog this class extends is itself never shown by these methods. The one-argument
 * constructor only sets the tip layout. The two-argument one also sets an optional message and
 * keeps the context for the finishing check in show. It also installs the back-key rules driven by
 * canCancel, clickTwiceExit and cancelListener. changeTipWhenShowing replaces the message on the
 * inner dialog later.
 */
package com.talletia.smartrouter;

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
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

/**
 * 提示框
 */
public class TipDialog extends AlertDialog {
    /**
     * The window actually shown; all view lookups and show and dismiss calls go to it.
     */
    public Dialog dialog;
    /**
     * Set only by the two-argument constructor; when null, show and dismiss skip their Activity
     * checks.
     */
    public Context context;
    public boolean canCancel = true;
    public boolean clickTwiceExit;// 是否按两次退出




    /**
     * Time in milliseconds of the last back press counted toward exit; 0 means no press is
     * pending.
     */
    public long lastBackTime;// 上次按下返回键的时间
    public CancelListener cancelListener;

    public TipDialog(Context context) {
        super(context);

        // This constructor adds no key listener and leaves context null, so back presses get the
        // Dialog's own handling.
        dialog = new Dialog(context, R.style.tipDialog);
        dialog.setContentView(R.layout.tip_dialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 参数设置提示信息，设置null文字时，隐藏文字
     *
     * @param context
     * @param tipMsg
     */
    public TipDialog(Context context, String tipMsg) {
        super(context);

        dialog = new Dialog(context, R.style.tipDialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.tip_dialog, null);
        TextView tips = (TextView) layout.findViewById(R.id.tips);

        // TextUtils.isEmpty covers both null and the empty string, and either one hides the text
        // view instead of showing an empty line.
        if (!TextUtils.isEmpty(tipMsg)) {
            tips.setVisibility(View.VISIBLE);
            tips.setText(tipMsg);
        } else {
            tips.setVisibility(View.GONE);
        }
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        this.context = context;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first DOWN event of a press is handled, so holding the key or releasing
                // it never counts twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // The cancel listener is told about every such press, whether or not the
                    // dialog may close.
                    if (cancelListener != null) {
                        cancelListener.cancel();
                    }
                    if (!canCancel) {
                        if (clickTwiceExit) {
                            long nowTime = System.currentTimeMillis();
                            // Presses at 0 ms and 1500 ms exit the app; at 0 ms and 2500 ms the
                            // second press only restarts the timer and shows the toast again.
                            if ((lastBackTime == 0) || (nowTime - lastBackTime > 2000)) {// 第一次按下或大于2秒按下
                                lastBackTime = nowTime;
                                Toast.makeText(AppApplication.getInstance(),
                                        AppApplication.getInstance().getString(R.string.more_click_to_exit),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                lastBackTime = 0;
                                //退出程序
                                AppApplication.getInstance().exitApp();
                            }

                        }
                        // Consuming the key keeps the dialog open when canCancel is false.
                        return true;
                    }

                }
                // For other keys, and for back when canCancel is true, returning false leaves the
                // Dialog's own handling in place.
                return false;
            }
        });
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 设置是否按两次退出程序
     */
    public void setClickTwiceExit(boolean clickTwiceExit) {
        this.clickTwiceExit = clickTwiceExit;
    }

    /**
     * 设置返回键是否可以取消
     *
     * @param canCancel
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    @Override
    public void show() {
        try {
            if (context instanceof Activity) {
                // A finishing Activity is skipped because adding a window for it can fail; other
                // exceptions are swallowed and logged only when logging is on.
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

    @Override
    public void dismiss() {
        try {
            // Same exception handling as show; also dismisses while the activity is finishing.
            if (context instanceof Activity) {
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

    /**
     * tip dialog显示时，改变提示语 (当设置为null与空字符串，则文字部分隐藏)
     *
     * @param tipStr
     */
    public void changeTipWhenShowing(String tipStr) {
        // Looks up the text view in the inner dialog's content, which holds the tip layout from
        // either constructor; this works whether or not the dialog is showing.
        TextView tips = (TextView) dialog.findViewById(R.id.tips);
        if (TextUtils.isEmpty(tipStr)) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(tipStr);
            tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook called from the two-argument constructor's back-key handler on each counted back press.
     */
    public static interface CancelListener {
        void cancel();
    }
}
