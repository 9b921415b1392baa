// Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpServiceImpl): an Android Service
// that runs a UPnP stack while clients are bound; its binder is the AndroidUpnpService.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpServiceImpl upnpService;
    protected AndroidUpnpServiceConfiguration configuration;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        configuration = createConfiguration(wifiManager);
        // Unlike Cling, which builds its stack from this configuration, this stub makes the stack
        // without it, so the configuration is only handed out through the binder.
        upnpService = new UpnpServiceImpl();
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) {
            upnpService.shutdown();
        }
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public AndroidUpnpServiceConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
