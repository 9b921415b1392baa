/*
 * Negative-button handler for the relation dialog opened by KeyClickListener; its click changes
 * nothing, so the key keeps its existing relation.
 */
package com.talletia.smartlock.adapter;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final KeyClickListener listener;

    public CancelClickListener(KeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
