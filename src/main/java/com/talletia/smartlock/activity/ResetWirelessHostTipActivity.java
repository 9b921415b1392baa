/*
 * Shows a reset-instructions layout under a toolbar with a back arrow. The OK button and the home
 * arrow both only finish the activity, returning to the previous screen.
 */
package com.talletia.smartlock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

/** Shows how to reset the wireless lock gateway (when its hotspot cannot be found); OK closes it. */
public class ResetWirelessHostTipActivity extends HomecareActivity {
    public Toolbar toolbar;

    public ResetWirelessHostTipActivity() {
        super(R.string.app_name, ResetWirelessHostTipActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_wireless_host_tip);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // okBtn must exist in activity_reset_wireless_host_tip; otherwise findViewById returns
        // null and setting the listener throws.
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled here by closing the screen, the same as OK; other menu items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
