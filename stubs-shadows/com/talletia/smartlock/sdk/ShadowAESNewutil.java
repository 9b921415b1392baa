// Robolectric shadow standing in for the native "wioi" AES helpers behind AESNewutil. Skips
// System.loadLibrary. Encode2str really encrypts: AES/ECB/PKCS5Padding, key = the UTF-8 bytes of
// psw zero-padded or cut to 16, result as upper-case hex. Decode2str inverts it and answers null
// for input it cannot decrypt.
package com.talletia.smartlock.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@DoNotInstrument // its package is instrumented; the shadow itself must not be
@Implements(value = AESNewutil.class, isInAndroidSdk = false)
public class ShadowAESNewutil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static String Encode2str(String str, String psw) {
        if (str == null || psw == null) {
            return null;
        }
        try {
            return toHex(cipher(Cipher.ENCRYPT_MODE, psw).doFinal(str.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected static String Decode2str(String str, String psw) {
        if (str == null || psw == null || str.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[str.length() / 2];
            for (int i = 0; i < data.length; i++) {
                int hi = Character.digit(str.charAt(2 * i), 16);
                int lo = Character.digit(str.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return null;
                }
                data[i] = (byte) ((hi << 4) | lo);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, psw).doFinal(data), UTF8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String psw) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(psw.getBytes(UTF8), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(x & 0xf, 16)));
        }
        return sb.toString();
    }
}
