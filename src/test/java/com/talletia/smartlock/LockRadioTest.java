package com.talletia.smartlock;

import static org.junit.Assert.assertEquals;

import cc.miterio.wioi.sdk.Native;

import com.talletia.smartlock.sdk.CmdListenerManage;
import com.talletia.smartlock.sdk.ICmdListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers of the lock radio (wioi) reach the app's listeners: a found lock, a login result. */
@RunWith(RobolectricTestRunner.class)
public class LockRadioTest {
    final List<String> heard = new ArrayList<String>();
    final ICmdListener.QAListener qa = new ICmdListener.QAListener() {
        @Override
        public void onFindDevice(String proxyId, String productType, int pv, long ts) {
            heard.add(proxyId + "|" + productType + "|" + pv + "|" + ts);
        }
    };

    @After
    public void tearDown() {
        CmdListenerManage.getQaLister().remove(qa);
    }

    /** id field (2-byte little-endian length, id), packet field (length, packet). */
    static byte[] frame(byte[] id, byte[] pkg) {
        byte[] b = new byte[4 + id.length + pkg.length];
        b[0] = (byte) id.length;
        System.arraycopy(id, 0, b, 2, id.length);
        b[2 + id.length] = (byte) pkg.length;
        System.arraycopy(pkg, 0, b, 4 + id.length, pkg.length);
        return b;
    }

    @Test
    public void foundLockIsReported() {
        CmdListenerManage.getQaLister().add(qa);
        byte[] pkg = {'q', 'a', 2, 'L', 'O', 'C', 'K', ' ', ' ', 7, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        new Native().onNativeCallback(frame(new byte[]{0x0a, (byte) 0xbc}, pkg), 2);
        assertEquals("[0ABC|LOCK|7|4294967295]", heard.toString());
        // payload 1 is the phone's own search echoed back: not a lock
        pkg[2] = 1;
        new Native().onNativeCallback(frame(new byte[]{1}, pkg), 2);
        assertEquals(1, heard.size());
    }
}
