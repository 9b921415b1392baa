/*
 * Runs the camera diagnose screen against the local test cloud of a SignedIn session, which
 * MyServerHost.HOSTNAME points to before each test and which is stopped after. One test gives a
 * camera a log and checks how a failing entry is rendered. The other leaves the log out and
 * expects a toast saying the camera cannot be diagnosed. Both wait with SignedIn.await because the
 * log is loaded asynchronously.
 */
package com.welvitor.homecare.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraDiagnose;
import com.welvitor.homecare.cloud.SignedIn;
import com.welvitor.homecare.utils.MyServerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A camera's diagnose log, fetched by its URL from the cloud and shown row by row. */
@RunWith(RobolectricTestRunner.class)
public class CameraDiagnoseTest {
    /**
     * Signed-in session with its own cloud, made anew for each test.
     */
    SignedIn s;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        // A static host field, so it is set before any activity is built.
        MyServerHost.HOSTNAME = s.cloud.url();
    }

    @After
    public void tearDown() {
        s.cloud.stop();
    }

    CameraDiagnose open(String oid) {
        return Robolectric.buildActivity(CameraDiagnose.class, new Intent().putExtra("oid", oid)).setup().get();
    }

    @Test
    public void logRowsAreMarkedRightOrAbnormal() throws Exception {
        s.addCamera("cam1");
        // An INI-style log: a "[network]" section header followed by one key=value line.
        s.cloud.setDiagnoseLog("cam1", "[network]\ndns=fail\n");
        final CameraDiagnose a = open("cam1");
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.diagnose_content);
        // Rows present and the progress view gone together mean loading has finished.
        SignedIn.await(() -> rows.getChildCount() > 0 && a.findViewById(R.id.progress).getVisibility() == android.view.View.GONE);
        // Row 0 holds the section header, so the dns entry is row 1, rendered as "key: value".
        TextView dns = (TextView) rows.getChildAt(1);
        assertEquals("dns: fail", dns.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable; the "fail" value must carry
        // the screen's own abnormal drawable instance.
        assertSame(a.abnormalDrawable, dns.getCompoundDrawables()[2]);
    }

    @Test
    public void cameraWithoutALogSaysItCannotDiagnose() throws Exception {
        s.addCamera("cam2");
        // No log is set for cam2, so there is nothing to show and only the toast is expected.
        final CameraDiagnose a = open("cam2");
        SignedIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.camera_not_support_diagnose), ShadowToast.getTextOfLatestToast());
    }
}
