/*
 * Handles a long press on a contact row by asking for confirmation in an AlertDialog, with title
 * and message from string resources. The positive button gets a DeleteConfirmListener, which later
 * reads this object's listener and friend fields. The negative button gets a CancelDeleteListener
 * that does nothing. The owner row provides the context through AddContactShowView.getContext.
 */
package com.talletia.smartlock.view;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

public class ContactLongClickListener implements View.OnLongClickListener {
    public final AddContactShowView owner;
    public final AddContactShowView.ContactHandleListener listener;
    public final LockHelpFriend friend;

    public ContactLongClickListener(AddContactShowView owner, AddContactShowView.ContactHandleListener listener, LockHelpFriend friend) {
        this.owner = owner;
        this.listener = listener;
        this.friend = friend;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddContactShowView.getContext(owner));
        builder.setTitle(AddContactShowView.getContext(owner).getString(R.string.smartlock_duress_alarm_delete_tile));
        builder.setMessage(AddContactShowView.getContext(owner).getString(R.string.smartlock_duress_alarm_delete_message));
        builder.setPositiveButton(AddContactShowView.getContext(owner).getString(R.string.ok), new DeleteConfirmListener(this));
        // As in AddFingerprintItem, the cancel label comes from the com.alipay.sdk.app.R
        // resources.
        builder.setNegativeButton(AddContactShowView.getContext(owner).getString(com.alipay.sdk.app.R.string.cancel), new CancelDeleteListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Returning true consumes the long press, so no click is sent to the content view
        // afterwards.
        return true;
    }
}
