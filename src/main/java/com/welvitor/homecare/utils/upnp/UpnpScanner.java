/*
 * Finds UPnP cameras and media servers by binding to BrowserUpnpService and listening to its
 * device registry. startScan or startScanByIp binds through the application context with one of
 * two connections. Once the service connects, that connection stores it, registers the shared
 * BrowseRegistryListener and sends a search so devices announce themselves. The listener filters
 * added devices and forwards them, along with every removal, to the UpnpScanResultListener,
 * broadcasting a change intent each time. stopScan is meant to follow a start: it detaches the
 * listener and unbinds whichever connection the last start recorded.
 */
package com.welvitor.homecare.utils.upnp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ExceptionHandler;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

import unnamed.ScannerToastRunnable;

public class UpnpScanner {
    private AndroidUpnpService upnpService;
    private BrowseRegistryListener browseListener = new BrowseRegistryListener();
    private Context context;
    private UpnpScanResultListener resultListener;
    /**
     * Used by startScan. Besides listening, it replays the devices the registry already holds, so
     * devices found before this scan still reach the result listener.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName ComponentName, IBinder service) {
            setUpnpService((AndroidUpnpService) service);
            upnpService.getRegistry().addListener(browseListener);
            for (Device device : upnpService.getRegistry().getDevices()) {
                browseListener.deviceAdded(device);
            }
            // Getting ready for future device advertisements
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName ComponentName) {
            // With the reference cleared, stopScan skips detaching the listener.
            upnpService = null;
        }
    };
    /**
     * Used by startScanByIp. Unlike serviceConnection, it does not replay devices already in the
     * registry, so only devices added or rediscovered after connecting are reported.
     */
    private ServiceConnection ipServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName ComponentName, IBinder service) {
            setUpnpService((AndroidUpnpService) service);
            upnpService.getRegistry().addListener(browseListener);
            // Getting ready for future device advertisements
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName ComponentName) {
            upnpService = null;
        }
    };
    /**
     * bound and boundConnection let stopScan unbind exactly the connection last passed to
     * bindService, and only once per start.
     */
    private boolean bound = false;
    private ServiceConnection boundConnection;

    public UpnpScanner(Context context, UpnpScanResultListener resultListener) {
        this(context, null, resultListener);
    }

    public UpnpScanner(Context context, String devType, UpnpScanResultListener resultListener) {

        this.context = context;
        this.resultListener = resultListener;
    }
    
    public void startScan() {
        context.getApplicationContext().bindService(new Intent(context,
                BrowserUpnpService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // Recorded right away because bindService returns at once; the service itself arrives
        // later through onServiceConnected.
        boundConnection = serviceConnection;
        bound = true;
    }
    public void startScanByIp(String IpAddress) {
    	
        context.getApplicationContext().bindService(new Intent(context,
                BrowserUpnpService.class), ipServiceConnection,
                Context.BIND_AUTO_CREATE);
        boundConnection = ipServiceConnection;
        bound = true;
    }
    public void stopScan() {
        // upnpService is null if the service never connected or has disconnected, and then there
        // is no registry to detach from.
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(browseListener);
        }
        // This will stop the UPnP service if nobody else is bound to it
        if (bound) {
            try {
                // An error from unbinding is logged and reported, and bound is still cleared
                // afterwards.
                context.getApplicationContext().unbindService(boundConnection);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            }
            bound = false;
        }
    }

    /**
     * context must be an Activity here, since it is cast to one to reach the UI thread.
     */
    protected void showToast(final String msg, final boolean longLength) {
        ((Activity)context).runOnUiThread(new ScannerToastRunnable(this, msg, longLength));
    }
    
    public Context getContext() {
        return context;
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    public void setUpnpService(AndroidUpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /**
     * Two wrappers are equal and hash alike exactly when their devices are. toString gives the
     * upper-cased serial number, which deviceAdded requires to be non-empty.
     */
    public class DeviceDisplay {

        Device device;

        public DeviceDisplay(Device device) {
            this.device = device;
        }

        public Device getDevice() {
            return device;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DeviceDisplay that = (DeviceDisplay) o;
            return device.equals(that.device);
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }

        @Override
        public String toString() {
            return device.getDetails().getSerialNumber().toUpperCase();
        }
    }

    /**
     * Maps each Cling registry event onto deviceAdded or deviceRemoved, and counts a failed remote
     * discovery as a removal.
     */
    public class BrowseRegistryListener extends DefaultRegistryListener {

        protected BrowseRegistryListener() {
        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, final RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device,
                                                final Exception ex) {
            deviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, final LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, final LocalDevice device) {
            deviceRemoved(device);
        }

        public void deviceAdded(Device device) {
            // A device is reported only if its type, ignoring case, contains camera or equals
            // mediaserver, and it has a non-empty serial number. For example, type MediaServer
            // with serial abc passes, while MediaRenderer does not.
            if ((device.getType().getType().toLowerCase().contains("camera") ||
                    device.getType().getType().toLowerCase().equals("mediaserver"))
                    && !TextUtils.isEmpty(device.getDetails().getSerialNumber())) {
                final DeviceDisplay deviceDisplay = new DeviceDisplay(device);
                resultListener.onAddDevice(deviceDisplay.device);
                context.sendBroadcast(new Intent("com.welvitor.homecare.upnpdevice.change"));
            }
        }

        /**
         * Removals are not filtered, so the result listener can hear of devices it was never
         * given.
         */
        public void deviceRemoved(final Device device) {
            resultListener.onRemoveDevice(device);
            context.sendBroadcast(new Intent("com.welvitor.homecare.upnpdevice.change"));
        }
    }

    /**
     * Receives each accepted device from deviceAdded and every removed device from deviceRemoved.
     */
    public interface UpnpScanResultListener {
        void onAddDevice(Device device);

        void onRemoveDevice(Device device);
    }


}
