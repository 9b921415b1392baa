/*
 * Positive-button handler for the dialog KeyClickListener shows for a key with relation 2, where
 * confirming assigns the key to the current selection. It flags the adapter as changed, sets
 * relation 1, checks the row and updates its tip. In experience mode it also strips the key from
 * the family members' key lists held in the application's local data.
 */
package com.talletia.smartlock.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final KeyClickListener listener;

    public ConfirmClickListener(KeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.adapter.changed = true;
        listener.key.setRelationType(1);
        listener.holder.checkBox.setChecked(true);
        // The relation was just set to 1, so this test fails and the tip is hidden.
        if (listener.key.getRelationType() == 2) {
            listener.tipHolder.tipView.setVisibility(View.VISIBLE);
            listener.tipHolder.tipView.setText(String.format(listener.adapter.context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + listener.key.getName() + "\""));
        } else {
            listener.tipHolder.tipView.setVisibility(View.GONE);
        }
        //体验模式下从其他成员的钥匙列表中移除该钥匙
        if (AppApplication.isExperience) {
            for (LockFamilyMember member : AppApplication.lockExperienceData.getFamilyMemberKeys().getData()) {
                // Keys match on type and index. The break after removing leaves the loop before
                // the iterator meets the modified list, so at most one key per member is removed.
                for (LockKey key : member.getLockList()) {
                    if (listener.key.getType() == key.getType()
                            && listener.key.getIndex() == key.getIndex()
                            ) {
                        member.getLockList().remove(key);
                        break;
                    }
                }
            }
        }
    }

}
