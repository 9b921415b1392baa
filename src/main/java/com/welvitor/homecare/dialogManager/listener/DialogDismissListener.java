/*
 * A callback with no arguments, so the listener gets no view or data when a dismiss is reported.
 */
package com.welvitor.homecare.dialogManager.listener;

public interface DialogDismissListener {
    public void onDismiss();
}
