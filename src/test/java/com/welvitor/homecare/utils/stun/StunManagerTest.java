/*
 * Runs StunManager's background step and its post-execute step directly on the test thread against
 * a local StunResponder. A Helper subclass of PoliceHelper captures what the manager reports: the
 * results array through p2pX, or a flag through stunNoMatch. One test expects two port mappings to
 * be handed over. The other closes the responder before the lookup and expects the no-match
 * callback.
 */
package com.welvitor.homecare.utils.stun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.videolan.video.gui.video.PoliceHelper;

import standin.StunResponder;

/** The STUN mapping of two local ports that P2P play rests on, against a loopback STUN server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until AppApplication is in the build
public class StunManagerTest {

    /**
     * Helper records the two callbacks instead of acting on them, and passes nulls to the
     * PoliceHelper constructor because the test needs no player.
     */
    static class Helper extends PoliceHelper {
        Object[] results;
        boolean noMatch;
        Helper() { super(null, null, null); }
        /**
         * stunResults is kept as given. The test casts it to StunResult[] to inspect each mapping.
         */
        @Override public void p2pX(String sourceId, String targetId, Object[] stunResults) { results = stunResults; }
        @Override public void stunNoMatch() { noMatch = true; }
    }

    @Test
    public void mapsTwoLocalPortsAndHandsThemToThePlayer() throws Exception {
        try (StunResponder stun = new StunResponder()) {
            Helper helper = new Helper();
            StunManager manager = new StunManager("phone", "camera", helper);
            // Calling doInBackground and then onPostExecute by hand runs both steps in order on
            // this thread, with no AsyncTask executor.
            manager.onPostExecute(manager.doInBackground(stun.endPoint()));
            assertFalse(helper.noMatch);
            StunResult[] r = (StunResult[]) helper.results;
            // On loopback no NAT rewrites the port, so the mapped port reported by STUN equals the
            // local port that was bound.
            assertEquals(r[0].localPort, r[0].mappedAddress.getPort());
            // The two local ports must be at least two apart, not adjacent.
            assertTrue(Math.abs(r[1].localPort - r[0].localPort) >= 2);
        }
    }

    @Test
    public void noStunAnswerMeansNoMatch() throws Exception {
        StunResponder stun = new StunResponder();
        String endPoint = stun.endPoint();
        // The endpoint is read before close(), so the requests go to an address where nothing
        // answers any more.
        stun.close();
        Helper helper = new Helper();
        StunManager manager = new StunManager("phone", "camera", helper);
        manager.onPostExecute(manager.doInBackground(endPoint));
        assertTrue(helper.noMatch);
        assertNull(helper.results);
    }
}
