package com.welvitor.homecare.utils;

import android.content.Context;
import android.location.LocationManager;

/** Location state: scanning Wi-Fi networks needs location switched on. */
public class GpsUtils {
    /** Whether GPS or network location is on. */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
