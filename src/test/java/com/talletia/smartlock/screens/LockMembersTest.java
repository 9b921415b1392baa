package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;

import com.talletia.smartlock.activity.KeyManageActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Family members: each member is shown with the keys bound to it (/api/listperson). */
@RunWith(RobolectricTestRunner.class)
public class LockMembersTest extends LockTestBase {
    @Test
    public void membersWithKeysAreShown() throws Exception {
        String ann = server.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString();
        server.seed("/api/addperson", "{\"nickname\":\"Bob\",\"picture\":\"2\"}");
        server.addKey(1, 2, ann);
        server.addKey(2, 1, null);
        final KeyManageActivity a = Robolectric.buildActivity(KeyManageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.familyMemberKeys != null && a.keyLayout.getChildCount() > 0;
            }
        });
        assertEquals("Ann", a.familyMemberKeys.getData().get(0).getNickName());
        assertEquals(2, a.familyMemberKeys.getData().get(0).getLockList().get(0).getIndex());
    }
}
