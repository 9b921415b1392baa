/*
 * Runs the Cling Android UPnP service with its configuration replaced by a
 * BrowserUpnpServiceConfiguration built from this service and the Wi-Fi manager the base class
 * passes in.
 */
package com.welvitor.homecare.utils.upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import unnamed.BrowserUpnpServiceConfiguration;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new BrowserUpnpServiceConfiguration(this, wifiManager);
	}
}
