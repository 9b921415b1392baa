package unnamed;

import android.net.wifi.WifiManager;

import com.welvitor.homecare.utils.upnp.BrowserUpnpService;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

/** The UPnP stack settings of BrowserUpnpService: the default Android ones on its WifiManager. */
public class BrowserUpnpServiceConfiguration extends AndroidUpnpServiceConfiguration {
    public final BrowserUpnpService service;

    public BrowserUpnpServiceConfiguration(BrowserUpnpService service, WifiManager wifiManager) {
        super(wifiManager);
        this.service = service;
    }
}
