/*
 * Holds one Blowfish key and runs each encrypt or decrypt as a single doFinal on a newly created
 * Cipher, so an instance keeps no cipher state between calls; toHex and fromHex turn cipher bytes
 * into text and back.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode with PKCS#5 padding. Text is encrypted from UTF-8 and the cipher text is
 * carried as upper-case hex.
 */
public class BlowfishECB {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    public BlowfishECB(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("empty Blowfish key");
        }
        // The key bytes are the UTF-8 encoding of the string; a length Blowfish rejects only fails
        // later, in run().
        this.key = new SecretKeySpec(key.getBytes(UTF8), "Blowfish");
    }

    public String encrypt(String plain) {
        return toHex(run(Cipher.ENCRYPT_MODE, (plain == null ? "" : plain).getBytes(UTF8)));
    }

    public String decrypt(String hex) {
        return new String(decryptByte(hex), UTF8);
    }

    public byte[] decryptByte(String hex) {
        // Null decrypts as empty input, and surrounding whitespace such as a trailing newline is
        // trimmed first.
        return run(Cipher.DECRYPT_MODE, fromHex(hex == null ? "" : hex.trim()));
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Wrong keys, bad padding and provider errors all come out as this unchecked
            // exception.
            throw new IllegalStateException("Blowfish " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // High nibble first, in upper case: byte 0x3A gives "3A" and -1 gives "FF".
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Either letter case is accepted; an odd length or a non-hex character throws.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
