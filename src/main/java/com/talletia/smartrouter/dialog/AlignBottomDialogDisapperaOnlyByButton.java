/*
 * Builds the same bottom-aligned, full-width panel around a caller-supplied layout, but makes the
 * Dialog non-cancelable, so neither an outside tap nor the back key closes it. It closes only
 * through dismiss(), which a tap on an optional dialog_layout view also calls. Back-key presses
 * are still passed to the CancelListener.
 */
package com.talletia.smartrouter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvitor.homecare.R;

public class AlignBottomDialogDisapperaOnlyByButton {
    public final Context context;
    public final int layoutId;
    public RelativeLayout dialogLayout;
    public LinearLayout popLayout;
    public View contentView;
    public Dialog dia;

    /**
     * May be null; it is read on every back-key press rather than captured, so it can be set after
     * construction.
     */
    public CancelListener cancelListener;

    public AlignBottomDialogDisapperaOnlyByButton(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        initViews();
    }

    // 初始化视图
    private void initViews() {
        dia = new Dialog(context, R.style.accessdevice_dialog);
        contentView = View.inflate(context, layoutId, null);
        // 填充对话框的布局
        dia.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 让对话框显示在底部
        Window win = dia.getWindow();
        View parent = win.getDecorView();
        parent.setPadding(0, 0, 0, 0);// 消除边距
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // For a display 720 pixels wide, lp.width is set to 720, stretching the panel edge to
        // edge; y of 0 leaves no gap above the bottom edge.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;// 对话框默认显示的Wie屏幕的宽度
        lp.width = screenWidth;
        lp.y = 0;// 新位置Y坐标
        win.setAttributes(lp);

        // 点对话框外面，对话框不消失
        dia.setCanceledOnTouchOutside(false);

        // 返回键不能取消对话框
        dia.setCancelable(false);

        // Neither id is required: when a view is missing, its field stays null and no click
        // handler is installed. A view that is found must have the cast type.
        dialogLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_layout);
        popLayout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
        // 点对话框上面，对话框消失
        if (dialogLayout != null) {
            dialogLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (popLayout != null) {
            popLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 拦截点击，避免点到内容区域时对话框消失
                }
            });
        }
        dia.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key calls the listener. Returning false hands the
                // event on, and because the dialog is not cancelable the default handling leaves
                // it open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (getCancelListener() != null) {
                        getCancelListener().cancel();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing unless the dialog is currently showing, so a repeated call, such as a second
     * tap on dialog_layout, has no effect.
     */
    public void dismiss() {
        if (dia != null && dia.isShowing()) {
            dia.dismiss();
        }
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    public View getContentView() {
        return contentView;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void show() {
        if (dia != null) {
            dia.show();
        }
    }

    public interface CancelListener {
        void cancel();
    }

}
