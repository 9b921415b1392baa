/*
 * Offers the rating prompt only when MarketUtils.canShowScore allows it.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.content.Context;

import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.MarketUtils;

import de.greenrobot.event.EventBus;

public class ScoreDialogOperator implements Operator {

    public Context context;

    public ScoreDialogOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid() {
        return MarketUtils.canShowScore();
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {

        // When showScreDialog returns false, nothing was shown, so DialogDismissEvent is posted
        // here and the dismissal signal still fires.
        if(!MarketUtils.showScreDialog(context)) {
            EventBus.getDefault().post(new DialogDismissEvent());
        }
    }
}
