/*
 * A contract that pairs a validity check with separate methods for a first show and a repeat show
 * of a dialog.
 */
package com.welvitor.homecare.dialogManager.listener;

public interface Operator{
    public boolean isValid();

    public void showDialog();

    public void showAgain();
}
