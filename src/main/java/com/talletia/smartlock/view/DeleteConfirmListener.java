/*
 * Positive-button handler for the contact delete dialog. It passes the friend's full stored
 * number, not the shortened text shown, to the row's ContactHandleListener.delete.
 */
package com.talletia.smartlock.view;

import android.content.DialogInterface;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ContactLongClickListener longClickListener;

    public DeleteConfirmListener(ContactLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        longClickListener.listener.delete(longClickListener.friend.getNumber());
    }
}
