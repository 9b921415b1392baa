/*
 * Drives the camera-adding screens under Robolectric. One test presses the bind page's button
 * twice: first with nothing typed, then with a lower-case CID and a serial. After the second press
 * it polls the cloud until the test user owns the camera. The other test taps the product list's
 * first item to start the QR scanner, then feeds the scanner two results. A CID-and-serial text
 * must start the bind page carrying both values, while any other text must start the result page
 * in its invalid-serial form.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddDevice;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.QRCodeResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Adding a camera: the scan routed to the bind page, binding by CID and serial. */
public class AddCameraTest extends DeviceTestBase {
    /**
     * A serial in four dash-separated groups; it must come back unchanged as the bind page's "seq"
     * extra after being parsed out of the scanned text.
     */
    static final String SERIAL = "AB12-CD34-EF56-GH78";

    @Test
    public void bindsCameraByCidAndSerial() throws Exception {
        // setup() runs the screen through create, start and resume, so its views exist and take
        // clicks.
        AddDevice add = Robolectric.buildActivity(AddDevice.class).setup().get();
        // With both fields empty the press must show the error row with the cannot-be-empty
        // message, and the camera must still have no owner afterwards.
        add.bindWifiButton.performClick();                         // nothing typed yet
        assertEquals(View.VISIBLE, add.snErrorLayout.getVisibility());
        assertEquals(add.getString(R.string.cannot_empty), add.snErrorMsg.getText().toString());
        assertNull(cloud.owner(CAMERA));

        // The CID is typed in lower case while the cloud is checked with the original spelling, so
        // passing needs the CID matched regardless of case.
        add.cidInput.setText(CAMERA.toLowerCase());
        add.seqInput.setText(SERIAL);
        add.bindWifiButton.performClick();
        // The owner is polled rather than asserted once, as the bind answer may arrive after the
        // click returns.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return USER.equals(cloud.owner(CAMERA));
            }
        });
    }

    @Test
    public void scannedCameraCodeOpensTheBindPageFilledIn() throws Exception {
        // The camera permission is granted before the page opens, so tapping the add item can
        // reach the scanner.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddProductActivity page = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(page);
        // The list is measured and laid out by hand at 480x800 so the first row's view holder
        // exists; without a layout pass findViewHolderForAdapterPosition finds nothing.
        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 480, 800);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addcenter_layout).performClick();
        ShadowActivity.IntentForResult scan = awaitScan(shadow);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started with an "add" extra whose value equals its own key.
        assertEquals("add", scan.intent.getStringExtra("add"));

        // The result is delivered against the scanner's own request, so the page handles it as the
        // scanner's answer; the text is CID and serial as key:value pairs split by a semicolon.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "CID:" + CAMERA + ";SN:" + SERIAL));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AddDevice.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringExtra("oid"));
        assertEquals(SERIAL, next.getStringExtra("seq"));

        // A second result that is a web address rather than a camera code must start the result
        // page with type 1 instead of the bind page.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "http://example.com/x"));
        next = shadow.getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The result page is opened with that intent to check its rows carry the invalid-serial
        // text and the acknowledge label.
        QRCodeResultActivity result = Robolectric.buildActivity(QRCodeResultActivity.class, next).setup().get();
        CameraPagesRowsTest.row(result, R.id.result_layout, result.getString(R.string.zhc_camera_bind_invalid_sn));
        CameraPagesRowsTest.row(result, R.id.okBtn, result.getString(R.string.zhc_camera_bind_i_know));
    }

    /**
     * Polls for the first activity started for a result. The array keeps the intent across calls
     * because getNextStartedActivityForResult removes the intent it returns, so a later call would
     * miss it.
     */
    static ShadowActivity.IntentForResult awaitScan(final ShadowActivity shadow) throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (found[0] == null) {
                    found[0] = shadow.getNextStartedActivityForResult();
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
