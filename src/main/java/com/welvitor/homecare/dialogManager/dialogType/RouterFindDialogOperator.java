/*
 * Shows the dialog for a found router that is not yet bound, passing the stored CPEDevice to
 * FindUnBindRouterDlg.getInstance. isValid always returns true and showAgain does nothing.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;

import com.welvitor.homecare.dialog.FindUnBindRouterDlg;
import com.welvitor.homecare.dialogManager.listener.Operator;

import lib.zte.router.business.CPEDevice;

/**
 * 描述:
 * 找到了待绑定的路由器弹框
 */

public class RouterFindDialogOperator implements Operator {
    public Context context;
    public CPEDevice device;

    public RouterFindDialogOperator(Context context, CPEDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {
        FindUnBindRouterDlg.getInstance(context, device).show();
    }
}
