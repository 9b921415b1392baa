package com.welvitor.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitor.homecare.utils.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach Robolectric, and the password rules that sign-up and reset rest on. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void manifestAndResourcesAreLoaded() {
                // ids pinned by the first commit's R classes agree with the generated R
        assertEquals(com.lzy.okserver.R.string.app_name, R.string.app_name);
        assertEquals(com.cylaro.base.R.color.zbase_host_main_color, R.color.zbase_host_main_color);
        assertEquals(com.example.libhomecare.R.raw.serverinfo, R.raw.serverinfo);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getString(com.lzy.okserver.R.string.app_name));
    }

    @Test
    public void passwordNeedsThreeOfFourGroupsAndNoUserName() {
        assertTrue(PasswordUtils.isValidPassword("abcD1234"));
        assertFalse(PasswordUtils.isValidPassword("abcd1234"));   // two groups only
        assertFalse(PasswordUtils.isValidPassword("aB1"));        // too short
        assertTrue(PasswordUtils.isSamePassword("alice", "xxecilaxx")); // reversed user name inside
        assertFalse(PasswordUtils.isSamePassword("alice", "Str0ng!pw"));
    }
}
