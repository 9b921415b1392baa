package com.welvitor.homecare.p6;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.welvitor.homecare.R;
import com.welvitor.homecare.ui.cloudpayment.CloudPrepaidCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** P7: redeeming a prepaid card checks its fields first. */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {
    SignedIn s;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        s.addCamera("cam1");
        s.cloud.addStoragePkg("p1", "7 days", 1, 7, 30);
        s.cloud.addStoragePkg("p2", "30 days", 12, 30, 300);
    }

    @After
    public void tearDown() {
        s.cloud.stop();
        PayTask.setResultForTest(null);
    }

    @Test
    public void prepaidCardNeedsItsNumber() {
        CloudPrepaidCardActivity a = Robolectric.buildActivity(CloudPrepaidCardActivity.class,
                new Intent().putExtra("oid", "cam1")).setup().get();
        a.findViewById(R.id.pay).performClick();
        assertEquals(a.getString(R.string.zhc_camera_input_card_num_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.card_num)).setText("123456");
        a.findViewById(R.id.pay).performClick();
        assertEquals(a.getString(R.string.zhc_camera_input_card_password_tip), ShadowToast.getTextOfLatestToast());
    }
}
