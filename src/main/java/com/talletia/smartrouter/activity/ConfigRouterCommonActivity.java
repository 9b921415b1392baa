/*
 * Hosts the router setup flow in one activity by swapping fragments into R.id.mainLayout. onCreate
 * shows AddSubRouterFragment, with the mesh extras, when the "subrouter" extra is true, and
 * ConfigRouterModeFragment otherwise. Public methods let other code replace the fragment, set the
 * toolbar title, show or hide the skip view and control cleanup. The skip view reads "skiptag"
 * from the "fragmentskip" preferences on each click to pick the next fragment. onDestroy clears
 * CPEManage's last device unless clearing was turned off.
 */
package com.talletia.smartrouter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.smartrouter.DialogUtil;
import com.talletia.smartrouter.entity.WifiResult;
import com.talletia.smartrouter.fragment.AddSubRouterFragment;
import com.talletia.smartrouter.fragment.ConfigRouterModeFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWifiFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWifiResultFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.List;

import lib.zte.router.business.CPEManage;

/**
 * @Description 路由器配置Activity
 * @SolutionDescription 通过内嵌Fragment（根据跳转的逻辑）来实现界面的交互
 */
public class ConfigRouterCommonActivity extends HomecareActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView skipView;
    /**
     * This is the last fragment passed to changeFragment; onBackPressed checks it for
     * AddSubRouterFragment.
     */
    private Fragment currentFragment;
    private boolean cleanCPEDevice = true; // 记住是否要清除路由器缓存
    /**
     * Set by setbSkip and by the skip view's fallback branch.
     */
    private boolean skipEnabled = false; // 记住是否在重新开放了skip功能
    public ConfigRouterCommonActivity() {
        super(R.string.unbind_router_config_select_mode_title, ConfigRouterCommonActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Homecare_White_ToolBarThings);
        setContentView(R.layout.activity_config_router_common);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        // up button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.connectWifiText);
        skipView = (TextView) findViewById(R.id.tv_skip);
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (getIntent().getBooleanExtra("subrouter", false)) {
            // Adding a sub-router keeps CPEManage's last device after this activity is destroyed,
            // and the mainOid, wifiInfo and wifiAPInfo extras are forwarded as string arguments.
            setCleanCPEDevice(false);
            fragment = new AddSubRouterFragment();
            bundle.putString("title", getString(R.string.router_mesh_add_device));
            bundle.putString("mainOid", getIntent().getStringExtra("mainOid"));
            bundle.putString("wifiInfo",getIntent().getStringExtra("wifiInfo"));
            bundle.putString("wifiAPInfo",getIntent().getStringExtra("wifiAPInfo"));
        } else {
            fragment = new ConfigRouterModeFragment();
            bundle.putString("title", getString(R.string.unbind_router_config_select_mode_title));
        }
        fragment.setArguments(bundle);
        changeFragment(fragment);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle1 = new Bundle();
                // The tag defaults to 0 when never written. A value of 1 opens a dialog, 2 jumps
                // to ConfigRouterWifiResultFragment with a WifiResult of 0, and anything else sets
                // skipEnabled and restarts at ConfigRouterModeFragment.
                SharedPreferences sharedPreferences = getSharedPreferences("fragmentskip" , MODE_PRIVATE);
                int tag = sharedPreferences.getInt("skiptag",0);
                bundle1.putBoolean("skip",true);
                if (1==tag){
                    DialogUtil.showDialog(ConfigRouterCommonActivity.this,getString(R.string.zhc_privacy_title),getString(R.string.zhc_network_confirm),new DialogUtil.Button(getString(R.string.zhc_router_wifi_reconfig_signal_power), new DialogUtil.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            Fragment nextFragment = new ConfigRouterWifiFragment();
                            // This inner bundle shadows the outer bundle1 and sets its own skip
                            // flag, title and empty content for ConfigRouterWifiFragment.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("title",getString(R.string.router_wifi_config));
                            bundle1.putString("content","");
                            bundle1.putBoolean("skip",true);
                            nextFragment.setArguments(bundle1);
                            changeFragment(nextFragment);
                        }
                    }),new DialogUtil.Button(getString(R.string.zhc_router_wifi_no_need), new DialogUtil.ButtonClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }));
                } else if(2==tag){
                    WifiResult wifiResult = new WifiResult();
                    wifiResult.setResult(0);
                    Fragment nextFragment = new ConfigRouterWifiResultFragment();
                    bundle1.putSerializable("result", wifiResult);
                    bundle1.putString("title", getString(R.string.router_config_result));
                    nextFragment.setArguments(bundle1);
                    changeFragment(nextFragment);
                }else{
                    skipEnabled = true;
                    Fragment nextFragment = new ConfigRouterModeFragment();
                    bundle1.putString("title",getString(R.string.unbind_router_config_select_mode_title));
                    nextFragment.setArguments(bundle1);
                    changeFragment(nextFragment);
                }
            }
        });
    }

    /** 此方法用于修改此activity顶部toolbar的标题名称 **/
    public void changeTitle(String title) {
        // Null or empty titles are ignored, so the previous title remains.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setCleanCPEDevice(boolean cleanCPEDevice) {
        this.cleanCPEDevice = cleanCPEDevice;
    }

    public void setbSkip(boolean bSkip) {
        this.skipEnabled = bSkip;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to every fragment the support FragmentManager lists, skipping
        // the loop when that list is null or empty.
        if(getSupportFragmentManager().getFragments()!=null&&getSupportFragmentManager().getFragments().size()>0){
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the current fragment is an AddSubRouterFragment, its restore() runs before the
        // default back handling.
        if(currentFragment != null && currentFragment instanceof AddSubRouterFragment) {
            ((AddSubRouterFragment) currentFragment).restore();
        }
        super.onBackPressed();
    }

    public void changeFragment(Fragment fragment) {
        changeFragment(fragment, false);
    }

    public void changeSkipShow(boolean flag){
        skipView.setVisibility(flag?View.VISIBLE:View.GONE);
    }

    /**
     * A null fragment is ignored. currentFragment is updated before the replace, which uses the
     * tag "fragment". The one-argument overload never adds a back-stack entry, so back does not
     * return to the replaced fragment. commitAllowingStateLoss lets the commit go through after
     * state has been saved instead of throwing, at the risk of that change being lost.
     */
    public void changeFragment(Fragment fragment, boolean isAddBackStack) {
        if (fragment == null)
            return;

        currentFragment = fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (isAddBackStack)
            transaction.addToBackStack(null);
        transaction.replace(R.id.mainLayout, fragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last device is cleared unless setCleanCPEDevice(false) was called, as the sub-router
        // path does in onCreate.
        if(cleanCPEDevice) {
            CPEManage.getInstance().setM_LastDevice(null);
        }
    }
}
