/*
 * Shows one duress-fingerprint rule as a row listing up to three fingerprint keys, each labelled
 * with a localized prefix and a two-digit index. Tapping the row opens
 * LockDuressFingerprintActivity, passing the LockDuressHelp under "data" and the item under
 * "item". A long press asks for confirmation, then gives the item's id to the
 * DeleteFingerprintItem callback. getView inflates a new view on each call, so text and listeners
 * belong to each returned view.
 */
package com.talletia.smartlock.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.talletia.smartlock.activity.LockDuressFingerprintActivity;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;

public class AddFingerprintItem {
    public final Context context;
    public final LockDuressFingerprintItem fingerprintItem;
    public final LockDuressHelp duressHelp;
    public final DeleteFingerprintItem deleteListener;

    /**
     * The host implements this. It receives the itemId of the rule the user confirmed for
     * deletion.
     */
    public interface DeleteFingerprintItem {
        void delete(String itemId);
    }

    public AddFingerprintItem(Context context, LockDuressFingerprintItem item, LockDuressHelp duressHelp, DeleteFingerprintItem deleteListener) {
        this.context = context;
        this.fingerprintItem = item;
        this.duressHelp = duressHelp;
        this.deleteListener = deleteListener;
    }

    public View getView() {
        View itemView = View.inflate(context, R.layout.item_add_fingerprint, null);
        TextView keyOne = (TextView) itemView.findViewById(R.id.key_one);
        TextView keyTwo = (TextView) itemView.findViewById(R.id.key_two);
        TextView keyThree = (TextView) itemView.findViewById(R.id.key_three);
        // Only indexes 0 to 2 reach a TextView, and any later ones fall through the if-chain
        // unused. Key views with no index keep whatever visibility the layout gives them.
        int count = fingerprintItem.getFingerIndex().size();
        String fingerContent = context.getString(R.string.smartlock_lock_key_fingerprint);
        for (int i = 0; i < count; i++) {
            String fingerIndex = fingerprintItem.getFingerIndex().get(i);
            if (i == 0) {
                // A single-character index is zero-padded, so "5" shows as prefix plus "05", while
                // "12" is shown as is.
                keyOne.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                keyOne.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                keyTwo.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                keyTwo.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                keyThree.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                keyThree.setVisibility(View.VISIBLE);
            }
        }
        // The row's intent carries the whole item and duress data rather than an id, so both
        // objects must be fit to put in an Intent extra.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LockDuressFingerprintActivity.class);
                intent.putExtra("data", duressHelp);
                intent.putExtra("item", fingerprintItem);
                getContext(AddFingerprintItem.this).startActivity(intent);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.smartlock_duress_alarm_delete_fingerprint_item));
                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteListener.delete(fingerprintItem.getItemId());
                    }
                });
                // The cancel label comes from the com.alipay.sdk.app.R resources, not the app's
                // own R. The empty handler leaves AlertDialog to dismiss itself.
                builder.setNegativeButton(context.getString(com.alipay.sdk.app.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also start the activity.
                return true;
            }
        });
        return itemView;
    }

    /**
     * These static accessors expose the constructor arguments. getContext is also used inside the
     * row click handler.
     */
    public static Context getContext(AddFingerprintItem item) {
        return item.context;
    }

    public static LockDuressHelp getDuressHelp(AddFingerprintItem item) {
        return item.duressHelp;
    }

    public static LockDuressFingerprintItem getFingerprintItem(AddFingerprintItem item) {
        return item.fingerprintItem;
    }

    public static DeleteFingerprintItem getDeleteListener(AddFingerprintItem item) {
        return item.deleteListener;
    }
}
