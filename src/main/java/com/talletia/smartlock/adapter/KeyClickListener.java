/*
 * Row click handler for ChooseLockKeysAdapter that acts on the key's relation. A 0 becomes 1 and
 * the row is checked; a 2 opens a confirm dialog; any other value becomes 0 and the row is
 * unchecked. Direct changes set the adapter's changed flag at once. For relation 2 the change
 * waits on ConfirmClickListener, while CancelClickListener leaves the key as it is.
 */
package com.talletia.smartlock.adapter;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class KeyClickListener implements View.OnClickListener {
    public final ChooseLockKeysAdapter.ViewHolder holder;
    public final LockKey key;
    public final ChooseLockKeysAdapter.ViewHolder tipHolder;
    public final ChooseLockKeysAdapter adapter;

    public KeyClickListener(ChooseLockKeysAdapter adapter, LockKey key, ChooseLockKeysAdapter.ViewHolder holder,
                            ChooseLockKeysAdapter.ViewHolder tipHolder) {
        this.adapter = adapter;
        this.key = key;
        this.holder = holder;
        this.tipHolder = tipHolder;
    }

    @Override
    public void onClick(View v) {
        if (key.getRelationType() == 0) {
            adapter.changed = true;
            key.setRelationType(1);
            holder.checkBox.setChecked(true);
        } else if (key.getRelationType() == 2) {
            // The message fills in the type label, formatted index and quoted owner name.
            // typeNames is indexed directly here, so the key type must be below its length.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(String.format(adapter.context.getString(R.string.smartlock_choose_lock_keys_choose_dialog_tip),
                    adapter.typeNames[key.getType()],
                    key.getFormatIndex(),
                    "\"" + key.getName() + "\"")
            );
            builder.setPositiveButton(adapter.context.getString(R.string.ok), new ConfirmClickListener(this));
            builder.setNegativeButton(adapter.context.getString(com.alipay.sdk.app.R.string.cancel), new CancelClickListener(this));
            builder.create().show();
        } else {
            adapter.changed = true;
            key.setRelationType(0);
            holder.checkBox.setChecked(false);
        }
    }
}
