package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

/**
 * The lock's settings (opened from the lock home's menu): general settings, family members and
 * their keys, keys, safe go home, safe home, duress alarm and the gateway. The lock's family
 * members come in as "data" and are handed on.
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
        int[] rows = {R.id.lock_setting_common, R.id.lock_setting_member, R.id.lock_setting_key,
                R.id.lock_setting_safe_go_home, R.id.lock_setting_safe_home, R.id.lock_setting_duress,
                R.id.lock_setting_host};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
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
        } else {
            return;
        }
        Intent intent = new Intent(this, target);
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
