package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;

import com.talletia.smartlock.activity.LockDuressAlarmActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Duress alarm: the duress key and fingerprint settings with their help contacts are loaded. */
@RunWith(RobolectricTestRunner.class)
public class LockDuressAlarmTest extends LockTestBase {
    @Test
    public void duressSettingsAreLoaded() throws Exception {
        server.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        server.seed("/api/setKeyHelpInfo", "{\"startPassword\":\"12\",\"endPassword\":\"34\",\"mailContent\":\"help\","
                + "\"helpFriends\":[{\"name\":\"Mum\",\"number\":\"13800000001\"}]}");
        final LockDuressAlarmActivity a = Robolectric.buildActivity(LockDuressAlarmActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.duressHelp != null;
            }
        });
        assertEquals("13800000001", a.duressHelp.getKeyHelpInfo().getHelpFriends().get(0).getNumber());
    }
}
