/*
 * Tests that need real measure and layout. In the first, the main screen lists a camera and a
 * lock, and the test waits for three adapter items, the header plus two devices, and for laid-out
 * children. It then checks which views each row shows, folded and then unfolded. In the second,
 * the QR setup runs from the hint to the Wi-Fi form to the QR result step. A multicast socket then
 * repeats the camera's name on the mDNS group until the step shows success.
 */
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

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

/** Jobs that rest on the generated layouts: the device tab's rows on screen, each with its kind's views;
 *  the Wi-Fi QR step and its mDNS search. */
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
                // The fragment's list and its adapter may not exist yet, so both are checked
                // before reading the count.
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
        // both devices' rows on screen (the header shows nothing here), each showing its kind's views only
        // (folded: the plain row for both)
        assertEquals(3, list.getChildCount());
        for (int i = 1; i < 3; i++) {
            View row = list.getChildAt(i);
            // Each row has some height, less than half the list, and ends inside the list's
            // bounds.
            assertTrue(row.getHeight() > 0 && row.getHeight() < list.getHeight() / 2 && row.getBottom() <= list.getHeight());
            assertTrue(shown(row, R.id.device_title) && !shown(row, R.id.camera_name) && !shown(row, R.id.sleep_end));
        }
        main.imageExpand.performClick();   // unfolded: the camera's row shows its picture panel instead
        // row() matches on the title's text, not on whether it is shown, so the camera's row is
        // still found after its title is hidden.
        await(() -> row(list, "Hall") != null && shown(row(list, "Hall"), R.id.camera_name));
        View camera = row(list, "Hall");
        assertTrue(!shown(camera, R.id.device_title) && shown(camera, R.id.cameraPlay) && !shown(camera, R.id.offline_layout)
                && !shown(camera, R.id.sleep_end));   // on line: neither the off-line nor the sleep panel
        // Scrolling brings the lock's row into layout, since row() sees only laid-out children.
        list.scrollToPosition(2);
        await(() -> row(list, "Door") != null);
        assertTrue(shown(row(list, "Door"), R.id.device_title) && !shown(row(list, "Door"), R.id.camera_name));
        // Destroyed so that the screen's list hears no later test's events.
        c.destroy();
    }

    /**
     * isShown is false when the view or any ancestor is hidden. An id missing from the row makes
     * findViewById return null, and this throws.
     */
    static boolean shown(View row, int id) {
        return row.findViewById(id).isShown();
    }

    /** The row of the device named name. */
    static View row(RecyclerView list, String name) {
        // Walks only the children laid out now and returns null if none has a matching title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.device_title);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void wifiQrStepGoesOnToItsWait() throws Exception {
        // A model with the qrcodeconfig feature set to 1, which the hint uses to lead to the QR
        // path.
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
        final SmartConfig_orcode_result step = Robolectric.buildActivity(SmartConfig_orcode_result.class, next).setup().get();
        step.nextButton.performClick();
        // After next is clicked, the scan panel is gone and the processing panel shows, with its
        // background animation running.
        assertEquals(View.GONE, step.findViewById(R.id.scan_layout).getVisibility());
        assertEquals(View.VISIBLE, step.findViewById(R.id.processing_layout).getVisibility());
        assertTrue(((AnimationDrawable) ((android.widget.ImageView) step.findViewById(R.id.background_img)).getDrawable()).isRunning());
        // the camera on the network announces itself on the mDNS group and the page hears it
        final MulticastSocket camera = new MulticastSocket();
        // Sending on the loopback interface keeps the multicast on this machine, where the page
        // listens.
        camera.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
        // The payload is the camera's id followed by the _http._tcp.local service name.
        final byte[] hello = (CAMERA + "._http._tcp.local").getBytes("UTF-8");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Sent again on every poll, because the page may not be listening yet when the
                // first datagrams go out.
                camera.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("224.0.0.251"), 5353));
                return step.successLayout.getVisibility() == View.VISIBLE;
            }
        });
        camera.close();
        // Success shows without the error panel.
        assertEquals(View.GONE, step.errorLayout.getVisibility());
        assertTrue(step.succButton.isShown() && "Done".equals(step.succButton.getText().toString()));   // its word, not a generated one
    }
}
