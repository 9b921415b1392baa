/*
 * Builds the editing row of a duress-fingerprint rule. It has up to three fingerprint slots, each
 * showing its padded index and, when a family member owns that fingerprint, a line naming that
 * member. Members and their keys come from LockDuressHelp.getData(), and a key matches a slot when
 * its type is 2 and its index, as a string, equals the slot's index ignoring case. Tapping a
 * filled slot opens ChooseLockFingerprintActivity in edit mode with that slot's index, and tapping
 * the add area opens it with neither. Every launch casts the context to
 * LockDuressFingerprintActivity and calls startActivityForResult with request code 0, so the
 * context must be that activity.
 */
package com.talletia.smartlock.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartlock.activity.ChooseLockFingerprintActivity;
import com.talletia.smartlock.activity.LockDuressFingerprintActivity;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class AddFingerprintRuleItem {
    public final Context context;
    public final LockDuressFingerprintItem fingerprintItem;
    public final LockDuressHelp duressHelp;
    /**
     * The layout has exactly three slots (key, key1, key2), so the loop stops here and ignores any
     * further indexes.
     */
    public static final int MAX_DISPLAY_KEYS = 3;

    public AddFingerprintRuleItem(Context context, LockDuressFingerprintItem fingerprintItem, LockDuressHelp duressHelp) {
        this.context = context;
        this.fingerprintItem = fingerprintItem;
        this.duressHelp = duressHelp;
    }

    public View getView() {
        View itemView = View.inflate(context, R.layout.item_add_fingerprint_rule, null);
        TextView keyName = (TextView) itemView.findViewById(R.id.key_name);
        TextView keyRelevance = (TextView) itemView.findViewById(R.id.key_relevance);
        TextView key1Name = (TextView) itemView.findViewById(R.id.key1_name);
        TextView key1Relevance = (TextView) itemView.findViewById(R.id.key1_relevance);
        TextView key2Name = (TextView) itemView.findViewById(R.id.key2_name);
        TextView key2Relevance = (TextView) itemView.findViewById(R.id.key2_relevance);
        LinearLayout fingerprintKeyLayout = (LinearLayout) itemView.findViewById(R.id.fingerprint_key_layout);
        LinearLayout fingerprintKey1Layout = (LinearLayout) itemView.findViewById(R.id.fingerprint_key1_layout);
        LinearLayout fingerprintKey2Layout = (LinearLayout) itemView.findViewById(R.id.fingerprint_key2_layout);
        LinearLayout fingerprintAddLayout = (LinearLayout) itemView.findViewById(R.id.fingerprint_add_layout);
        // Trace: with indexes ["3","12"], slot 0 shows prefix plus "03", slot 1 shows prefix plus
        // "12", and the add area is visible. A third index fills slot 2 and hides the add area,
        // since no slot is left. With no indexes the loop never runs and every view keeps its
        // inflated visibility.
        int count = fingerprintItem.getFingerIndex().size();
        String fingerContent = context.getString(R.string.smartlock_lock_key_fingerprint);
        for (int i = 0; i < count && i < MAX_DISPLAY_KEYS; i++) {
            String fingerIndex = fingerprintItem.getFingerIndex().get(i);
            if (i == 0) {
                fingerprintKeyLayout.setVisibility(View.VISIBLE);
                fingerprintAddLayout.setVisibility(View.VISIBLE);
                keyName.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                // The isEmpty check only skips an empty member list; getData() itself must not be
                // null.
                if (!duressHelp.getData().isEmpty()) {
                    for (LockFamilyMember member : duressHelp.getData()) {
                        for (LockKey key : member.getLockList()) {
                            // Only type-2 keys are compared with fingerprint indexes. Because
                            // key.getIndex() is turned into a string, an index of 3 matches "3"
                            // but not "03".
                            if (key.getType() == 2) {
                                if (("" + key.getIndex()).equalsIgnoreCase(fingerIndex)) {
                                    keyRelevance.setVisibility(View.VISIBLE);
                                    keyRelevance.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + member.getNickName() + "\""));
                                    // This break leaves only the inner key loop, and the member
                                    // loop keeps going. If several members hold a matching key,
                                    // the text ends up naming the last one.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (i == 1) {
                fingerprintKey1Layout.setVisibility(View.VISIBLE);
                fingerprintAddLayout.setVisibility(View.VISIBLE);
                key1Name.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                if (!duressHelp.getData().isEmpty()) {
                    for (LockFamilyMember member : duressHelp.getData()) {
                        for (LockKey key : member.getLockList()) {
                            if (key.getType() == 2) {
                                if (("" + key.getIndex()).equalsIgnoreCase(fingerIndex)) {
                                    key1Relevance.setVisibility(View.VISIBLE);
                                    key1Relevance.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + member.getNickName() + "\""));
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (i == 2) {
                fingerprintKey2Layout.setVisibility(View.VISIBLE);
                // The slots are filled in order, so this GONE runs after slots 0 and 1 made the
                // add area visible, and it stays hidden once all three slots are used.
                fingerprintAddLayout.setVisibility(View.GONE);
                key2Name.setText(fingerContent + (fingerIndex.length() == 1 ? "0" + fingerIndex : fingerIndex));
                if (!duressHelp.getData().isEmpty()) {
                    for (LockFamilyMember member : duressHelp.getData()) {
                        for (LockKey key : member.getLockList()) {
                            if (key.getType() == 2) {
                                if (("" + key.getIndex()).equalsIgnoreCase(fingerIndex)) {
                                    key2Relevance.setVisibility(View.VISIBLE);
                                    key2Relevance.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + member.getNickName() + "\""));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // All slot listeners are attached whether or not their slot is shown. Each reads its index
        // with get(n) at click time, so the list must still hold that many entries when the slot
        // is tapped.
        fingerprintKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseLockFingerprintActivity.class);
                intent.putExtra("data", duressHelp);
                intent.putExtra("item", fingerprintItem);
                intent.putExtra("index", getFingerprintItem(AddFingerprintRuleItem.this).getFingerIndex().get(0));
                // "isEdit" true, together with "index", marks a change to an existing slot. The
                // add path below sends neither extra.
                intent.putExtra("isEdit", true);
                ((LockDuressFingerprintActivity) getContext(AddFingerprintRuleItem.this)).startActivityForResult(intent, 0);
            }
        });
        fingerprintKey1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseLockFingerprintActivity.class);
                intent.putExtra("data", duressHelp);
                intent.putExtra("item", fingerprintItem);
                intent.putExtra("index", getFingerprintItem(AddFingerprintRuleItem.this).getFingerIndex().get(1));
                intent.putExtra("isEdit", true);
                ((LockDuressFingerprintActivity) getContext(AddFingerprintRuleItem.this)).startActivityForResult(intent, 0);
            }
        });
        fingerprintKey2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseLockFingerprintActivity.class);
                intent.putExtra("data", duressHelp);
                intent.putExtra("item", fingerprintItem);
                intent.putExtra("index", getFingerprintItem(AddFingerprintRuleItem.this).getFingerIndex().get(2));
                intent.putExtra("isEdit", true);
                ((LockDuressFingerprintActivity) getContext(AddFingerprintRuleItem.this)).startActivityForResult(intent, 0);
            }
        });
        // The add area gets only "data" and "item" and no index, which leaves the chosen
        // fingerprint to the launched activity.
        fingerprintAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseLockFingerprintActivity.class);
                intent.putExtra("data", duressHelp);
                intent.putExtra("item", fingerprintItem);
                ((LockDuressFingerprintActivity) getContext(AddFingerprintRuleItem.this)).startActivityForResult(intent, 0);
            }
        });
        return itemView;
    }

    /**
     * These static accessors expose the constructor arguments. getContext and getFingerprintItem
     * are also used inside the click handlers.
     */
    public static Context getContext(AddFingerprintRuleItem item) {
        return item.context;
    }

    public static LockDuressFingerprintItem getFingerprintItem(AddFingerprintRuleItem item) {
        return item.fingerprintItem;
    }

    public static LockDuressHelp getDuressHelp(AddFingerprintRuleItem item) {
        return item.duressHelp;
    }
}
