package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceNameModifyActivity;
import com.welvitor.homecare.activity.RenameCameraActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_orcode_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Putting a new camera on Wi-Fi, and naming it. */
public class CameraNetworkTest extends DeviceTestBase {

    @Test
    public void wifiDetailsGoToTheCameraAsAQrCode() throws Exception {
        SmartConfig_hint hint = Robolectric.buildActivity(SmartConfig_hint.class,
                new Intent().putExtra("oid", CAMERA)).setup().get();
        hint.gotoWifiButton.performClick();
        Intent next = shadowOf(hint).getNextStartedActivity();
        assertEquals(SmartConfig_wifi.class.getName(), next.getComponent().getClassName());

        SmartConfig_wifi wifi = Robolectric.buildActivity(SmartConfig_wifi.class, next).setup().get();
        wifi.findViewById(R.id.button_goto_result).performClick();           // no network name
        assertEquals(wifi.getString(R.string.C320_wifi_ssid_invild), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getNextStartedActivity());

        ((TextView) wifi.findViewById(R.id.ssid_name)).setText("HomeNet");
        ((TextView) wifi.findViewById(R.id.ssid_password)).setText("secret99");
        wifi.findViewById(R.id.button_goto_result).performClick();
        next = shadowOf(wifi).getNextStartedActivity();
        assertEquals("HomeNet", next.getStringExtra("ssid_name"));
        assertEquals("secret99", next.getStringExtra("ssid_password"));
        assertEquals(SmartConfig_result.class.getName(), next.getComponent().getClassName());

        next.setClass(wifi, SmartConfig_orcode_result.class);
        SmartConfig_orcode_result qr = Robolectric.buildActivity(SmartConfig_orcode_result.class, next).setup().get();
        assertEquals("HomeNet\nsecret99", ShareTest.decode(((BitmapDrawable) qr.orImage.getDrawable()).getBitmap()));
    }

    @Test
    public void namesTheNewCamera() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", CAMERA);
        RenameCameraActivity page = Robolectric.buildActivity(RenameCameraActivity.class,
                new Intent().putExtra("oid", CAMERA)).setup().get();
        page.saveButton.performClick();                            // empty name: nothing sent
        page.renameInput.setText("Hall");
        page.saveButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Hall".equals(cloud.deviceName(CAMERA));
            }
        });
    }

    @Test
    public void renamesADevice() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        DeviceNameModifyActivity page = Robolectric.buildActivity(DeviceNameModifyActivity.class,
                new Intent().putExtra("hostname", "Hall").putExtra("cid", CAMERA)).setup().get();
        page.nameEdit.setText("Porch");
        shadowOf(page).clickMenuItem(R.id.name_menu_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Porch".equals(cloud.deviceName(CAMERA));
            }
        });
    }
}
