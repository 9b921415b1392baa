/*
 * Initializes the router SDK with the Robolectric application and clears any cached demo data. It
 * then checks that the virtual router host and its managers answer from their bundled data without
 * a device.
 */
package com.talletia.smartrouter;

import static org.junit.Assert.assertEquals;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.virtualBusiness.VirtualCPEWANManage;
import lib.zte.router.virtualBusiness.VirtualRouterHost;
import lib.zte.router.virtualBusiness.VirtualRouterManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo (virtual) router answers the router screens from its bundled data (raw/vertual_router), with no device. */
@RunWith(RobolectricTestRunner.class)
public class DemoRouterTest {
    @Test
    public void demoRouterAnswersFromItsBundledData() {
        ZTERouterSDK.init(RuntimeEnvironment.getApplication(), null);
        ZTERouterSDK.clearVertualRouterData();
        assertEquals("Demo Router", VirtualRouterHost.getRouter().optString("type"));
        // The listeners write into this array because anonymous classes can capture only final
        // locals.
        final Object[] got = new Object[2];
        VirtualRouterManage.getInstance(null).getAdministrator(new RouterManage.GetAdministratorListener() {
            public void onGetAdministrator(RouterManage rt, int status) {
                got[0] = rt.pd;
            }
        });
        VirtualCPEWANManage.getInstance(null).getWanSpeed(new CPEWANManage.GetWanSpeedListener() {
            public void onGetWanSpeed(int level, int status) {
                got[1] = level;
            }
        });
        // These are read right after the calls with no wait, so both listeners must have run
        // before their calls returned.
        assertEquals("demo1234", got[0]);
        assertEquals(3, got[1]);
    }
}
