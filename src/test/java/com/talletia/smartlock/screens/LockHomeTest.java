package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Lock home: the lock's state opens in the device home; its menu leads to the lock's settings. */
@RunWith(RobolectricTestRunner.class)
public class LockHomeTest extends LockTestBase {
    @Test
    public void homeShowsTheLockAndOpensSettings() {
        lock.setResideUserData(new Gson().fromJson("{\"data\":{\"deviceId\":\"lock1\",\"proxyId\":\"gw1\",\"power\":\"80\",\"status\":1},"
                + "\"allperson\":[{\"uuid\":\"p1\",\"nickName\":\"Ann\"}],\"common\":[],\"warning\":[]}", LockMainSet.class));
        AppApplication.proxyId = "";
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), "lock1", MainLockFragment.class);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceHomeActivity a = Robolectric.buildActivity(DeviceHomeActivity.class, home).setup().get();
        MainLockFragment f = (MainLockFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals("gw1", AppApplication.proxyId);
        assertEquals(80, Integer.parseInt(AppApplication.lockCommonSet.getPower()));

        f.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(LockSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Ann", ((ArrayList<LockFamilyMember>) settings.getSerializableExtra("data")).get(0).getNickName());
    }
}
