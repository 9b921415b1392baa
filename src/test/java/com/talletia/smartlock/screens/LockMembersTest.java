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
        server.answer("/api/listperson", "{\"lockList\":[{\"type\":1,\"index\":2},{\"type\":2,\"index\":1}],"
                + "\"data\":[{\"uuid\":\"p1\",\"nickName\":\"Ann\",\"pictureIndex\":\"1\",\"lockList\":[{\"type\":1,\"index\":2}]},"
                + "{\"uuid\":\"p2\",\"nickName\":\"Bob\",\"pictureIndex\":\"2\",\"lockList\":[]}]}");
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
