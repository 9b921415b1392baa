/*
 * Parses a sample kidnap-alarm JSON with Gson into LockKidnapAlarm and checks how
 * getLockDuressHelp maps it onto the duress form. The password config becomes the key-help section
 * and the fingerprint list becomes the finger-help section. Persons become data entries, and codes
 * become the lock list. Numeric JSON states and indexes come out as strings where the form expects
 * text.
 */
package com.talletia.smartlock;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.LockOCF.LockKidnapAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Duress alarm on an OCF lock: the cloud's kidnap settings become the duress page's form (duress
 * password range, help contacts, message; duress fingerprints with their contacts; members' keys).
 */
@RunWith(RobolectricTestRunner.class)
public class LockOcfDuressTest {
    @Test
    public void kidnapSettingsBecomeTheDuressForm() {
        // The password state is 1 and the fingerprint state is 0, so swapped enable fields would
        // fail the asserts below.
        LockKidnapAlarm alarm = new Gson().fromJson("{\"passwordKidnapState\":1,\"fingerprintKidnapState\":0,"
                + "\"passwordKidnapCfg\":{\"startPassword\":\"12\",\"endPassword\":\"34\",\"mailContent\":\"help\","
                + "\"contacts\":[{\"name\":\"Mum\",\"number\":\"13800000001\"}]},"
                + "\"fingerprintKidnapCfg\":[{\"di\":\"lock1\",\"uid\":\"u1\",\"itemId\":\"i1\",\"fingerprintIndex\":[\"3\"],"
                + "\"contacts\":[{\"name\":\"Dad\",\"number\":\"13800000002\"}]}],"
                + "\"persons\":[{\"personId\":\"p1\",\"nickName\":\"Ann\",\"pictureIndex\":2,\"keys\":[{\"index\":3,\"type\":2}]}],"
                + "\"codes\":[{\"index\":5,\"type\":1,\"kidnapEnable\":true}]}", LockKidnapAlarm.class);
        LockDuressHelp help = alarm.getLockDuressHelp();
        assertEquals("1", help.getKeyHelpInfo().getEnable());
        assertEquals("12", help.getKeyHelpInfo().getStartPassword());
        assertEquals("13800000001", help.getKeyHelpInfo().getHelpFriends().get(0).getNumber());
        assertEquals("0", help.getFingerHelpInfo().getEnable());
        // The finger-help device id is read from the first fingerprint entry's "di".
        assertEquals("lock1", help.getFingerHelpInfo().getDeviceId());
        assertEquals("3", help.getFingerHelpInfo().getItem().get(0).getFingerIndex().get(0));
        assertEquals("Dad", help.getFingerHelpInfo().getItem().get(0).getHelpFriends().get(0).getName());
        // The JSON number 2 for pictureIndex must come out as the string "2", while the key index
        // 3 stays an int.
        assertEquals("2", help.getData().get(0).getPictureIndex());
        assertEquals(3, help.getData().get(0).getLockList().get(0).getIndex());
        // A code with kidnapEnable true must be marked as hijack "1".
        assertEquals("1", help.getLockList().get(0).getIsHijack());
    }
}
