/*
 * Converts between bytes and hexadecimal text, two characters per byte with the high nibble first;
 * the encode alphabets come from a native helper and the decode table is built statically.
 */
package com.ValbeTec.camera.utils;

import lib.zte.homecare.znative.CylaRo;

public final class Base16 {

    public final static char[] upperHexChars = CylaRo.getInstence().getBase16Upper().toCharArray();
    public final static char[] lowerHexChars = CylaRo.getInstence().getBase16Lower().toCharArray();
	/**
	 * Indexed by character code; each entry holds that character's nibble value, and entries that
	 * are not set stay 0.
	 */
	public final static byte[] hexValueTable = new byte[128];
	static {
		for (int i = 0; i < 10; i++) {
            hexValueTable['0' + i] = (byte) i;
            hexValueTable['A' + i] = (byte) (10 + i);
            hexValueTable['a' + i] = (byte) (10 + i);
        }
	}
	
	public static byte[] decode(String encodedStr) {
        char[] encoded = encodedStr.toCharArray();
        byte[] outBytes = new byte[encoded.length / 2];
        int j = 0;
        for (int i = 0; i < outBytes.length; i++) {
            // Masking with 127 keeps each index inside the 128-entry table; an odd trailing
            // character is dropped because the output length is halved.
            outBytes[i] = (byte) ((hexValueTable[encoded[j++] & 127] << 4) + 
                    hexValueTable[encoded[j++] & 127]);
        }
        return outBytes;
    }
	
	public static String encode(byte[] inBytes, boolean upperCase) {
        char[] hexChars = upperCase ? upperHexChars : lowerHexChars;
        char[] outChars = new char[2 * inBytes.length];
        int j = 0;
        for (int i = 0; i < inBytes.length; i++) {
            // Splits each byte into its high and low four bits, each indexing the chosen
            // 16-character alphabet.
            outChars[j++] = hexChars[(0xF0 & inBytes[i]) >>> 4];
            outChars[j++] = hexChars[0x0F & inBytes[i]];

        }
        return new String(outChars);
    }
}
