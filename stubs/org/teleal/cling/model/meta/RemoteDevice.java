// Stand-in for Cling 1.x (org.teleal.cling.model.meta.RemoteDevice): a device found on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details,
                        RemoteService... services) {
        super(identity, type, details, services);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    @Override
    public RemoteService[] getServices() {
        Service[] services = super.getServices();
        RemoteService[] result = new RemoteService[services.length];
        for (int i = 0; i < services.length; i++) {
            result[i] = (RemoteService) services[i];
        }
        return result;
    }
}
