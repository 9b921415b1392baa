/*
 * Declares an empty PreferenceFragment subclass that adds no behaviour of its own.
 */
package com.ValbeTec.camera.fragment;

import android.preference.PreferenceFragment;

public class SecHostSensorFragment extends PreferenceFragment { 
}
