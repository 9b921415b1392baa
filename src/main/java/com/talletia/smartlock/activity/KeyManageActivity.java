/*
 * Lists a lock's family members with the keys each one holds, and lets the user delete a member.
 * On every resume the data either comes from AppApplication's in-memory experience data or is
 * fetched behind a loading dialog. The fetch goes through LockRequestLinks when isNewApi holds for
 * the device, and otherwise through the HTTP adapter, whose reply reaches onSuccess under
 * "/api/listperson". Both paths store the result in familyMemberKeys and call refreshKeyViews,
 * which orders the lock's key list, labels keys that members hold and adds one AddKeyManageView
 * per member. Deleting goes through deleteKeyMemberListener: it confirms first, then edits
 * experience data in place or sends a delete request whose success reloads the list.
 */
package com.talletia.smartlock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.AddKeyManageView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import java.util.Collections;
import java.util.Comparator;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMemberKeys;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockPersonAndCode;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Implements ResponseListener so that replies from the HTTP adapter path come back to onSuccess
 * and onError, told apart by the API path string given to each ZResponse.
 */
public class KeyManageActivity extends HomecareActivity implements ResponseListener {
    public LinearLayout emptyLayout;
    public LinearLayout keyLayout;
    public ScrollView scrollView;
    public Toolbar toolbar;
    /**
     * Null until the first load finishes; while null, the add-member menu item does nothing and
     * refreshKeyViews shows the empty layout.
     */
    public LockFamilyMemberKeys familyMemberKeys;
    /**
     * Created in onCreate; shown before each network load or delete and dismissed by the matching
     * success or failure callback.
     */
    public TipDialog loadingDialog;
    // stays true while no member has a key assigned
    public boolean showEmptyTip = true;

