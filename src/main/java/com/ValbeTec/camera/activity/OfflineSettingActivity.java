/*
 * Shows the offline settings screen: a toolbar titled with the settings string above an
 * OfflineBaseSetting fragment placed in the container. The fragment is added only on a fresh
 * start, because on recreation the fragment manager restores it. The Up button finishes the
 * activity.
 */
package com.ValbeTec.camera.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ValbeTec.camera.fragment.OfflineBaseSetting;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

public class OfflineSettingActivity extends HomecareActivity{

    public TextView titleView;

    public OfflineSettingActivity(){
        super(R.string.null_tilte,OfflineSettingActivity.class,5);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_setting);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        // getView comes from HomecareActivity; the title view it returns must exist in
        // activity_offline_setting, or setText fails.
        titleView = (TextView) getView(R.id.myTitle);
        titleView.setText(R.string.setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new OfflineBaseSetting())
                    .commit();
        }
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
