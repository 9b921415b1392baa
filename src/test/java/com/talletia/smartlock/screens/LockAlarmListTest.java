package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;

import com.talletia.smartlock.activity.LockAlarmMessageActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm list: the lock's alarms are loaded (/api/warninglog/v2) and listed. */
@RunWith(RobolectricTestRunner.class)
public class LockAlarmListTest extends LockTestBase {
    @Test
    public void alarmsAreListed() throws Exception {
        server.addAlarm(System.currentTimeMillis(), 3);
        final LockAlarmMessageActivity a = Robolectric.buildActivity(LockAlarmMessageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.adapter.getMlist().size() == 1;
            }
        });
        assertEquals("gw1", server.calls("/api/warninglog/v2").get(0).get("proxyid").getAsString());
    }

    @Test
    public void moreAlarmsJoinTheShownListOnTheMainThread() throws Exception {
        server.addAlarm(System.currentTimeMillis(), 3);
        final LockAlarmMessageActivity a = Robolectric.buildActivity(LockAlarmMessageActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 1);
        nextPageJoinsOnTheMainThread(() -> a.adapter.getCount(), () -> a.adapter.addMlist(new ArrayList<>(a.adapter.getMlist())));
    }
}
