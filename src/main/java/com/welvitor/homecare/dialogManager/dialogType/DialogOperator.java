/*
 * Base for dialogs built from a layout and a bean of type T. Subclasses supply layoutId() and fill
 * the inflated view in initDialogView. The final showDialog handles creation, window sizing, key
 * handling and display. Each showDialog call builds a fresh AlertDialog into the dialog field,
 * posts a DialogDismissEvent when that dialog is dismissed, and records the display through
 * bean.saveShowInfo; isValid defers to the bean.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.bean.BaseDialogBean;
import com.welvitor.homecare.dialogManager.listener.Operator;

import de.greenrobot.event.EventBus;

public abstract class DialogOperator<T extends BaseDialogBean> implements Operator {
    public Context mContext;
    public T bean;
    public Dialog dialog;


    public DialogOperator(Context mContext, T bean) {
        this.mContext = mContext;
        this.bean = bean;
    }

    public abstract int layoutId();

    public abstract void initDialogView(View view, Dialog dialog);

    /**
     * Width is widthPixels * 5 / 6 in integer math, multiplied first so the fraction is not
     * truncated to zero: a 1080-pixel screen gives 5400 / 6 = 900 pixels. A dimAmount of 0.3
     * lightly darkens what is behind, and outside touches do not close the dialog.
     */
    private Dialog createDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogStyle).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        params.width = width * 5 / 6;
        params.dimAmount = 0.3f;

        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public boolean isValid() {
        return this.bean.isValid();
    }

    @Override
    public void showAgain() {

    }

    @Override
    public final void showDialog() {
        dialog = createDialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().post(new DialogDismissEvent());
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back key events with repeat count 0, which covers both the press and its
                // release, are consumed, so the back key never cancels the dialog. Closing is left
                // to the buttons wired in initDialogView.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // initDialogView runs before show(), so texts and listeners are in place when the dialog
        // first appears.
        View view = View.inflate(mContext, layoutId(), null);
        initDialogView(view, dialog);

        dialog.show();

        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first created inside show(), and that layout would replace a view set earlier. The
        // width repeats the 5/6 rule from createDialog.
        dialog.setContentView(view, new ViewGroup.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        bean.saveShowInfo();
    }

}
