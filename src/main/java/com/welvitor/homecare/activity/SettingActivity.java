/*
 * Hosts a single camera settings page in a ViewPager. The page is chosen by the "scope" extra, and
 * the camera comes from the "camera" extra. For the sensitivity and motion scopes, the camera's
 * sound-detect and person-detect features choose between two page types. When the user leaves by
 * back or up, saveSettings asks the page to collect its input (editData) and, for most scopes, to
 * submit it. On success it sets RESULT_OK, sometimes with a "result" mode or a "zoneIndex" extra,
 * and on submit failure it shows a toast. onActivityResult keeps certain request codes away from
 * the base class.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.MyFragmentPagerAdapter;
import com.welvitor.homecare.fragment.BaseSetting;
import com.welvitor.homecare.fragment.CameraSensitivitySetting;
import com.welvitor.homecare.fragment.CloudStorageSetting;
import com.welvitor.homecare.fragment.GraphicsAndVoiceFragment;
import com.welvitor.homecare.fragment.LocalStorageSetting;
import com.welvitor.homecare.fragment.MotionDetectSetting;
import com.welvitor.homecare.fragment.MulCameraSensitivitySetting;
import com.welvitor.homecare.fragment.MulMotionDetectSetting;
import com.welvitor.homecare.utils.Connectivity;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class SettingActivity extends HomecareActivity {

    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;
    public Camera camera;
    public String scope;
    public Intent resultIntent;
    public Toolbar toolbar;
    public TextView titleView;

    public SettingActivity() {
        super(R.string.null_tilte, SettingActivity.class, 5);
    }

    /**
     * Each recognised scope adds exactly one page and sets the title. An unrecognised scope leaves
     * the list empty and the title unset. A null scope throws NullPointerException, because a
     * switch on a String rejects null.
     */
    private void initFragments() {
        viewPager = (ViewPager) findViewById(R.id.mainpager);
        fragments = new ArrayList<Fragment>();
        switch (scope) {
            case "base":
                fragments.add(BaseSetting.newInstance());
                String baseTitleContent = getString(R.string.camera_general_use);
                titleView.setText(baseTitleContent);
                break;
            case "sensitivity":
                // The camera must be non-null here. The same feature test is repeated in
                // saveSettings, which casts fragments.get(0) to the type picked here, so the two
                // tests must stay identical or the cast throws ClassCastException.
                if (1 == camera.getCapAbility().getFeatures().getSounddetect()
                        || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
                    fragments.add(MulCameraSensitivitySetting.newInstance());
                } else {
                    fragments.add(CameraSensitivitySetting.newInstance());
                }
                titleView.setText(R.string.camera_sensitivity_setting);
                break;
            case "motion":
                if (1 == camera.getCapAbility().getFeatures().getSounddetect()
                        || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
                    fragments.add(MulMotionDetectSetting.newInstance());
                    titleView.setText(R.string.event_detect);
                } else {
                    fragments.add(MotionDetectSetting.newInstance());
                    titleView.setText(R.string.motion_detect);
                }
                break;
            case "localstore":
                fragments.add(LocalStorageSetting.newInstance());
                titleView.setText(R.string.local_storage);
                break;
            case "cloudstore":
                fragments.add(CloudStorageSetting.newInstance());
                titleView.setText(R.string.cloud_storage);
                break;
            case "graphicVoice":
                fragments.add(GraphicsAndVoiceFragment.newInstance());
                titleView.setText(R.string.zhc_camera_setting_graphic_voice_title);
                break;
        }

        // The pager only ever holds the single page added above.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Every callback is empty, so page changes have no side effects.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

    };

    public void saveSettings() {
        // When offline, nothing is collected or submitted and no result is set, so the caller
        // receives whatever result was set earlier, or RESULT_CANCELED if none was.
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new Intent is made on every call. Some branches set RESULT_OK without it, so the
        // caller then gets no extras.
        resultIntent = new Intent();
        switch (scope) {
            case "base":
                // This scope only calls editData, with no submit step. The zone index comes from
                // the camera read again from the launch Intent, not from the camera field.
                if (((BaseSetting) fragments.get(0)).editData()) {
                    Camera camera = (Camera) getIntent().getSerializableExtra("camera");
                    resultIntent.putExtra("zoneIndex", camera.getCameraState().getZoneindex());
                    setResult(RESULT_OK, resultIntent);
                }
                break;
            case "sensitivity":
                if (1 == camera.getCapAbility().getFeatures().getSounddetect()
                        || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
                    // The save runs in two steps. A false from editData skips submit and shows no
                    // toast, while a false from submit shows the failure toast and leaves the
                    // result unset.
                    if (((MulCameraSensitivitySetting) fragments.get(0)).editData()) {
                        if (((MulCameraSensitivitySetting) fragments.get(0)).submit()) {
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(this, getString(R.string.fail_save_motion_detect), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (((CameraSensitivitySetting) fragments.get(0)).editData()) {
                        if (((CameraSensitivitySetting) fragments.get(0)).submit()) {
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(this, getString(R.string.fail_save_motion_detect), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            case "motion":
                if (1 == camera.getCapAbility().getFeatures().getSounddetect()
                        || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
                    if (((MulMotionDetectSetting) fragments.get(0)).editData()) {
                        if (((MulMotionDetectSetting) fragments.get(0)).submit()) {
                            // The page's mode value is returned to the caller under "result".
                            resultIntent.putExtra("result", ((MulMotionDetectSetting) fragments.get(0)).mode());
                            if (LogSwitch.isLogOn) {
                                System.out.println("MulMotionDetectSetting::::::::::setResult::::::::::::" + ((MulMotionDetectSetting) fragments.get(0)).mode());
                            }
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            Toast.makeText(this, getString(R.string.fail_save_motion_detect), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (((MotionDetectSetting) fragments.get(0)).editData()) {
                        if (((MotionDetectSetting) fragments.get(0)).submit()) {
                            resultIntent.putExtra("result", ((MotionDetectSetting) fragments.get(0)).mode());
                            if(LogSwitch.isLogOn) {
                                System.out.println("MotionDetectSetting::::::::::setResult::::::::::::");
                            }
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            Toast.makeText(this, getString(R.string.fail_save_motion_detect), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case "localstore":
                if (((LocalStorageSetting) fragments.get(0)).editData()) {
                    if (((LocalStorageSetting) fragments.get(0)).submit()) {
                        // Same two-step save as above, but with the local-storage failure message.
                        resultIntent.putExtra("result", ((LocalStorageSetting) fragments.get(0)).mode());
                        if(LogSwitch.isLogOn) {
                            System.out.println("SettingActivity::::::::::setResult::::::::::::");
                        }
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        Toast.makeText(this, getString(R.string.fail_save_local_storage), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "cloudstore":
                if (((CloudStorageSetting) fragments.get(0)).editData()) {
                    if (((CloudStorageSetting) fragments.get(0)).submit()) {
                        // Same two-step save, with the cloud-storage failure message.
                        resultIntent.putExtra("result", ((CloudStorageSetting) fragments.get(0)).mode());
                        if(LogSwitch.isLogOn) {
                            System.out.println("SettingActivity::::::::::setResult::::::::::::");
                        }
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        Toast.makeText(this, getString(R.string.fail_save_cloud_storage), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "graphicVoice":
                if (((GraphicsAndVoiceFragment) fragments.get(0)).editData()) {
                    // resultIntent carries no extras in this branch.
                    setResult(RESULT_OK, resultIntent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both arms of the conditional yield requestCode != 31, so the value is the same for every
        // camera. The feature getters still run, so camera must be non-null here.
        boolean isSensitivityActivity =
                (1 == camera.getCapAbility().getFeatures().getSounddetect()
                        || 1 == camera.getCapAbility().getFeatures().getPersondetect())
                ? requestCode != 31 :
                requestCode != 31;
        // Results of the listed request codes are not passed on to the base class
        if ((requestCode != 12) && (requestCode != 13) && (requestCode != 14) && (requestCode != 15)
                && (requestCode != 41) && (requestCode != 1011)
                && isSensitivityActivity) {
            // For example, code 20 passes every test and reaches the base class, while 31 fails
            // through isSensitivityActivity and is dropped.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        // The camera and scope are both read before initFragments, which needs them, and titleView
        // must already be found because initFragments sets its text.
        camera = (Camera) getIntent().getSerializableExtra("camera");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        scope = getIntent().getStringExtra("scope");
        initFragments();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The save runs before the default back handling finishes the activity, so any result
            // it sets is delivered.
            saveSettings();

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // finish runs whether or not the save succeeded, including when offline.
            saveSettings();
            finish();
        }

        // Every item returns true, so the base class never sees menu selections.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // A fixed string entry is added before the base class writes its own state.
        outstate.putString("DO NOT CRASH", "OK");
        super.onSaveInstanceState(outstate);
    }

}
