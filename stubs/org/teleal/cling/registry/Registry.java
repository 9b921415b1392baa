// Stand-in for Cling 1.x (org.teleal.cling.registry.Registry): the devices known to a UPnP service
// and the listeners told about them.
package org.teleal.cling.registry;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;

import java.util.Collection;

public interface Registry {
    UpnpService getUpnpService();

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<RegistryListener> getListeners();

    /** Adds a device this process offers; listeners hear localDeviceAdded. */
    void addDevice(LocalDevice localDevice);

    /**
     * Adds a device found on the network; listeners hear remoteDeviceAdded, or remoteDeviceUpdated
     * when a device with that UDN is already known (the new one replaces it).
     */
    void addDevice(RemoteDevice remoteDevice);

    boolean removeDevice(LocalDevice localDevice);

    boolean removeDevice(RemoteDevice remoteDevice);

    boolean removeDevice(UDN udn);

    void removeAllRemoteDevices();

    Device getDevice(UDN udn, boolean rootOnly);

    Collection<Device> getDevices();

    Collection<Device> getDevices(ServiceType serviceType);

    Collection<LocalDevice> getLocalDevices();

    Collection<RemoteDevice> getRemoteDevices();

    void shutdown();
}