    public KeyManageActivity() {
        super(com.lzy.okserver.R.string.app_name, KeyManageActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_manage);
        loadingDialog = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        emptyLayout = (LinearLayout) findViewById(R.id.key_manage_empty_layout);
        keyLayout = (LinearLayout) findViewById(R.id.key_manage_layout);
        scrollView = (ScrollView) findViewById(R.id.key_manage_scrollview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back finishes; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_member, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so changes made in AddKeyMemberActivity appear
        // once the user comes back.
        if (AppApplication.isExperience) {
            familyMemberKeys = AppApplication.lockExperienceData.getFamilyMemberKeys();
            refreshKeyViews();
        } else {
            loadingDialog.show();
            loadMembers();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Passes the whole lock key list and member list to AddKeyMemberActivity; the item is
        // ignored until a load has filled familyMemberKeys.
        if (item.getItemId() == R.id.save && familyMemberKeys != null) {
            Intent intent = new Intent(this, AddKeyMemberActivity.class);
            intent.putExtra("list", familyMemberKeys.getLockList());
            intent.putExtra("members", familyMemberKeys.getData());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String apiKey, Object data) {
        // If the cast fails, the exception is printed only when LogSwitch.isLogOn;
        // familyMemberKeys keeps its old value and the views are not redrawn.
        if ("/api/listperson".equals(apiKey)) {
            loadingDialog.dismiss();
            try {
                familyMemberKeys = (LockFamilyMemberKeys) data;
                refreshKeyViews();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        } else if ("/api/delperson".equals(apiKey)) {
            // Reloads after a delete; the loading dialog shown at delete time stays up until the
            // list reply dismisses it.
            loadMembers();
        }
    }

    @Override
    public void onError(String s, int i) {
        // Failures of either request only close the dialog, leaving the views as they were.
        loadingDialog.dismiss();
    }

    private void loadMembers() {
        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
            LockRequestLinks.getLockPersonAndCode(AppApplication.deviceId, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object data) {
                    loadingDialog.dismiss();
                    try {
                        // If the conversion throws, refreshKeyViews below still runs and redraws
                        // from the previous familyMemberKeys.
                        familyMemberKeys = ((LockPersonAndCode)data).getLockFamilyMemberKeys();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) e.printStackTrace();
                    }
                    refreshKeyViews();
                }

                @Override
                public void fail(CloudError error) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            // The reply is handled by onSuccess or onError through the ZResponse tagged
            // "/api/listperson".
            HttpAdapterManger.getLockRequest().getLockListPerson(
                    AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, new ZResponse("/api/listperson", this));

        }
    }

    private void refreshKeyViews() {
        // Rebuilds from scratch on each call; clearing the layout keeps member cards from piling
        // up, and showEmptyTip starts true again.
        keyLayout.removeAllViews();
        showEmptyTip = true;
        if (familyMemberKeys != null) {
            if (!familyMemberKeys.getLockList().isEmpty()) {
                Collections.sort(familyMemberKeys.getLockList(), new Comparator<LockKey>() {
                    @Override
                    public int compare(LockKey lhs, LockKey rhs) {
                        return lhs.getType() - rhs.getType();
                    }
                });
                // Orders keys by type and then by index, so this sort alone sets the final order:
                // keys (type 2, index 1), (1, 3), (1, 0) end as (1, 0), (1, 3), (2, 1). The list
                // is sorted in place.
                Collections.sort(familyMemberKeys.getLockList(), new Comparator<LockKey>() {
                    @Override
                    public int compare(LockKey lhs, LockKey rhs) {
                        int value = lhs.getType() - rhs.getType();
                        if (lhs.getType() - rhs.getType() == 0) {
                            value = lhs.getIndex() - rhs.getIndex();
                        }
                        return value;
                    }
                });
                // Clears every key's name and relation type before matching, so a key no member
                // holds any longer does not keep an old owner's name.
                for (LockKey key : familyMemberKeys.getLockList()) {
                    key.setName("");
                    key.setRelationType(0);
                }
                if (!familyMemberKeys.getData().isEmpty()) {
                    for (LockFamilyMember member : familyMemberKeys.getData()) {
                        for (LockKey key : member.getLockList()) {
                            // Set once any member holds at least one key, even a key that matches
                            // no entry in the lock's list.
                            showEmptyTip = false;
                            for (LockKey lockKey : familyMemberKeys.getLockList()) {
                                // A key matches on both type and index; the match gets the
                                // member's nickname and relation type 2. If two members list the
                                // same key, the later member's name wins.
                                if (key.getType() == lockKey.getType() && key.getIndex() == lockKey.getIndex()) {
                                    lockKey.setName(member.getNickName());
                                    lockKey.setRelationType(2);
                                }
                            }
                        }
                    }
                }
            }

            // Member cards appear only when the member list is non-null and non-empty; every other
            // case falls through to the empty layout at the end.
            if (familyMemberKeys.getData() != null && !familyMemberKeys.getData().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Left, top and right margins are converted from dp to pixels; the bottom margin
                // is passed as 10 raw pixels.
                params.setMargins(Utils.dip2px(this, 10), Utils.dip2px(this, 35), Utils.dip2px(this, 10), 10);
                for (LockFamilyMember member : familyMemberKeys.getData()) {
                    // Each card gets the full key list, the full member list and the delete
                    // listener, so it can ask this activity to remove its member.
                    AddKeyManageView view = new AddKeyManageView(this, member, familyMemberKeys.getLockList(), familyMemberKeys.getData(), deleteKeyMemberListener);
                    keyLayout.addView(view.getView(), params);
                }
                // Members exist but none holds a key; the tip pops up on every refresh, so again
                // on each resume. Its OK button only closes it.
                if (showEmptyTip) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.smartlock_key_manage_member_empty_tip));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
                // Skips the lines below that show the empty layout.
                return;
            }
        }
        emptyLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Deletes by member UUID. On the new API a success reloads the list directly; on the older
     * path the reply reaches onSuccess under "/api/delperson", which reloads. Callers show the
     * loading dialog first.
     */
    private void deleteMember(LockFamilyMember membet) {
        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
            LockRequestLinks.delLockPerson(AppApplication.deviceId, membet.getUuid(), new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object data) {
                    loadMembers();
                }

                @Override
                public void fail(CloudError error) {
                    loadingDialog.dismiss();
                }
            });

        } else {
            HttpAdapterManger.getLockRequest().setLockDelPerson(
                    AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, membet.getUuid(), new ZResponse("/api/delperson", this));
        }
    }

    /**
     * Handed to each AddKeyManageView; asks for confirmation with the member's nickname formatted
     * into the message before anything is removed.
     */
    public final DeleteKeyMember deleteKeyMemberListener = new DeleteKeyMember() {
        @Override
        public void delete(final LockFamilyMember member) {
            AlertDialog.Builder builder = new AlertDialog.Builder(KeyManageActivity.this);
            builder.setMessage(String.format(getString(R.string.smartlock_key_manage_delete_member), member.getNickName()));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Experience data matches members by nickname, ignoring case, not by UUID.
                    // Only the first match is removed, and the loop breaks right after the removal
                    // so iteration does not go on over the changed list. The same holds for each
                    // safe-go-home set's persons below.
                    if (AppApplication.isExperience) {
                        for (LockFamilyMember mem : AppApplication.lockExperienceData.getFamilyMemberKeys().getData()) {
                            if (member.getNickName().equalsIgnoreCase(mem.getNickName())) {
                                mem.getLockList().clear();
                                AppApplication.lockExperienceData.getFamilyMemberKeys().getData().remove(mem);
                                break;
                            }
                        }
                        for (LockSafeGoHomeSet set : AppApplication.lockExperienceData.getSafeGoHome().getGoHomeItem()) {
                            for (LockFamilyMember mem : set.getPersons()) {
                                if (member.getNickName().equalsIgnoreCase(mem.getNickName())) {
                                    set.getPersons().remove(mem);
                                    break;
                                }
                            }
                        }
                        refreshKeyViews();
                    } else {
                        loadingDialog.show();
                        deleteMember(member);
                    }
                }
            });
            // Cancel closes the dialog and deletes nothing.
            builder.setNegativeButton(getString(com.alipay.sdk.app.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    };

    /**
     * Lets member views request a deletion without holding a reference to this activity.
     */
    public interface DeleteKeyMember {
        void delete(LockFamilyMember member);
    }
}
