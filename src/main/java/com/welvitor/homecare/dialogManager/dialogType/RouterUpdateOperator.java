/*
 * Hands display of the router upgrade prompt to RouterUpgradeDialog.showDialog with the stored
 * context. It is always valid, and showAgain does nothing.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;

import com.talletia.smartrouter.dialog.RouterUpgradeDialog;
import com.welvitor.homecare.dialogManager.listener.Operator;

/**
 * 描述:
 * 路由器升级弹框
 */

public class RouterUpdateOperator implements Operator {
    public Context context;

    public RouterUpdateOperator(Context context) {
        this.context = context;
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
        RouterUpgradeDialog.showDialog(this.context);
    }
}
