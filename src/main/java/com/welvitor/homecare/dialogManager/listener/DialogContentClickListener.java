/*
 * A single callback that passes the clicked view, a view id, a header position and an item
 * position.
 */
package com.welvitor.homecare.dialogManager.listener;

import android.view.View;

public interface DialogContentClickListener {
    public void onDescClick(View v, int viewId, int headerPosition, int itemPosition);
}
