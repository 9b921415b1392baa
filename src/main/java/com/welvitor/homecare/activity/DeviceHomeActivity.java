package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.GroupCameraHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.fragment.ReflashFragment;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceRecycleViewMessage;

import de.greenrobot.event.EventBus;

/**
 * Home of one device of the list. The host's page (camera, lock, router, home host) gets the
 * host's loaded data as user data; while that data is not there yet, ReflashFragment shows the
 * host itself (waiting or error page) and is swapped for the page once the host reports its data.
 */
public class DeviceHomeActivity extends HomecareActivity {

    public static final String EXTRA_OID = "oid";
    public static final String EXTRA_TYPE = "cameraType";
    public static final String EXTRA_PLAY = "cameraPlayClick";
    public static final String EXTRA_FRAGMENT = "fragment";

    public String oid;
    public Class<? extends BaseFragment> fragmentClass;
    public BaseFragment currentFragment;

    public DeviceHomeActivity() {
        super(R.string.null_tilte, DeviceHomeActivity.class, 2);
    }

    public static void startCamerHomeActivity(Context context, String oid, Class<? extends BaseFragment> fragment) {
        context.startActivity(getIntent(context, oid, fragment));
    }

    public static void startCamerHomeActivity(Context context, String oid, int type, Class<? extends BaseFragment> fragment) {
        context.startActivity(getIntent(context, oid, fragment).putExtra(EXTRA_TYPE, type));
    }

    public static void startCamerHomeActivity(Context context, String oid, int type, boolean playClick, Class<? extends BaseFragment> fragment) {
        context.startActivity(getIntent(context, oid, fragment).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_PLAY, playClick));
    }

    private static Intent getIntent(Context context, String oid, Class<? extends BaseFragment> fragment) {
        Intent intent = new Intent(context, DeviceHomeActivity.class);
        intent.putExtra(EXTRA_OID, oid);
        intent.putExtra(EXTRA_FRAGMENT, fragment);
        // A start from outside an activity needs its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_device_home);
        oid = getIntent().getStringExtra(EXTRA_OID);
        fragmentClass = (Class<? extends BaseFragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT);
        EventBus.getDefault().register(this);
        showFragment();
    }

    /**
     * cameraType 1 and 2 pick the group and the shared copy of a camera that is listed more than
     * once; otherwise the first host with this oid.
     */
    public DevHost getDevHost() {
        switch (getIntent().getIntExtra(EXTRA_TYPE, -1)) {
            case 1:
                return AppApplication.devHostPresenter.getDevHost(oid, GroupCameraHost.class);
            case 2:
                return AppApplication.devHostPresenter.getDevHost(oid, ShareCameraHost.class);
            default:
                return AppApplication.devHostPresenter.getDevHost(oid);
        }
    }

    private void showFragment() {
        DevHost devHost = getDevHost();
        BaseFragment fragment;
        try {
            if (devHost != null && devHost.isUserDataOk() && fragmentClass != null) {
                fragment = fragmentClass.newInstance();
                fragment.setUserData(devHost.getResideUserData());
            } else {
                fragment = ReflashFragment.newInstance();
                fragment.setUserData(devHost);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            fragment = ReflashFragment.newInstance();
            fragment.setUserData(devHost);
        }
        currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.deviceFragment, fragment, "fragment")
                .commitAllowingStateLoss();
        fragment.setRequestedOrientation();
    }

    /**
     * The host reported new data: the waiting page gives way to the device page once the data is
     * there, a shown device page takes the new data.
     */
    public void onEventMainThread(RefreshDeviceRecycleViewMessage event) {
        if (oid == null || !oid.equals(event.reflashOid) || currentFragment == null) {
            return;
        }
        DevHost devHost = getDevHost();
        if (currentFragment instanceof ReflashFragment) {
            if (devHost != null && devHost.isUserDataOk() && fragmentClass != null) {
                showFragment();
            } else {
                currentFragment.setUserData(devHost);
                currentFragment.reflashFragment();
            }
        } else if (devHost != null && devHost.isUserDataOk()) {
            currentFragment.setUserData(devHost.getResideUserData());
            currentFragment.reflashFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
