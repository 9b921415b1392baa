/*
 * Fills the common_dialog layout from a BaseDialogBean and wires its buttons.
 * DialogOperator.showDialog inflates layoutId(), passes the view and dialog here, and only then
 * shows the dialog. Both buttons forward the click to the bean's ButtonClickListener, if one is
 * set, and then dismiss the dialog, which fires the dismiss listener that DialogOperator
 * installed. The cancel button and its divider appear only when the bean has a cancel title.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.bean.BaseDialogBean;

/**
 * 描述:
 * 普通文本提示弹框
 */

public class CommonDialogOperator extends DialogOperator {
    public DialogManager.TaskQueueListener taskQueueListener;

    public CommonDialogOperator(Context context, BaseDialogBean baseDialogBean, DialogManager.TaskQueueListener taskQueueListener) {
        super(context, baseDialogBean);
        this.taskQueueListener = taskQueueListener;
    }

    @Override
    public int layoutId() {
        return R.layout.common_dialog;
    }

    @Override
    public void initDialogView(View view, final Dialog dialog) {
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView ensure = view.findViewById(R.id.ensure);
        TextView cancel = view.findViewById(R.id.cancel);
        View divider = view.findViewById(R.id.divider);

        title.setText(bean.getTitle());
        message.setText(bean.getDesc());
        ensure.setText(bean.getOkBtnTitle());

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog on screen; with no
                // listener set, the button just closes the dialog.
                if (bean.getButtonClickListener() != null) {
                    bean.getButtonClickListener().onPositive(v);
                }

                dialog.dismiss();
            }
        });
        //取消按钮是否显示
        if (TextUtils.isEmpty(bean.getCancelBtnTitle())) {
            cancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            cancel.setOnClickListener(null);
        } else {
            cancel.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            cancel.setText(bean.getCancelBtnTitle());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getButtonClickListener() != null) {
                        bean.getButtonClickListener().onNegative(v);
                    }

                    dialog.dismiss();
                }
            });
        }
    }


}
