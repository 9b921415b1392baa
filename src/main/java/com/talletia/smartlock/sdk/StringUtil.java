package com.talletia.smartlock.sdk;

/**
 * The byte and hex helpers under the name the callers import: ByteUtil holds them all (byte2Int2,
 * bytes2HexString, bytesToHexString, bytesToString, hexStringToBytes); trim is added here.
 */
public class StringUtil extends ByteUtil {

    /** Trimmed text; null gives "" so callers can go on (e.g. toUpperCase a MAC). */
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }
}
