/*
 * Two-method callback that hands over the clicked View for a dialog's positive or negative action.
 */
package com.welvitor.homecare.dialogManager.listener;

import android.view.View;

public interface DialogClickListener {
    public void onPositive(View v);
    public void onNegative(View v);
}
