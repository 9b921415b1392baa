/*
 * Wires seven settings rows to one click handler, which maps each row id to an activity class and
 * starts it with the "data" extra copied from this activity's intent. An unbind row shows only
 * when LockRequestLinks.isNewApi is true for the current AppApplication.deviceId. Tapping that row
 * asks for confirmation, then runs two cloud calls in order: first it fetches the lock's links,
 * and only when that succeeds does it request the delete. A successful delete shows a toast, posts
 * RefreshDeviceListMessage on EventBus and finishes the screen.
 */
package com.talletia.smartlock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talletia.smartlock.request.LockRequestLinks;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.cloud.CloudError;

/**
 * The lock's settings (opened from the lock home's menu): general settings, family members and
 * their keys, keys, safe go home, safe home, duress alarm and the gateway. The lock's family
 * members come in as "data" and are handed on. A lock on the new api can be unbound here
 * (its links, then its delete link); the old lock api has no unbind.
 */
public class LockSettingActivity extends HomecareActivity implements View.OnClickListener {
    public Toolbar toolbar;

    public LockSettingActivity() {
        super(R.string.null_tilte, LockSettingActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Each id here needs a matching branch in onClick; an id with no branch falls into the
        // final else and the tap does nothing.
        int[] rows = {R.id.lock_setting_common, R.id.lock_setting_member, R.id.lock_setting_key,
                R.id.lock_setting_safe_go_home, R.id.lock_setting_safe_home, R.id.lock_setting_duress,
                R.id.lock_setting_host};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        // Visibility is decided once, at creation, from the global deviceId; it is not updated if
        // that id changes while the screen is open.
        findViewById(R.id.lock_setting_delete).setVisibility(LockRequestLinks.isNewApi(AppApplication.deviceId) ? View.VISIBLE : View.GONE);
        findViewById(R.id.lock_setting_delete).setOnClickListener(this);
    }

    private void unbindLock() {
        // Capturing the id in a final local means both callbacks act on the lock that was current
        // when unbinding began.
        final String lockId = AppApplication.deviceId;
        // Built first but passed on only inside the links callback, so the delete request never
        // starts until the links request has succeeded.
        final LockRequestLinks.ResponseResult deleted = new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object result) {
                ToastUtil.makeText(getString(R.string.suc_unbind), Toast.LENGTH_SHORT);
                // The refresh message carries the unbound lock's id and is posted before the
                // screen finishes.
                EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, lockId));
                finish();
            }

            @Override
            public void fail(CloudError error) {
            }
        };
        // The links result object is not inspected; only reaching success matters for going on to
        // delete.
        LockRequestLinks.getLockLinks(lockId, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object links) {
                LockRequestLinks.delLockDelete(lockId, deleted);
            }

            @Override
            public void fail(CloudError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // target stays unassigned on the two return paths; only the seven row branches reach the
        // Intent below.
        Class<?> target;
        int id = v.getId();
        if (id == R.id.lock_setting_common) {
            target = LockSettingCommonActivity.class;
        } else if (id == R.id.lock_setting_member) {
            target = KeyManageActivity.class;
        } else if (id == R.id.lock_setting_key) {
            target = LockKeyActivity.class;
        } else if (id == R.id.lock_setting_safe_go_home) {
            target = LockSafeGoHomeActivity.class;
        } else if (id == R.id.lock_setting_safe_home) {
            target = LockSafeHomeActivity.class;
        } else if (id == R.id.lock_setting_duress) {
            target = LockDuressAlarmActivity.class;
        } else if (id == R.id.lock_setting_host) {
            target = LockHostSettingActivity.class;
        } else if (id == R.id.lock_setting_delete) {
            // The unbind row returns right after showing the dialog, and unbindLock runs only from
            // the positive button. The negative button has a null listener, so it just dismisses
            // the dialog.
            new AlertDialog.Builder(this).setMessage(R.string.sure_to_unbind)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbindLock();
                        }
                    })
                    .setNegativeButton(com.alipay.sdk.app.R.string.cancel, null).show();
            return;
        } else {
            return;
        }
        Intent intent = new Intent(this, target);
        // The serializable "data" extra (the family members) is forwarded unchanged to every
        // target. If it is absent, null is put under the same key.
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
