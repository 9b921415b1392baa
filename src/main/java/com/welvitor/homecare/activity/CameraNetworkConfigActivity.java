/*
 * Hosts the camera network setup flow. It sets up the toolbar with an up button and a title, then
 * places a single CameraLedBlueGreenShiningForHS562Fragment into content_layout with a fade
 * transition. The transaction is committed with commitAllowingStateLoss, so it proceeds even if
 * instance state was already saved. The up button finishes the activity.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.wificonfig.CameraLedBlueGreenShiningForHS562Fragment;

public class CameraNetworkConfigActivity extends HomecareActivity {

    public FragmentTransaction transaction;
    public TextView titleText;

    public CameraNetworkConfigActivity() {
        super(R.string.null_tilte, CameraNetworkConfigActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transaction is begun before the layout is set, but it is committed only after
        // content_layout exists.
        transaction = getSupportFragmentManager().beginTransaction();
        setContentView(R.layout.activity_camera_network_config);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar_portrait));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.smartconfig_hint_title_connect);
        CameraLedBlueGreenShiningForHS562Fragment currentFramgment = new CameraLedBlueGreenShiningForHS562Fragment();
        transaction.replace(R.id.content_layout, currentFramgment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
