/*
 * Negative-button handler for the contact delete dialog. It holds the ContactLongClickListener
 * that built it, but does nothing on click, so the dialog just dismisses.
 */
package com.talletia.smartlock.view;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final ContactLongClickListener longClickListener;

    public CancelDeleteListener(ContactLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
