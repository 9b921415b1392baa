/*
 * Shows the activity_permission layout under a toolbar whose title is the
 * zhc_privacy_permission_content string. The toolbar's up item closes the screen.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class PermissionActivity extends HomecareActivity {
    public Toolbar toolbar;
    public TextView titleView;

    public PermissionActivity() {
        super(R.string.null_tilte, PermissionActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        toolbar = getView(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        setSupportActionBar(toolbar);
        // The title is read from resources once, when the screen is created.
        titleView.setText(getString(R.string.zhc_privacy_permission_content));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
