/*
 * Hosts the OfflineBaseSetting fragment in R.id.container under a toolbar titled with the setting
 * string. The toolbar's up arrow closes the screen.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.OfflineBaseSetting;

public class OfflineSettingActivity extends HomecareActivity {
    public TextView titleView;

    public OfflineSettingActivity() {
        super(R.string.null_tilte, OfflineSettingActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        titleView.setText(R.string.setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the fragment it already had, and adding another would stack a duplicate in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new OfflineBaseSetting())
                    .commit();
        }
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
