package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.fragment.LockSearchHostResultFragment;
import com.welvitor.homecare.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LockGateway;

/**
 * Add a lock: choose a wired gateway, search the LAN (UDP 8002, answers on 8008) and find the
 * gateway stand-in in the result list.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAddLockSearchTest extends LockTestBase {
    LockGateway gateway;

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void gatewayIsFoundOnTheLan() throws Exception {
        gateway = new LockGateway("GW0001", "HN100", "AA:BB:CC:00:00:01").bind("0.0.0.0");
        gateway.start(8002);
        BindLockActivity a = Robolectric.buildActivity(BindLockActivity.class).setup().get();
        a.findViewById(R.id.connect_new_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.wire_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !BindLockActivity.hostList.isEmpty();
            }
        });
        assertEquals("GW0001", BindLockActivity.hostList.get(0).optString("proxyId"));
        assertTrue(gateway.searches() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LockSearchHostResultFragment);
        assertEquals(1, ((ListView) a.findViewById(R.id.gateway_list_view)).getAdapter().getCount());
    }
}
