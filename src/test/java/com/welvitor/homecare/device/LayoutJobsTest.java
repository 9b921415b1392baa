package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_orcode_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

/** Jobs that rest on the generated layouts (issue 25): the device tab's rows on screen, the Wi-Fi QR step. */
public class LayoutJobsTest extends DeviceTestBase {

    @Test
    public void deviceTabShowsItsRowsOnScreen() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        cloud.addDevice(USER, LOCK, "lock", "Door");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = main.deviceFragment.recyclerView;
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });
        final RecyclerView list = main.deviceFragment.recyclerView;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() >= 2;   // the header and a device row laid out on screen
            }
        });
        assertTrue(list.isShown());
        assertTrue(list.getHeight() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).getHeight() > 0 && list.getChildAt(i).getTop() < list.getHeight());
        }
        c.destroy();
    }

    @Test
    public void wifiQrStepGoesOnToItsWait() throws Exception {
        CameraModel qr = new Gson().fromJson("{\"type\":\"C320\",\"features\":{\"qrcodeconfig\":1}}", CameraModel.class);
        SmartConfig_hint hint = Robolectric.buildActivity(SmartConfig_hint.class,
                new Intent().putExtra("oid", CAMERA).putExtra("capability", qr)).setup().get();
        hint.gotoWifiButton.performClick();
        SmartConfig_wifi wifi = Robolectric.buildActivity(SmartConfig_wifi.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        ((TextView) wifi.findViewById(R.id.ssid_name)).setText("HomeNet");
        ((TextView) wifi.findViewById(R.id.ssid_password)).setText("secret99");
        wifi.findViewById(R.id.button_goto_result).performClick();
        Intent next = shadowOf(wifi).getNextStartedActivity();
        assertEquals(SmartConfig_orcode_result.class.getName(), next.getComponent().getClassName());
        SmartConfig_orcode_result step = Robolectric.buildActivity(SmartConfig_orcode_result.class, next).setup().get();
        step.nextButton.performClick();
        assertEquals(View.GONE, step.findViewById(R.id.scan_layout).getVisibility());
        assertEquals(View.VISIBLE, step.findViewById(R.id.processing_layout).getVisibility());
        assertTrue(((AnimationDrawable) ((android.widget.ImageView) step.findViewById(R.id.background_img)).getDrawable()).isRunning());
    }
}
