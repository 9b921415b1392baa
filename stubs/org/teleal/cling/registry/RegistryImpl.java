// Stand-in for Cling 1.x (org.teleal.cling.registry.RegistryImpl): keeps devices by UDN, in the
// order they were added. Listeners are called on the thread that changes the registry.
package org.teleal.cling.registry;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistryImpl implements Registry {

    private final UpnpService upnpService;
    private final Map<UDN, Device> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean shutdown;

    public RegistryImpl(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    @Override
    public UpnpService getUpnpService() {
        return upnpService;
    }

    @Override
    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<RegistryListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void addDevice(LocalDevice localDevice) {
        // Only stores the device and calls the listeners, while Cling's registry also starts
        // advertising a local device on the network.
        checkRunning();
        synchronized (this) {
            devices.put(localDevice.getIdentity().getUdn(), localDevice);
        }
        for (RegistryListener listener : listeners) {
            listener.localDeviceAdded(this, localDevice);
        }
    }

    @Override
    public void addDevice(RemoteDevice remoteDevice) {
        checkRunning();
        Device previous;
        synchronized (this) {
            previous = devices.put(remoteDevice.getIdentity().getUdn(), remoteDevice);
        }
        for (RegistryListener listener : listeners) {
            if (previous instanceof RemoteDevice) {
                listener.remoteDeviceUpdated(this, remoteDevice);
            } else {
                listener.remoteDeviceAdded(this, remoteDevice);
            }
        }
    }

    @Override
    public boolean removeDevice(LocalDevice localDevice) {
        return removeDevice(localDevice.getIdentity().getUdn());
    }

    @Override
    public boolean removeDevice(RemoteDevice remoteDevice) {
        return removeDevice(remoteDevice.getIdentity().getUdn());
    }

    @Override
    public boolean removeDevice(UDN udn) {
        Device removed;
        synchronized (this) {
            removed = devices.remove(udn);
        }
        if (removed == null) {
            return false;
        }
        for (RegistryListener listener : listeners) {
            if (removed instanceof RemoteDevice) {
                listener.remoteDeviceRemoved(this, (RemoteDevice) removed);
            } else if (removed instanceof LocalDevice) {
                listener.localDeviceRemoved(this, (LocalDevice) removed);
            }
        }
        return true;
    }

    @Override
    public void removeAllRemoteDevices() {
        for (RemoteDevice device : getRemoteDevices()) {
            removeDevice(device);
        }
    }

    @Override
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        // rootOnly is ignored and embedded devices are never searched, while Cling's registry also
        // looks inside embedded devices when rootOnly is false.
        return devices.get(udn);
    }

    @Override
    public synchronized Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    @Override
    public synchronized Collection<Device> getDevices(ServiceType serviceType) {
        List<Device> result = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.findService(serviceType) != null) {
                result.add(device);
            }
        }
        return result;
    }

    @Override
    public synchronized Collection<LocalDevice> getLocalDevices() {
        List<LocalDevice> result = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device instanceof LocalDevice) {
                result.add((LocalDevice) device);
            }
        }
        return result;
    }

    @Override
    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        List<RemoteDevice> result = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device instanceof RemoteDevice) {
                result.add((RemoteDevice) device);
            }
        }
        return result;
    }

    /** Tells listeners, then removes every device without further callbacks. */
    @Override
    public void shutdown() {
        if (shutdown) {
            return;
        }
        for (RegistryListener listener : listeners) {
            listener.beforeShutdown(this);
        }
        shutdown = true;
        synchronized (this) {
            devices.clear();
        }
        for (RegistryListener listener : listeners) {
            listener.afterShutdown();
        }
        listeners.clear();
    }

    private void checkRunning() {
        if (shutdown) {
            throw new IllegalStateException("Registry has been shut down");
        }
    }
}
