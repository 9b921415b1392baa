/*
 * Seeds the LockServer from LockTestBase with one person and one safe-go-home rule that names that
 * person, then opens the safe-go-home screen. It uses waitFor to run the main looper until exactly
 * one row is built, and then reads the rule's name back from the screen's parsed config.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;

import com.talletia.smartlock.activity.LockSafeGoHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Safe go home: the lock's rules are loaded (/api/getsafegohome) and one row is shown per rule. */
@RunWith(RobolectricTestRunner.class)
public class LockSafeGoHomeTest extends LockTestBase {
    @Test
    public void rulesAreShown() throws Exception {
        server.seed("/api/addperson", "{\"nickname\":\"Ann\"}");
        server.seed("/api/v2/setsafegohome", "{\"shortId\":\"\",\"insname\":\"School\",\"time\":\"16:00-18:00\",\"repeat\":\"1,2,3,4,5\","
                + "\"enable\":\"1\",\"persons\":[{\"nickName\":\"Ann\"}]}");
        final LockSafeGoHomeActivity a = Robolectric.buildActivity(LockSafeGoHomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.itemContainer.getChildCount() == 1;
            }
        });
        // Checks the parsed data as well as the row count, so a row built from anything else
        // fails.
        assertEquals("School", a.goHomeConfig.getGoHomeItem().get(0).getInsname());
    }
}
