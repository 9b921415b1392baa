/*
 * Shows one camera settings page, chosen by the "scope" extra ("base", "motion", "localstore" or
 * "cloudstore"), inside a single-page ViewPager and sets the matching toolbar title. When the user
 * leaves through Up or Back, submitSettings checks connectivity and asks that page to submit. On
 * success it returns RESULT_OK with the page's mode() under "result"; "base" returns RESULT_OK
 * with no extra. fragments.get(0) is the only page, and the casts in submitSettings rely on
 * initPager having added the type that matches the same scope.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.fragment.BaseSetting;
import com.ValbeTec.camera.fragment.CloudStorageSetting;
import com.ValbeTec.camera.fragment.LocalStorageSetting;
import com.ValbeTec.camera.fragment.MotionDetectSetting;
import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ToastUtil;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 本地设置
 */
public class SettingActivity extends HomecareActivity {

	public Toolbar toolbar;
	public TextView title;
	public ViewPager pager;
	public ArrayList<Fragment> fragments;
	/**
	 * Read once in onCreate; a null value makes the String switches in initPager and
	 * submitSettings throw NullPointerException.
	 */
	public String scope;
	/**
	 * Rebuilt on every submitSettings call, so extras from an earlier call never carry over.
	 */
	public Intent resultIntent;

	public SettingActivity() {
		super(R.string.null_tilte, SettingActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		title = (TextView) findViewById(R.id.myTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		scope = getIntent().getStringExtra("scope");

		initPager();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("DO NOT CRASH", "OK");

		super.onSaveInstanceState(outState);
	};
	private void initPager() {
		pager = (ViewPager) findViewById(R.id.mainpager);
		fragments = new ArrayList<Fragment>();
		// A scope outside the four cases leaves fragments empty and the title unset, giving the
		// pager no pages.
		switch (scope) {
        case "base":
            fragments.add(BaseSetting.newInstance());
            title.setText(getString(R.string.camera_general_use));
            break;
        case "motion":
            fragments.add(MotionDetectSetting.newInstance());
            title.setText(R.string.motion_detect);
            break;
        case "localstore":
            fragments.add(LocalStorageSetting.newInstance());
            title.setText(R.string.local_storage);
            break;
        case "cloudstore":
            fragments.add(CloudStorageSetting.newInstance());
            title.setText(R.string.cloud_storage);
            break;
        }

		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments));

		pager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * All three callbacks are empty, so page changes trigger nothing.
	 */
	public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	public void submitSettings() {

		// Offline, it shows a toast and returns without setResult; the caller still finishes,
		// returning whatever result was set before (RESULT_CANCELED by default).
		if(!Connectivity.isConnected(this)){
			ToastUtil.makeText(R.string.error_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		resultIntent = new Intent();
		switch (scope) {
        case "base":
            setResult(RESULT_OK, resultIntent);
            break;
        case "motion":
            // submit() reports whether saving worked; on false only a toast is shown and no result
            // is set.
            if (((MotionDetectSetting) fragments.get(0)).submit()) {
                resultIntent.putExtra(
                        "result",
                        ((MotionDetectSetting) fragments.get(0)).mode());
                if (LogSwitch.isLogOn) {
                    System.out.println("SettingActivity::::::::::setResult::::::::::::");
                }
                setResult(RESULT_OK, resultIntent);
            } else {
                ToastUtil.makeText(
                        getString(R.string.fail_save_motion_detect),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case "localstore":
            if (((LocalStorageSetting) fragments.get(0)).submit()) {
                resultIntent
                        .putExtra(
                                "result",
                                ((LocalStorageSetting) fragments
                                        .get(0)).mode());
                if (LogSwitch.isLogOn) {
                    System.out.println("SettingActivity::::::::::setResult::::::::::::");
                }
                setResult(RESULT_OK, resultIntent);

            } else {
                ToastUtil.makeText(
                        getString(R.string.fail_save_local_storage),
                        Toast.LENGTH_SHORT).show();
            }

            break;
        case "cloudstore":
            if (((CloudStorageSetting) fragments.get(0)).submit()) {
                resultIntent
                        .putExtra(
                                "result",
                                ((CloudStorageSetting) fragments
                                        .get(0)).mode());
                if (LogSwitch.isLogOn) {
                    System.out.println("SettingActivity::::::::::setResult::::::::::::");
                }
                setResult(RESULT_OK, resultIntent);

            } else {
                ToastUtil.makeText(
                        getString(R.string.fail_save_cloud_storage),
                        Toast.LENGTH_SHORT).show();
            }

            break;
        }

		// Blocks the calling thread for 500 ms before the caller goes on to finish.
		SystemClock.sleep(500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// These request codes are swallowed here; only other codes reach the superclass.
		switch (requestCode) {
		case 12:
		case 13:
		case 14:
		case 15:
		case 31:
		case 41:
		case 1011:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Submits, then finishes whether or not submission succeeded; every menu item is
			// reported as handled.
			submitSettings();
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super.onKeyDown, whose default Back handling finishes the
			// activity, so the result is in place when the activity closes.
			submitSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

}
