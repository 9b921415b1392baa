/*
 * Shows the detail screen for a security host sensor. start puts the sensor and host into the
 * intent extras. onCreate sets the layout, binds the progress bar through ButterKnife and places a
 * new SecHostSensorFragment in the content container. Indeterminate progress requests are
 * redirected to that bound bar.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.sechost.SecHost;
import lib.zte.homecare.entity.sechost.Sensor;
import com.welvitor.homecare.fragment.SecHostSensorFragment;

public class SecHostSensorActivity extends HomecareActivity {

	/**
	 * Package-private so that the ViewInjector class in the same package can assign it directly.
	 */
	@InjectView(R.id.progress) ProgressBar progressBar;
	
	public static void start(Context context, Sensor sensor, SecHost host) {
		Intent starter = new Intent(context, SecHostSensorActivity.class);
		starter.putExtra("sensor", sensor);
		starter.putExtra("host", host);
		context.startActivity(starter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sec_host_detail);
		// Must run after setContentView, because the bound view exists only once the layout is
		// set.
		ButterKnife.inject(this);
		
		showSensorFragment();
	}
	
	void showSensorFragment() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// This uses the framework fragment manager, and replace removes any fragment already in
		// R.id.content.
		getFragmentManager().beginTransaction().replace(R.id.content, SecHostSensorFragment.newInstance()).commit();
	}
	
	public SecHostSensorActivity() {
		super(R.string.title_activity_sec_host_detail, SecHostSensorActivity.class, 3);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
          case android.R.id.home:
              finish();
              break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		// progressBar stays null until ButterKnife.inject runs in onCreate, so this must not be
		// called before then.
		if (visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}
}
