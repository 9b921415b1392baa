// Stand-in for Cling 1.x (org.teleal.cling.model.meta.LocalDevice): a device this process offers;
// its LocalServices answer actions in process.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details,
                       LocalService... services) {
        super(identity, type, details, services);
    }

    @Override
    public LocalService[] getServices() {
        Service[] services = super.getServices();
        LocalService[] result = new LocalService[services.length];
        for (int i = 0; i < services.length; i++) {
            result[i] = (LocalService) services[i];
        }
        return result;
    }
}
